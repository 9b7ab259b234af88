/*
 * Parses timestamps in a fixed English-locale pattern and tells whether a date lies more than one
 * day in the past.
 */
package eu.welvilio.runloc.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private static final long TODAY_TIME_MARGIN = 24 * 60 * 60 * 1000;
    private static DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static boolean isOlderThanToday(Date date) {
        // True only after a full 86,400,000 ms have passed since the date, so a noon timestamp
        // from yesterday counts as older only after noon today.
        return System.currentTimeMillis() > (date.getTime() + TODAY_TIME_MARGIN);
    }

    public static Date parseDate(String date) {
        try {
            // A parse failure prints the stack trace and the method returns null, so callers must
            // check the result.
            return dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
