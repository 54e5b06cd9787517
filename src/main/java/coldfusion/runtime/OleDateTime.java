/*
 * Turns loosely formatted date strings into Date instances and prints them in ODBC timestamp form.
 * A static initializer composes DateRE pieces into two alternations: a broad one and a stricter
 * one whose forms all carry a time. Each piece pairs its regex text with the Calendar field
 * meaning of every capturing group, so group i of a match maps to fields[i-1]. The string entry
 * points go through SoftCache instances whose fetch override runs the three-argument
 * parseCrazyDate. That parser walks the groups, checks ranges, windows two-digit years, may swap
 * day and year, applies a numeric zone offset and builds the result.
 */
package coldfusion.runtime;

import coldfusion.util.SoftCache;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Date with a ColdFusion-style string form and lenient date parsing.
 */
public class OleDateTime extends Date {
    /**
     * For serialization.
     */
    public static final long serialVersionUID = 1710506555L;

    /**
     * Compiled from bigRE in the static block with case-insensitive and single-line options. Its
     * group numbers line up with bigRE.fields. A compile failure is only printed, which leaves
     * this null.
     */
    private static Pattern patternStd;

    /**
     * Compiled the same way from bigPopRE. Its group numbers line up with bigPopRE.fields.
     */
    private static Pattern patternPop;
    
    /**
     * Broad alternation: the three ODBC escapes first, then the free forms. Its fields array is
     * the lookup table for groups matched by patternStd.
     */
    private static DateRE bigRE;

    /**
     * Stricter alternation in which every form holds both a date and a time. Only this one accepts
     * a numeric zone offset such as +0300.
     */
    private static DateRE bigPopRE;

    /**
     * Keyed by lowercase three-letter month prefixes, with values 1 to 12. The parser cuts a month
     * word to three letters and lowercases it before the lookup.
     */
    private static Map monthTable;

    /**
     * Keyed by the raw input string. Its fetch override parses with patternStd and bigRE, and a
     * failed parse yields null.
     */
    private static SoftCache recentDates;

    /**
     * Same as recentDates, but its fetch override parses with patternPop and bigPopRE.
     */
    private static SoftCache recentPopDates;
    
    /**
     * Shared calendar, used only by isLeapYear.
     */
    private static GregorianCalendar defgc;

