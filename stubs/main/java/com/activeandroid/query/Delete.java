/*
 * Stand-in: a small working replacement of the ActiveAndroid ORM API (com.activeandroid) as this
 * app calls it, on Android's own SQLite; no registry serves that library. DELETE from a model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
