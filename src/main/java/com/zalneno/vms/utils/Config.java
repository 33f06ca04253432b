/*
 * Shared constants for request codes, message types and keys, plus two small time helpers used
 * without creating an instance.
 */
package com.zalneno.vms.utils;

import java.util.Date;

public class Config {
    public static final int REQUEST_CONNECT_DEVICE = 333;
    public static final int REQUEST_ENABLE_BT = 444;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final int RequestPermissionCode = 6;
    public static final int REQUEST_IMAGE = 100;
    public static final String CHANNEL_ID = "TISB_CHANNEL_001";
    public static int RESULT_CONTACTS = 101;
    public static int RESULT_LOAD_IMAGE = 7;

    /**
     * Converts a 24-hour hour (0 to 23) and minutes to 12-hour text with a two-digit minute.
     * Examples: 13 and 5 give "1:05 PM", 0 and 30 give "12:30 AM", and 12 and 0 give "12:00 PM".
     */
    public static String get12HFormat(int hour,int minutes){
        String aMpM = "AM";
        if (hour > 12) {
            hour -= 12;
            aMpM = "PM";
        } else if (hour == 0) {
            hour += 12;
        } else if (hour == 12) {
            aMpM = "PM";
        }

        String min = "";
        if(minutes >= 10)
            min = String.valueOf(minutes);
        else
            min = "0"+minutes;

        // The leading String turns the char ':' into text instead of adding it as a number.
        String selectedTime = String.valueOf(hour) +':'+ min +" "+aMpM;
        return selectedTime;
    }

    /**
     * Returns true when date2 is the same instant as date1 or later, and false only when date2 is
     * strictly earlier. Equal dates therefore count as after.
     */
    public static boolean isTimeAfter(Date date1,Date date2){
       if(date2.before(date1))
           return false;
        return true;
    }
}
