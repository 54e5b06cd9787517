package coldfusion.wddx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Dates in the WDDX form yyyy-MM-ddTHH:mm:ss, in local time, optionally followed by the zone
 * offset as +hh:mm or -hh:mm.
 */
class ISO8601 {

    private ISO8601() {
    }

    /**
     * With usingTimezone the default zone's offset at that instant is added, so a date in a zone
     * one hour east of GMT gives 2001-12-11T18:03:00+01:00.
     */
    static String stringValueOf(Date date, boolean usingTimezone) {
        StringBuffer b = new StringBuffer(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
        if(usingTimezone) {
            int minutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
            b.append(minutes < 0 ? '-' : '+');
            minutes = Math.abs(minutes);
            b.append(pad(minutes / 60)).append(':').append(pad(minutes % 60));
        }
        return b.toString();
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Reads the form written by stringValueOf, with or without the offset, and gives null for
     * text that does not fit. The fields sit at fixed positions, so text too short for them ends
     * in a StringIndexOutOfBoundsException.
     */
    static Date parseDate(String s) {
        if(s.charAt(4) != '-' || s.charAt(7) != '-' || s.charAt(10) != 'T'
           || s.charAt(13) != ':' || s.charAt(16) != ':')
            return null;
        try {
            TimeZone zone = TimeZone.getDefault();
            if(s.length() != 19) {
                if(s.length() != 25 || (s.charAt(19) != '+' && s.charAt(19) != '-') || s.charAt(22) != ':')
                    return null;
                int minutes = Integer.parseInt(s.substring(20, 22)) * 60 + Integer.parseInt(s.substring(23, 25));
                zone = new SimpleTimeZone((s.charAt(19) == '-' ? -minutes : minutes) * 60000, s.substring(19));
            }
            Calendar cal = Calendar.getInstance(zone);
            cal.setLenient(false);
            cal.clear();
            cal.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)) - 1,
                    Integer.parseInt(s.substring(8, 10)), Integer.parseInt(s.substring(11, 13)),
                    Integer.parseInt(s.substring(14, 16)), Integer.parseInt(s.substring(17, 19)));
            return cal.getTime();
        } catch(IllegalArgumentException e) {
            // NumberFormatException for a field that is not a number, or a field out of range
            return null;
        }
    }
}
