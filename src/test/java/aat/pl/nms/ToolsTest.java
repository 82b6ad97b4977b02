/*
 * Pins a few Tools results: the MD5 digest as lower-case hex, the strict limit of IsTimeout, and
 * the day, the hour and the text form of a date.
 */
package aat.pl.nms;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of Tools that the login, the watching of streams and playback rest on. */
public class ToolsTest {

    @Test
    public void md5IsTheLowerCaseHexDigest() {
        // Each digest is 32 lower-case hex digits.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Tools.MD5("secret"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Tools.MD5(""));
    }

    @Test
    public void timeoutOnlyAfterMoreThanTheGivenTime() {
        // Exactly the given span is not yet a timeout, and one millisecond more is.
        assertFalse(Tools.IsTimeout(2000, 1000, 3000));
        assertTrue(Tools.IsTimeout(2000, 1000, 3001));
        assertTrue(Tools.IsTimeout(2000, 0));
    }

    @Test
    public void daysAndHoursOfDates() {
        Calendar a = Calendar.getInstance();
        // The last second of a day and its midnight count as the same day, while one day later
        // does not.
        a.set(2026, Calendar.MARCH, 7, 23, 59, 59);
        Calendar b = Calendar.getInstance();
        b.set(2026, Calendar.MARCH, 7, 0, 0, 0);
        assertTrue(Tools.DateIsEqualsDay(a.getTime(), b.getTime()));
        b.add(Calendar.DATE, 1);
        assertFalse(Tools.DateIsEqualsDay(a.getTime(), b.getTime()));
        assertEquals(23, Tools.DateGetHourOfDay(a.getTime()));
        // The text form is year-month-day followed by 24-hour time, with seconds included.
        assertEquals("2026-03-07 23:59:59", Tools.DateTimeToString(a.getTime()));
    }
}
