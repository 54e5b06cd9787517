/*
 * Checks OleDateTime's free-form date parsing through the {ts '...'} text of the result. The tests
 * cover field order in numeric dates, month names in any case, ODBC escapes, times given without a
 * date, AM/PM and fractions of a second, zone offsets, and inputs that give null. Both helpers
 * turn a null result into null, so the rejects can be checked with assertNull.
 */
package coldfusion.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class OleDateTimeTest {

    static String parse(String s) {
        Date d = OleDateTime.parseCrazyDate(s);
        return d == null ? null : d.toString();
    }

    static String parsePop(String s) {
        Date d = OleDateTime.parseCrazyPopDate(s);
        return d == null ? null : d.toString();
    }

    @Test
    void numericDatesReadMonthFirstUnlessTheFieldsMustSwap() {
        assertEquals("{ts '2001-05-12 00:00:00'}", parse("05/12/2001"));
        // 13 cannot be a month, so the text is read as year 13 (2013), month 12, day 1.
        assertEquals("{ts '2013-12-01 00:00:00'}", parse("13/12/01"));
        // February 30 does not exist, so 30 is taken as the year 1930 and 05 as the day.
        assertEquals("{ts '1930-02-05 00:00:00'}", parse("feb 30 05"));
    }

    @Test
    void monthWithOneNumberTakesItAsDayWhenItFits() {
        // A lone number that fits as a day becomes the day in the current year; 2001 cannot be a
        // day, so it becomes the year, with the day set to 1.
        assertEquals("{ts '" + Calendar.getInstance().get(Calendar.YEAR) + "-12-15 00:00:00'}", parse("Dec 15"));
        assertEquals("{ts '2001-12-01 00:00:00'}", parse("Dec 2001"));
    }

    @Test
    void odbcEscapesAndTimesWithoutDate() {
        assertEquals("{ts '2001-12-11 18:03:04'}", parse("{ts '2001-12-11 18:03:04'}"));
        assertEquals("{ts '0599-01-02 00:00:00'}", parse("{d '599-1-2'}"));
        // A time given without a date falls on 1899-12-30.
        assertEquals("{ts '1899-12-30 10:20:30'}", parse("{t '10:20:30'}"));
        assertEquals("{ts '1899-12-30 22:30:00'}", parse("10:30 pm"));
    }

    @Test
    void amPmAndFraction() {
        Date d = OleDateTime.parseCrazyDate("05/12/2001 1:02:03.5pm");
        assertEquals("{ts '2001-05-12 13:02:03'}", d.toString());
        // ".5" is half a second, so 500 ms; digits past milliseconds are dropped, so .1234 gives
        // 123.
        assertEquals(500, d.getTime() % 1000);
        assertEquals(500, OleDateTime.parseCrazyDate("05/12/2001 1:02:03.5 pm").getTime() % 1000);
        assertEquals(123, OleDateTime.parseCrazyDate("05/12/2001 1:02:03.1234").getTime() % 1000);
        // 12 am is hour 0, while an hour already past 12, such as 18, ignores the am.
        assertEquals("{ts '2001-05-12 00:15:00'}", parse("05/12/2001 12:15 am"));
        assertEquals("{ts '2001-05-12 18:03:00'}", parse("05/12/2001 18:03 am"));
        // each call hands out its own copy of the cached date
        d.setTime(0);
        assertEquals("{ts '2001-05-12 13:02:03'}", parse("05/12/2001 1:02:03.5pm"));
    }

    @Test
    void zoneOffsetShiftsToGmt() {
        // The +0300 offset is subtracted to reach GMT: 18:03 becomes 15:03, and 01:00 on the 11th
        // becomes 22:00 on the 10th.
        assertEquals("{ts '2001-12-11 15:03:00'}", parsePop("Tue, Dec 11 2001 18:03 +0300"));
        assertEquals("{ts '2001-12-10 22:00:00'}", parsePop("Tue, Dec 11 2001 01:00 +0300"));
    }

    @Test
    void capitalisedNames() {
        assertEquals("{ts '2001-12-11 15:03:00'}", parsePop("TUESday, Dec 11 2001 18:03 AM +0300"));
        assertEquals("{ts '2001-09-05 00:00:00'}", parse("SEPTEMBER 5, 2001"));
    }

    @Test
    void rejects() {
        // February 31 and hour 25 are out of range; parseCrazyPopDate also rejects a numeric date
        // that parseCrazyDate would accept.
        assertNull(parse("31/02/2001"));
        assertNull(parse("05/12/2001 25:00"));
        assertNull(parse("sometime in May"));
        assertNull(parsePop("05/12/2001"));
    }
}
