/*
 * Stand-in: a small working replacement of the ActiveAndroid ORM API (com.activeandroid) as this
 * app calls it, on Android's own SQLite; no registry serves that library. The query built by
 * Select/Delete: where clauses (ANDed, arguments bound to their '?'), group by, order by.
 */
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere.append(mWhere.length() == 0 ? "(" : " AND (").append(clause).append(')');
        for (Object arg : args) {
            // Booleans are stored as 1/0.
            mArgs.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * The matching rows (never null); for a Delete, the rows it removed.
     */
    public <T extends Model> List<T> execute() {
        List<T> rows = select(null);
        if (mDelete) {
            Tables.database(mType).delete(Tables.tableName(mType),
                    mWhere.length() == 0 ? null : mWhere.toString(), mArgs.toArray(new String[0]));
        }
        return rows;
    }

    /**
     * The first matching row or null; a Delete removes just that row.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = select("1");
        if (rows.isEmpty()) {
            return null;
        }
        T row = rows.get(0);
        if (mDelete) {
            row.delete();
        }
        return row;
    }

    private <T extends Model> List<T> select(String limit) {
        SQLiteDatabase db = Tables.database(mType);
        return Tables.read(mType, db.query("\"" + Tables.tableName(mType) + "\"", null,
                mWhere.length() == 0 ? null : mWhere.toString(), mArgs.toArray(new String[0]),
                mGroupBy, null, mOrderBy, limit));
    }
}
