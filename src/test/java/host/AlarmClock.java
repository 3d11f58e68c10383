package host;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's clock and alarms: sets the wall clock (which the app's classes read where a test
 * has Robolectric instrument them, e.g. @Config(instrumentedPackages = ...)) and rings an armed
 * alarm as the system would, running the IntentService that its receiver starts.
 */
public final class AlarmClock {

    private AlarmClock() {
    }

    /** Sets the clock to a local date and time (month 1-12); it only moves forward. */
    public static void set(int year, int month, int day, int hour, int minute) {
        if (!SystemClock.setCurrentTimeMillis(at(year, month, day, hour, minute))) {
            throw new IllegalStateException("the clock only moves forward");
        }
    }

    /** A local date and time (month 1-12) in milliseconds. */
    public static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** The next armed alarm, or null. */
    public static ShadowAlarmManager.ScheduledAlarm armed() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Delivers the next armed alarm and runs the service that its receiver starts. */
    public static void ring() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(armed());
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class), service)
                .create().handleIntent();
    }
}
