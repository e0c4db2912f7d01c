/*
 * Stand-in for the ISO 8601 date parsing library the config parser uses, written from its calls.
 */
package util.time.format.iso.parsing;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateParser {

    /** date, optional time with seconds and fraction, optional zone (Z or +hh[:mm]) */
    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?"
                    + "(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private DateParser() {
    }

    /**
     * Parse an ISO 8601 date such as "2026-01-15", "2026-01-15T08:30:00Z" or
     * "2026-01-15T08:30:00.250+01:00"; without a zone the time is local.
     *
     * @throws ParseException if the text is no such date
     */
    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("No date given", 0);
        }
        Matcher m = ISO_8601.matcher(text.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + text, 0);
        }
        TimeZone zone = TimeZone.getDefault();
        String offset = m.group(8);
        if (offset != null) {
            zone = TimeZone.getTimeZone(offset.equals("Z") ? "UTC" : "GMT" + offset);
        }
        Calendar calendar = new GregorianCalendar(zone);
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null) {
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Invalid date: " + text, 0);
        }
    }

    private static int number(String group) {
        return group == null ? 0 : Integer.parseInt(group);
    }
}
