/*
 * Holds a weekly alarm schedule as seven separate int flags, set one day at a time, and turns them
 * into a seven-character string of "1" and "0". The ints start at 0, so a WeekBean with no setter
 * called prints "0000000".
 */
package com.bradavan.smartpillow.bean;

/**
 * 闹钟的周计划，每天一个标志（1选中，0未选中）
 */
public class WeekBean {

    /**
     * Any value other than exactly 1, such as 2 or -1, counts as unselected when toString builds
     * the string.
     */
    private int monday;

    private int tuesday;

    private int wednesday;

    private int thursday;

    private int friday;

    private int saturday;

    private int sunday;

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }

    /**
     * 七个字符，周一在前，"1"为选中，"0"为未选中，例如"1111100"为周一到周五
     */
    @Override
    public String toString() {
        return flag(monday) + flag(tuesday) + flag(wednesday) + flag(thursday)
                + flag(friday) + flag(saturday) + flag(sunday);
    }

    private static String flag(int day) {
        // Only the value 1 maps to "1": after setFriday(1) and setSunday(5), the result is
        // "0000100".
        return day == 1 ? "1" : "0";
    }
}
