/*
 * Wraps a Date built from epoch milliseconds, with factories for the current time, a raw value or
 * a parsed string, and formatting through SimpleDateFormat.
 */
package com.zalviza.anbooks.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
    private Date date;
    public DateTime(long millsec){
        date =new Date(millsec);
    }
    public static DateTime Now(){
        return new DateTime(System.currentTimeMillis());
    }
    public static DateTime New(long millsec){
        return new DateTime(millsec);
    }
    public int getTime(){
        // Whole seconds, truncated: 1999 ms gives 1.
        return (int) (date.getTime() / 1000.0);
    }
    public long getMsTime(){
        return date.getTime();
    }
    public static DateTime Parse(String dateStr, String formatStr){
        SimpleDateFormat format=new SimpleDateFormat(formatStr);
        long millsec = 0;
        try {
            Date date= format.parse(dateStr);
            millsec= date.getTime();
        }catch (ParseException ex){
        }
        // On a parse failure millsec stays 0, so bad input yields the epoch instead of an
        // exception.
        return new DateTime(millsec);
    }

    public static DateTime Parse(String dateStr){
       return Parse(dateStr, "yyyy-MM-dd");
    }
    public String toString(String format){
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        return fmt.format(this.date);
    }
    @Override
    public String toString(){
        // Default format; a date parsed with Parse(String) shows 00:00:00 here.
        return toString("yyyy-MM-dd HH:mm:ss");
    }
}
