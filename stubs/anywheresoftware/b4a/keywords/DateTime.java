// Stand-in for the B4A runtime's DateTime keywords: ticks (ms since the epoch) and the fixed
// MM/dd/yyyy and HH:mm:ss forms, in the JVM's default time zone.
package anywheresoftware.b4a.keywords;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime {
    private static final long wallAtStart = System.currentTimeMillis();
    private static final long elapsedAtStart = SystemClock.elapsedRealtime();

    /** The wall clock, carried on by the device's own clock (the one timers and Sleep run on). */
    public static long getNow() {
        // B4A's DateTime.Now returns System.currentTimeMillis(); this stub instead adds the
        // elapsed real time since class load, so changes to the device's wall clock after startup
        // are not seen.
        return wallAtStart + SystemClock.elapsedRealtime() - elapsedAtStart;
    }

    public static String Date(long ticks) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new java.util.Date(ticks));
    }

    public static String Time(long ticks) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new java.util.Date(ticks));
    }

    /** The ticks of that date at local midnight. */
    public static long DateParse(String date) throws ParseException {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date).getTime();
    }

    /** The ticks of today (by the device's clock) at that time. */
    public static long TimeParse(String time) throws ParseException {
        Calendar t = Calendar.getInstance();
        t.setTime(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getNow());
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