    static {
        /**
          * Day of month 1-31, leading zeros allowed.
          */
        DateRE maybeDayRE = new DateRE ("0*([1-2][0-9]|3[0-1]|[1-9])",
                                        new int[] {Calendar.DAY_OF_MONTH});

        /**
          * Year of one to four digits, leading zeros allowed, ex. 0599
          */
        DateRE yearAny = new DateRE ("0*([0-9]{1,4})",
                                     new int[] {Calendar.YEAR});
        
        /**
          * zone offset ex. -0800, +0030
          */
        DateRE zoneOffset = new DateRE("([\\+|-][0-9]{4})",
                                       new int [] {Calendar.ZONE_OFFSET});

        /**
         * trailing zone text, anything is accepted
         */
        DateRE zoneString = new DateRE("(.)*", 
                                       new int [] {Calendar.ERA}); 
        
        /**
         * literal GMT
         */
        DateRE gmtSymbol = new DateRE("(gmt)",
                                      new int[] {Calendar.ERA});
        
        /**
          * Month - match full month name before short names, etc.
          */
        DateRE monthWord = new DateRE("(january|januar|janua|janu|jan|"
                + "february|februar|februa|febru|febr|feb|march|marc|mar|"
                + "april|apri|apr|may|june|jun|july|jul|august|augus|augu|aug|"
                + "september|septembe|septemb|septem|septe|sept|sep|"
                + "october|octobe|octob|octo|oct|november|novembe|novemb|"
                + "novem|nove|nov|december|decembe|decemb|decem|dece|dec)",
                                      new int[] {Calendar.MONTH});

        // Numeric month 1 to 12, tagged MONTH like monthWord. The parser tells the two apart by
        // whether monthTable knows the text: "07" captures "7", which is not in the table, so it
        // is parsed as 7 and marked numeric.
        DateRE maybeMonthRE = new DateRE("0*(1[0-2]|[1-9])",
                                         new int[] {Calendar.MONTH});
        
        /**
         * An accepted date separator: dot, space, comma, slash or dash,
         * with optional surrounding spaces.
         */
        String DS = "[ ]*[\\. ,/-][ ]*";
        
        // Date orders: month word first, numeric month first, day first, day then numeric month,
        // year first. Perl5 alternation takes the first branch that lets the whole string match,
        // so "03/04/2001" reads as month 3, day 4. "25/12/2001" fails both month-first branches,
        // because "2" is not followed by a separator, and lands in the day-month-year branch.
        DateRE dateRE = new DateRE(new DateRE[] {
            new DateRE(monthWord, DS, new DateRE(new DateRE[] {
                new DateRE(maybeDayRE, DS, yearAny),
                yearAny})
            ),

            new DateRE(maybeMonthRE, DS, new DateRE(new DateRE[] {
                new DateRE(maybeDayRE, DS, yearAny),
                yearAny})
            ),        

            new DateRE(maybeDayRE, DS, new DateRE(new DateRE[] {
                new DateRE(monthWord, DS, yearAny),
                monthWord})
            ),

            new DateRE(maybeDayRE, DS, new DateRE(new DateRE[] {
                new DateRE(maybeMonthRE, DS, yearAny)})
            ),

            new DateRE(yearAny, DS, new DateRE(new DateRE[] {
                new DateRE(maybeMonthRE, DS, maybeDayRE),
                new DateRE(monthWord, DS, maybeDayRE),
                monthWord,
                maybeMonthRE
            }))
        });

        // Tagged WEEK_OF_YEAR, which has no case in the parser's switch. The weekday name is
        // therefore matched but ignored, and the date comes from the part that follows it.
        DateRE weekRE = new DateRE("(monday|tuesday|wednesday|thursday|friday|"
                    +"saturday|sunday|mon|tue|wed|thu|fri|sat|sun)", new int[] {
                Calendar.WEEK_OF_YEAR});

        // Weekday name, separator, then any dateRE form, e.g. "Tuesday, Dec 11 2001".
        DateRE weekDate = new DateRE(weekRE, DS, dateRE);
        // Optional spaces allowed between composed parts.
        final String TS = "[ ]*";

        // The first form's -1 entry tags the optional ":ss[.fff]" wrapper group, which the parser
        // skips. Its fraction group keeps the leading dot and is tagged MILLISECOND. The second
        // form takes a bare hour with a marker, e.g. "3pm".
        DateRE timeRE = new DateRE(new DateRE[] {
            /** hh:mm[:ss[.fff]] with optional am/pm */
            new DateRE("0*([0-9]{1,2})" + TS + ":" + TS +
                       "0*([0-9]{1,2})" + TS + "(:" + TS + "0*([0-9]{1,"
                    +  "2})(\\.[0-9]+" + TS + ")?[ ]*)?(am|pm|a|p)?",
                       new int[] {Calendar.HOUR, Calendar.MINUTE,
                                  -1, Calendar.SECOND, Calendar.MILLISECOND,
                                  Calendar.AM_PM}
                ),

            /** hour with am/pm */
            new DateRE("0*([0-9]{1,2})[ ]*(am|pm|a|p)",
                       new int[] {Calendar.HOUR, Calendar.AM_PM})
        });
        
        // Order matters because the first branch that matches the whole string decides the groups.
        // The escapes accept what toString writes, and their HOUR is a 24-hour value with no AM_PM
        // group. Trailing zone text and "gmt" are tagged ERA and ignored. The final branch's "?"
        // quantifier wraps the date in an extra group tagged -1.
        bigRE = new DateRE(new DateRE[] {
            /** the ODBC escapes go first */
            
            new DateRE ("{ts[ ]+'" + TS + "0*([0-9]{3,4})-" + TS +
                    "0*([0-9]{1,2})-" + TS +
                    "0*([0-9]{1,2})" + "[ ]+0*([0-9]{1,2}):" +
                    TS + "0*([0-9]{1,2}):" +
                    TS + "0*([0-9]{1,2})(\\.[0-9]{1,3})?" +
                    TS + "'" + TS + "}.*",
                        new int [] {Calendar.YEAR,
                                    Calendar.MONTH,
                                    Calendar.DAY_OF_MONTH,
                                    Calendar.HOUR,
                                    Calendar.MINUTE,
                                    Calendar.SECOND,
                                    Calendar.MILLISECOND}),
            
            new DateRE ("{d[ ]+'" + TS + "0*([0-9]{3,4})-" + TS +
                    "0*([0-9]{1,2})-" + TS +
                    "0*([0-9]{1,2})" + TS + "'" + TS + "}.*",
                        new int [] {Calendar.YEAR, Calendar.MONTH,
                                    Calendar.DAY_OF_MONTH}),

            new DateRE ("{t[ ]+'0*([0-9]{1,2}):" + TS +
                        "0*([0-9]{1,2}):" +
                        TS +
                        "0*([0-9]{1,2})(\\.[0-9]{1,3})?" +
                        TS + "'" + TS + "}.*",
                        new int[] {Calendar.HOUR,
                                   Calendar.MINUTE, Calendar.SECOND,
                                   Calendar.MILLISECOND}),
            
            /**
             * weekday date time, trailing zone text
             */
            new DateRE(new DateRE(weekDate, TS, timeRE), TS, zoneString),

            /**
              * weekday date time GMT
              */
            new DateRE(new DateRE(weekDate, TS, timeRE), TS, gmtSymbol),
            /**
             * date time (ie 12 jan 2001 01:04:05)
             */
            new DateRE(dateRE, TS, timeRE),

            /** weekday date time */
            new DateRE(weekDate, TS, timeRE),
            dateRE,
            weekDate,
            
            /** time, optionally followed by a date */
            new DateRE(timeRE, TS, new DateRE(new DateRE[] {dateRE, weekDate}),
                       "?")
        });    


        /**
         * Stricter set of forms used by parseCrazyPopDate.
         */
        bigPopRE = new DateRE(new DateRE[] {
            /**
             * weekday date time zone offset, trailing zone text
             */
            new DateRE(new DateRE(new DateRE(weekDate, TS, timeRE), TS, zoneOffset), TS, zoneString),
            /**
             * weekday date time zone offset
             */
            new DateRE(new DateRE(weekDate, TS, timeRE), TS, zoneOffset),
            /**
             * weekday date time GMT
             */
            new DateRE(new DateRE(weekDate, TS, timeRE), TS, gmtSymbol),
            /**
             * date time (ie 12 jan 2001 01:04:05)
             */
            new DateRE(dateRE, TS, timeRE),

            /** weekday date time */
            new DateRE(weekDate, TS, timeRE),
        });

        /** case-insensitive matching, and '.' also matches a line break */
        final int options = Perl5Compiler.CASE_INSENSITIVE_MASK | Perl5Compiler.SINGLELINE_MASK;

        // With no pattern, matching against patternStd cannot work, so the error is printed here.
        try
        {
            patternStd = new Perl5Compiler().compile(bigRE.regex, options);
        } catch (MalformedPatternException e)
        {
            e.printStackTrace();
        }
        
        try
        {
            patternPop = new Perl5Compiler().compile(bigPopRE.regex, options);
        } catch (MalformedPatternException e)
        {
            e.printStackTrace();
        }
        
        // Only prefixes are stored: "Septembe" is cut to "sep" and gives 9.
        monthTable = new Hashtable();
        monthTable.put("jan", new Integer(1));
        monthTable.put("feb", new Integer(2));
        monthTable.put("mar", new Integer(3));
        monthTable.put("apr", new Integer(4));
        monthTable.put("may", new Integer(5));
        monthTable.put("jun", new Integer(6));
        monthTable.put("jul", new Integer(7));
        monthTable.put("aug", new Integer(8));
        monthTable.put("sep", new Integer(9));
        monthTable.put("oct", new Integer(10));
        monthTable.put("nov", new Integer(11));
        monthTable.put("dec", new Integer(12));

        // The key is cast to String, so callers must look up with the input text.
        recentDates = new SoftCache()
            {
                protected Object fetch (final Object key)
                {      
                    return OleDateTime.parseCrazyDate ((String)key,
                                                       patternStd, bigRE);
                } 
            };

        recentPopDates = new SoftCache()
        {
            protected Object fetch (final Object key)
            {
                return OleDateTime.parseCrazyDate ((String)key,
                                                   patternPop, bigPopRE);
            }
        };

        // A default GregorianCalendar, kept only for its isLeapYear method.
        defgc = new GregorianCalendar();
            
    }
    
