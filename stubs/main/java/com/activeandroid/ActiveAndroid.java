/*
 * Stand-in: a small working replacement of the ActiveAndroid ORM API (com.activeandroid) as this
 * app calls it, on Android's own SQLite; no registry serves that library.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens the app's database; tables are created when their model class is first used.
     */
    public static void initialize(Context context) {
        Tables.open(context);
    }
}
