package com.bradavan.smartpillow.bean;

/**
 * 枕头的历史数据
 */
public class HistoryData {

    //时间
    private int year;

    //时间
    private int month;

    //时间
    private int day;

    //时间
    private int hour;

    //时间
    private int minute;

}