    /**
     * Copies only the instant of d; a null d throws NullPointerException.
     */
    public OleDateTime (final Date d) { this (d.getTime()); }

    public OleDateTime (long l)
    {
        super (l);
    }
    
    /**
     * Uses the deprecated Date field constructor, so year is an offset from 1900, month is
     * zero-based and the fields are read in the default time zone.
     */
    private OleDateTime (final int year, final int month,
                         final int day, final int hour,
                         final int minute, final int second) {
        super (year, month, day, hour, minute, second);
    }
    
    /**
     * Writes "{ts 'yyyy-mm-dd hh:mm:ss'}" in the default time zone, with the hour on a 24-hour
     * clock and no milliseconds. For example, 5 March 2001 at 9:07:03 gives "{ts '2001-03-05
     * 09:07:03'}", which the first bigRE branch reads back.
     */
    public String toString()
    {       
        String yearPad = "";
        String monthPad = "";
        String datePad = "";
        String hourPad = "";
        String minutePad = "";
        String secondPad = "";
        
        int month = getMonth() + 1;
        if (month < 10)
            monthPad = "0";
        int date = getDate();
        if (date < 10)
            datePad = "0";
        // getCfYear maps 0 to 99 into 1930 to 2029, so only years 100 to 999 need padding: 599
        // becomes "0599".
        int year = getCfYear ();
        if (year > 99 && year < 1000)
            yearPad = "0";
        int hour = getHours();
        if (hour < 10)
            hourPad = "0";
        int minute = getMinutes();
        if (minute < 10)
            minutePad = "0";
        
        int second = getSeconds();
        if (second < 10)
            secondPad = "0";

        
        return new StringBuffer ("{ts '")
                .append (yearPad)
                .append (year)
                .append ("-")
                .append (monthPad)
                .append (month)
                .append ("-")
                .append (datePad)
                .append (date)
                .append (" ")
                .append (hourPad)
                .append (hour)
                .append (":")
                .append (minutePad)
                .append (minute)
                .append (":")
                .append (secondPad)
                .append (second)
                .append ("'}").toString();  
    }

