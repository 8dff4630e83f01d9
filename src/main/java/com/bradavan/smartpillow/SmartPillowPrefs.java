/*
 * Declares the persisted preferences with their defaults: first launch true, automatic inflation
 * off, and last chosen temperature 27, all read through SmartPillowPrefs_ by the same key names.
 */
package com.bradavan.smartpillow;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SmartPillowPrefs {
    /**
     * 第一次开启app
     */
    @DefaultBoolean(true)
    boolean isFirst();

    /**
     * 自动充气
     */
    @DefaultBoolean(false)
    boolean autoair();

    /**
     * 最后一次选择的温度
     */
    @DefaultInt(27)
    int temp();
}
