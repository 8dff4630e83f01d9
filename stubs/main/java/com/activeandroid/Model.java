/*
 * Stand-in: a small working replacement of the ActiveAndroid ORM API (com.activeandroid) as this
 * app calls it, on Android's own SQLite; no registry serves that library. A row of a @Table class,
 * keyed by its "Id" INTEGER PRIMARY KEY AUTOINCREMENT column.
 */
package com.activeandroid;

public abstract class Model {

    Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or replaces the row with this Id once it has one; keeps the Id.
     */
    public void save() {
        mId = Tables.database(getClass()).insertWithOnConflict(Tables.tableName(getClass()), null,
                Tables.values(this), android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        if (mId != null) {
            Tables.database(getClass()).delete(Tables.tableName(getClass()), "Id = ?",
                    new String[]{String.valueOf(mId)});
        }
    }
}