    /**
     * Converts the Date year to a calendar year, then applies the same two-digit window as
     * adjust2Kyear. A stored year 5 becomes 2005 and 45 becomes 1945, while 1999 is unchanged.
     */
    int getCfYear ()
    {
        int year = getYear() + 1900;
            if (year >= 0 && year <= 29)
                year += 2000;
            else if (year >= 30 && year <= 99)
                year += 1900;
        
        return year;
    }

    /**
     * Keeps regex text and, for each capturing group in the order it opens, a Calendar field
     * constant or -1 for a group that only structures the pattern. Every constructor keeps the two
     * in step, and the parser relies on that alignment.
     */
    static class DateRE
    {
        String regex;

        int [] fields;

        /**
         * Counts '(' not followed by '?', that is, capturing groups.
         */
        private static int countGroups (final String str)
        {
            int count = 0;

            for (int i = str.indexOf ('('); i != -1; i = str.indexOf('(', i + 1))
                if (str.charAt (i+ 1) != '?')
                    count++;

            return count;
        }

        /**
         * Requires one field per capturing group. The time regex, for instance, has six groups and
         * six fields. A mismatch throws, and inside the static block that fails class
         * initialization.
         */
        DateRE (final String regex, final int [] fields) {
            this.regex = regex;
            this.fields = fields;

            if (countGroups (regex) != fields.length)
                throw new IllegalStateException ("field count mismatch for date regex: "
                                                 + regex);
        }
        
        /**
         * Plain concatenation adds no group, so the fields are just the left fields followed by
         * the right fields.
         */
        DateRE (final DateRE left, final String sepRE,
                final DateRE right) {
            this.regex = left.regex + sepRE + right.regex;
            fields = new int [left.fields.length +
                              right.fields.length];
            
            int j = 0;
            
            for (int i = 0; i < left.fields.length; i++)
                fields [j++] = left.fields [i];
            
            for (int i = 0; i < right.fields.length; i++)
                fields [j++] = right.fields [i];
        }
        
