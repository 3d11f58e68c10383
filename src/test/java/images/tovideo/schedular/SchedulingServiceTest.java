/*
 * Robolectric tests of the reminder schedule. Starting the launcher, or a boot broadcast, arms a
 * daily repeating alarm aimed at SAlarmReceiver. AlarmClock.set fixes the clock and
 * AlarmClock.ring fires that alarm, and each ring is judged by the notifications it leaves: their
 * count, text and the screen their tap opens. Months count from 1, so 2030-07-01 is the Monday
 * whose reminder names June.
 */
package images.tovideo.schedular;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import host.AlarmClock;
import host.Phone;
import images.tovideo.ideas.WeekMovieActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"images.tovideo.schedular", "images.tovideo.activity.NotificationIdeasActivity"})
public class SchedulingServiceTest {

    @Test
    public void startArmsTheDailyAlarmWhichPostsTheWeekendReminderOnceOnSundayEveningAndItsTapOpensTheWeekMovie() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starting the launcher is what arms the alarm that AlarmClock.armed returns.
        Phone.startLauncher();
        ShadowAlarmManager.ScheduledAlarm alarm = AlarmClock.armed();
        // A daily interval means the receiver decides on every ring whether the current time
        // deserves a reminder.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(SAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The boot receiver is enabled as well, so the alarm can be armed again after a reboot, as
        // the next test shows.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SBootReceiver.class)));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2030-06-09 is a Sunday, and 18:00 lies inside the evening window.
        AlarmClock.set(2030, 6, 9, 18, 0);
        AlarmClock.ring();
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals("Tell this week video story to the world  !", reminder.extras.getString(Notification.EXTRA_TEXT));
        AlarmClock.set(2030, 6, 9, 23, 30);
        // A second ring at 23:30 on the same Sunday leaves one notification, the same object, so
        // the evening gets a single reminder.
        AlarmClock.ring();
        assertEquals(1, shadowOf(notifications).size());
        assertSame(reminder, shadowOf(notifications).getNotification(0));

        // Launching the saved intent of the reminder's PendingIntent runs its target, which must
        // then start WeekMovieActivity.
        Activity tapped = Phone.launch(shadowOf(reminder.contentIntent).getSavedIntent());
        assertEquals(WeekMovieActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootArmsTheAlarmAgain() throws Exception {
        // Robolectric resets the alarm service between tests, so nothing is armed until the boot
        // broadcast arrives.
        assertNull(AlarmClock.armed());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the broadcast reach the boot receiver before the alarm is checked.
        Phone.idle();
        assertEquals(SAlarmReceiver.class.getName(), shadowOf(AlarmClock.armed().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remindersArePostedFrom17To23OnSundaysThe1stAndThe5th() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Arms the alarm directly, without the launcher.
        new SAlarmReceiver().setAlarm(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A Sunday before 17:00, a Tuesday evening: nothing.
        AlarmClock.set(2030, 5, 5, 16, 59);
        AlarmClock.ring();
        AlarmClock.set(2030, 5, 7, 20, 0);
        AlarmClock.ring();
        assertEquals(0, shadowOf(notifications).size());
        // Monday the 1st at 23:59: the Instagram reminder names the previous month.
        AlarmClock.set(2030, 7, 1, 23, 59);
        // 23:59 still counts, so the window runs to the end of the 23rd hour.
        AlarmClock.ring();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Enjoy Video Story from instagram photos of June !",
                shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // Monday the 5th at 17:00: the Facebook one, whose tap opens the theme story with no message.
        notifications.cancelAll();
        // 2030-08-05 is a Monday, and 17:00 exactly already counts; the month named is July.
        AlarmClock.set(2030, 8, 5, 17, 0);
        AlarmClock.ring();
        Notification fb = shadowOf(notifications).getNotification(0);
        assertEquals("Enjoy Video Story from facebook photos of July !", fb.extras.getString(Notification.EXTRA_TEXT));
        Intent story = shadowOf(Phone.launch(shadowOf(fb.contentIntent).getSavedIntent())).getNextStartedActivity();
        assertEquals("images.tovideo.theme.notify.NotifyThemeListActivity", story.getComponent().getClassName());
        // No extras reach the theme story, so it shows its own message.
        assertNull(story.getExtras());
        // Sunday the 1st: the weekend and the Instagram reminders.
        notifications.cancelAll();
        // 2030-09-01 is both a Sunday and the 1st, so one ring posts two reminders: the weekend
        // one first, then the Instagram one naming August.
        AlarmClock.set(2030, 9, 1, 17, 30);
        AlarmClock.ring();
        assertEquals(2, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Tell this week"));
        assertTrue(shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT).contains("instagram photos of August"));
    }
}