        /**
         * The separator and the right side go into a new group carrying quant. Because that group
         * opens before the right side's groups, a -1 is placed between the left and right fields.
         */
        DateRE (final DateRE left, final String sepRE,
                final DateRE right, final String quant) {
            regex = left.regex + "(" + sepRE + right.regex + ")" + quant;

            fields = new int [left.fields.length +
                              1 + right.fields.length];

            int j = 0;
            
            for (int i = 0; i < left.fields.length; i++)
                fields [j++] = left.fields [i];
 
            fields[j++] = -1;
           
            for (int i = 0; i < right.fields.length; i++)
                fields[j++] = right.fields [i];
        }

        /**
         * With two or more parts, wraps them in one group tagged -1 and joins them with '|'. A
         * single part passes through with no extra group. The fields of all branches lie end to
         * end, and in a match the groups of branches not taken are null.
         */
        DateRE (final DateRE [] exprs)
        {
            // Sizes the array first: one slot for the wrapping group when there is one, plus every
            // part's fields.
            int groupCount = exprs.length > 1 ? 1 : 0;

            for (int i = 0; i < exprs.length; i++)
                groupCount += exprs[i].fields.length;

            fields = new int[groupCount];

            StringBuffer b = new StringBuffer();

            // Reused from here on as the write index into fields.
            groupCount = 0;

            if (exprs.length > 1)
            {
                b.append('(');
                fields[groupCount++] = -1;
            }
            
            for (int i = 0; i < exprs.length; i++)
            {
                b.append(exprs[i].regex);

                if (i + 1 < exprs.length)
                    b.append('|');

                for (int j = 0; j < exprs[i].fields.length; j++)
                    fields[groupCount++] = exprs[i].fields[j];
            }

            if (exprs.length > 1)
                b.append(')');

            regex = b.toString();
        }
    }

    /**
     * The cached Date is wrapped in a new OleDateTime, so callers never hold the cached instance
     * itself. A failed parse returns null.
     */
    static Date parseCrazyPopDate (final String str)
    {
        Object ret;
        
        if ((ret = recentPopDates.get (str)) != null)
            return new OleDateTime ((Date)ret);

        return null;
    }

    /**
     * Same as parseCrazyPopDate, but it uses the broad patternStd forms.
     */
    static Date parseCrazyDate (final String str) {
        Object ret;

        if ((ret = recentDates.get (str)) != null)
            return new OleDateTime ((Date)ret);

        return null;
    }
    
    /**
     * Matches the whole string, copies each tagged group into year, month, day and time fields,
     * then checks and resolves them. It returns null on no match, a duplicate year or day, a value
     * out of range, or a day that does not fit its month.
     */
    static OleDateTime parseCrazyDate(final String date,
                                      final Pattern pattern,
                                      final DateRE dateRE) {

        // Input longer than 1024 characters is rejected before the regex runs.
        if (date.length() > 1024)
            return null;

        String dateRuleStr = "";

        Perl5Matcher matcher = new Perl5Matcher();
        final MatchResult result;
        
        // matches() needs the entire string to fit the pattern, not just a substring.
        if ((matcher.matches (date, pattern)))
        {
            result = matcher.getMatch();
        }
        else
            return null;
        
       
        // -1 marks a date part not yet seen. Time parts default to zero.
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = 0;
        int minute = 0;
        int second = 0;
        int milliseconds = 0;
        String strOffset = "";
        long rawoffset = 0; 


        // Group indexes of month, day and year, used later to see their order for the day and year
        // swap.
        boolean monthNumeric = false;
        int monthPosition = 0;
        int yearPosition = 0;
        int dayPosition = 0;


        // The current year from the default time zone, used when no year is given.
        int thisYear = new Date().getYear() + 1900;
        TimeZone t = null;

        String subexpr;

        String month3Str;
        
        // Group 0 is the whole match, so group i is described by fields[i-1]. Structural groups
        // and groups from branches not taken are skipped.
        for (int i = 1, count = result.groups(); i < count; i++)
        {
            if (dateRE.fields [i-1] != -1 && ((subexpr = result.group (i)) != null))
            {
                switch (dateRE.fields[i-1])
                {
                // A second YEAR group fails the parse.
                case Calendar.YEAR:
                    final int yvalue = Integer.parseInt(subexpr);
                    dateRuleStr += 'Y';

                    if (year == -1)
                    {
                        year = yvalue;
                        yearPosition = i;
                    }
                    else
                        return null;

                    break;

                // "Sept" is cut to "sep" and gives 9. Digits are not in the table, so they go
                // through parseInt and set monthNumeric. A later MONTH group overwrites an earlier
                // one.
                case Calendar.MONTH:
                    {
                        month3Str = subexpr;
                        if (subexpr.length() > 3)
                        {
                            month3Str = subexpr.substring(0,3);
                        }

                        final Integer mInt = (Integer)monthTable.get(month3Str.toLowerCase());
                        dateRuleStr += 'M';
                        
                        if (mInt != null) {
                            month = mInt.intValue();
                            monthNumeric = false;
                        } else {
                            month = Integer.parseInt(subexpr);
                            monthNumeric = true;
                        }
                        
                        monthPosition = i;
                    }
                    
                    break;
                    
                // A second DAY_OF_MONTH group fails the parse.
                case Calendar.DAY_OF_MONTH:
                    {
                        final int dvalue = Integer.parseInt(subexpr);

                        dateRuleStr +=  'D';

                        if (day != -1)
                            return null;
                        else
                            day = dvalue;

                        dayPosition = i;
                    }
                    break;

                // This group follows the hour, so the hour is already set. "p" adds 12 below noon
                // (3pm gives 15, 12pm stays 12), and "a" turns 12 into 0. Other hours stay as
                // read, so "18:03 AM" keeps 18.
                case Calendar.AM_PM:
                    {
                        char c = subexpr.charAt(0);

                        if (c == 'p' || c == 'P')
                        {
                            if (hour < 12)
                                hour += 12;
                        }
                        else if (hour == 12)
                            hour=0;
                    }
                    break;
                    
                // Hours up to 23 are accepted, since the escapes and unmarked times use a 24-hour
                // clock.
                case Calendar.HOUR:
                    hour = Integer.parseInt(subexpr);
                    if (hour > 23) {
                       return null;
                    }
                    break;

                case Calendar.MINUTE:
                    minute = Integer.parseInt(subexpr);
                    if (minute > 59)
                       return null;
                    break;

                case Calendar.SECOND:
                    second = Integer.parseInt(subexpr);
                    if (second > 59)
                        return null;
                    break;

                case Calendar.MILLISECOND:
                    {
                        // The group includes the leading dot and any spaces after the digits, which
                        // are dropped here. Digits are padded on the right, so ".5" gives 500 ms and
                        // ".05" gives 50, and cut after the third, so ".1234" gives 123.
                        final StringBuffer strippedStr = new StringBuffer (subexpr.trim().substring (1));

                        // Pads on the right to three digits, then cuts to three.
                        while (strippedStr.length() < 3)
                            strippedStr.append('0');
                        strippedStr.setLength(3);
                        
                        milliseconds = Integer.parseInt(strippedStr.toString());
                    }
                    break;
                // "+0300" becomes the custom zone ID "GMT+0300", giving a raw offset of 10800000
                // ms.
                case Calendar.ZONE_OFFSET:
                    strOffset = subexpr;
                    t = TimeZone.getTimeZone("GMT" + strOffset);
                    rawoffset = t.getRawOffset();
                    break;
                // ERA only tags "gmt" and trailing zone text, so neither one moves the time.
                case Calendar.ERA:
                    break;
                }
            }
        }

        if (year == -1 && month == -1 && day == -1) {
            /* time without date: use the OLE zero date */
            year = 1899;
            month = 12;
            day = 30;
        }
        
        // Every date needs a month from 1 to 12. A day or year read without one, or a month such as
        // 13 from an ODBC escape, fails the parse.
        if (month < 1 || month > 12)
            return null;

        /*
          Swap day and year when the year is a valid day and either the
          numeric field order or an out-of-range day shows they were read
          the wrong way round.
        */
        if (year > 0 && day > 0 && month > 0 && (! dayNotInMonth (year, month, adjust2Kyear(day))) &&
           ((monthNumeric && dayPosition < monthPosition && monthPosition < yearPosition) ||
            (! monthNumeric && dayNotInMonth (day, month, adjust2Kyear(year))))) {
            // Month word example: "Feb 30 05" reads day 30 and year 5, and 30 is not a February
            // day, so the result is 5 February 1930. Numeric example: "25/12/05" reads in day,
            // month, year order, so the swap gives 5 December 2025.
            int temp = year; year = day; day = temp;
       }

        //Day Only
        if (day == -1 && (!dayNotInMonth(year, month, thisYear)))
        {
            // No day was read, e.g. "Dec 11" through the month-word-then-year branch. The 11 fits
            // December, so it becomes the day and the current year is used; "Dec 2001" keeps 2001
            // as the year and gets day 1.
            day = year;
            year = -1;
        }
           
        if (day == -1)
            day = 1;

        if (year == -1)
            year = thisYear;

        // Final fit check against the windowed year, so 29 February fails in a non-leap year.
        if (dayNotInMonth (day, month, adjust2Kyear(year)))
            return null;


        // Sets the fields as wall-clock time in the offset zone, subtracts the offset and reads
        // them back. This turns, e.g., 18:03 at +0300 into 15:03, which is then built in the
        // default zone. Milliseconds are added later, and the year window is applied after this
        // step.
        if (rawoffset != 0)
        {
            Calendar cal = Calendar.getInstance(t);
            cal.clear();
            // Calendar months are zero-based
            cal.set(year,month - 1,day,hour,minute,second);
            cal.add(Calendar.MILLISECOND, -(int) rawoffset);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DATE);
            year = cal.get(Calendar.YEAR);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            second =cal.get(Calendar.SECOND);
        }

        year = adjust2Kyear (year);
        // Deprecated field constructor: month is zero-based and the fields are read in the default
        // time zone.
        OleDateTime odt = new OleDateTime(year-1900,month-1,day,hour,minute,second);

        /** add fraction of seconds */
        final long time = odt.getTime() + milliseconds;
        // Adds the fraction of a second that the field constructor cannot take.
        odt = new OleDateTime (time);

        return odt;
    }

    /**
     * Windows the year first, so 0 to 99 are judged as 1930 to 2029.
     */
    private static boolean isLeapYear (int year)
    {
        int yyear = adjust2Kyear (year);
        return defgc.isLeapYear (yyear);
    }
        
    /**
     * True when day is past the month's length: 31 in April, 30 in February, and 29 in February of
     * a non-leap year. Callers also pass a year in the day slot, to test whether it could be a
     * day.
     */
    private static boolean dayNotInMonth (final int day, final int month,
                                          final int year)
    {
        if ((day > 31) ||
            (day > 30 && (month == 2 || month == 4 ||
                          month == 6 || month == 9 || month == 11))||
            (day > 29 && month == 2) ||
            (day > 28 && month == 2 && !isLeapYear (year)))
        {

            return true;
        }
            
        return false;
    }

    /**
     * Two-digit window: 29 gives 2029 and 30 gives 1930. Negative years and years of 100 or more
     * are returned as they are.
     */
    private static int adjust2Kyear (int year)
    {
        if (year >= 0 && year <= 29)
        {
            year += 2000;
        }
        else if (year >= 30 && year <= 99)
        {
            year += 1900;
        }
        
        return year;
    }

    
    /**
     * Prints the strict regex, parses a sample and times direct calls to the parser with
     * patternPop. The sample keeps hour 18 despite "AM", and its +0300 offset moves it to 15:03.
     * dateRE is only read after a successful match.
     */
    public static void main (String[] args)
        throws Exception
    {
        System.out.println ("popdate: " + bigPopRE.regex);
        Date d = parseCrazyPopDate ("TUESday, Dec 11 2001"
                                    + " 18:03 AM +0300");

        System.out.println (d);
     
        String a = "sdjfa;klsadfjkasdf  sdf ajkl;sdafj ljkasdflk s";
        String b = "foo";
        String c = "THIS IS A TEST";
       
        long time0 = System.currentTimeMillis();
       
        for (int i = 0; i < 100000; i++)
        {
            // These inputs go straight to the three-argument parser, so no cache is involved in
            // the timing.
            parseCrazyDate (a, patternPop, null);
            parseCrazyDate (b, patternPop, null);
            parseCrazyDate (c, patternPop, null);
        }

        long time1 = System.currentTimeMillis() - time0;
        
        System.out.println ("time: " + (time1 / 1000.0));
    }
}
