/*
 * Runs once per alarm broadcast on an IntentService worker thread. It releases the wake lock first
 * and then decides whether to post up to two notifications for today. A stored timestamp for 23:59
 * of the current day, kept through PreferenceManager, marks today as handled, so later runs on the
 * same day post nothing. The branches are checked from most to least specific: a Sunday that is
 * also the 5th or the 1st gets two notifications, while a plain Sunday, or the 5th or 1st on
 * another weekday, gets one. Each notification opens NotificationIdeasActivity with the chosen key
 * in the "msg" extra.
 */
package images.tovideo.schedular;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.veltefen.maker.R;

import images.tovideo.activity.NotificationIdeasActivity;
import images.tovideo.utils.PreferenceManager;

import java.util.Calendar;

public class SchedulingService extends IntentService {

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * The two ids differ, so the second notification on a Sunday 5th or 1st does not replace the
     * first. They also serve as PendingIntent request codes, which keeps the two tap intents
     * apart.
     */
    public static final int NOTIFICATION_ID1 = 0;
    public static final int NOTIFICATION_ID2 = 1;
    SAlarmReceiver alarm = new SAlarmReceiver();

    public SchedulingService() {
        super("SchedulingService");
    }
    // This method is invoked on the worker thread with a request to process.
    // Only one Intent is processed at a time, but the processing happens on a
    // worker thread that runs independently from other application logic.
    // So, if this code takes a long time, it will hold up other requests to
    // the same IntentService, but it will not hold up anything else.
    // When all requests have been handled, the IntentService stops itself,
    // so you should not call stopSelf().

    @Override
    protected void onHandleIntent(Intent intent) {
        // Released before any work, so the rest of this method runs without the receiver's wake
        // lock.
        SAlarmReceiver.completeWakefulIntent(intent);

        Calendar mcurrent = Calendar.getInstance();
        mcurrent.setTimeInMillis(System.currentTimeMillis());

        Calendar endOfDay = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so every run on the same day yields the same
        // millisecond value for 23:59:00, which the equality check below depends on.
        endOfDay.clear();
        endOfDay.set(mcurrent.get(Calendar.YEAR), mcurrent.get(Calendar.MONTH),mcurrent.get(Calendar.DATE));
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);

        long lastNotificationTimeStamp = PreferenceManager.getNotificationOnce();
        // Uses equality rather than ordering: any stored value from a different day lets today
        // through.
        if (lastNotificationTimeStamp != endOfDay.getTimeInMillis()) { // notification will be sent only once in a day

            // Hours 17 to 23 inclusive. Because the 17:01 alarm is inexact, a run before 17:00
            // posts nothing and does not mark the day. For example, Sunday the 5th at 18:30 posts
            // "weekend" under id 0 and "fbmovie" under id 1.
            if (Calendar.SUNDAY == mcurrent.get(Calendar.DAY_OF_WEEK) && mcurrent.get(Calendar.DATE) == 5 && mcurrent.get(Calendar.HOUR_OF_DAY) >= 17 && mcurrent.get(Calendar.HOUR_OF_DAY) <= 23) {
                // The day is marked before the notifications are built, so a failure while posting
                // still counts today as done.
                PreferenceManager.setNotificationOnce(endOfDay.getTimeInMillis());//store today's end-of-day timestamp
                showNotification1("weekend", NOTIFICATION_ID1);
                showNotification2("fbmovie", NOTIFICATION_ID2);
            } else if (Calendar.SUNDAY == mcurrent.get(Calendar.DAY_OF_WEEK) && mcurrent.get(Calendar.DATE) == 1 && mcurrent.get(Calendar.HOUR_OF_DAY) >= 17 && mcurrent.get(Calendar.HOUR_OF_DAY) <= 23) {
                PreferenceManager.setNotificationOnce(endOfDay.getTimeInMillis());//store today's end-of-day timestamp
                showNotification1("weekend", NOTIFICATION_ID1);
                showNotification2("instamovie", NOTIFICATION_ID2);
            } else if (Calendar.SUNDAY == mcurrent.get(Calendar.DAY_OF_WEEK) && mcurrent.get(Calendar.HOUR_OF_DAY) >= 17 && mcurrent.get(Calendar.HOUR_OF_DAY) <= 23) {
                PreferenceManager.setNotificationOnce(endOfDay.getTimeInMillis());//store today's end-of-day timestamp
                showNotification1("weekend", NOTIFICATION_ID1);
            } else if (mcurrent.get(Calendar.DATE) == 5 && mcurrent.get(Calendar.HOUR_OF_DAY) >= 17 && mcurrent.get(Calendar.HOUR_OF_DAY) <= 23) {
                PreferenceManager.setNotificationOnce(endOfDay.getTimeInMillis());//store today's end-of-day timestamp
                showNotification1("fbmovie", NOTIFICATION_ID1);
            } else if (mcurrent.get(Calendar.DATE) == 1 && mcurrent.get(Calendar.HOUR_OF_DAY) >= 17 && mcurrent.get(Calendar.HOUR_OF_DAY) <= 23) {
                PreferenceManager.setNotificationOnce(endOfDay.getTimeInMillis());//store today's end-of-day timestamp
                showNotification1("instamovie", NOTIFICATION_ID1);
            }
        }


    }

    /**
     * Builds the text from notiMessage: "weekend" gets a fixed line, "fbmovie" names Facebook and
     * the previous month, and any other key takes the Instagram branch.
     */
    private void showNotification1(String notiMessage, int notiId) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Intent showIntent = new Intent(this, NotificationIdeasActivity.class);
        showIntent.putExtra("msg", "" + notiMessage);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT, with the notification id as request code, overwrites the extras of
        // an earlier pending intent that has the same id, so a tap carries the latest key.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notiId, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = "";
        if (notiMessage.equals("weekend"))
            message = "Tell this week video story to the world  !";
        else if (notiMessage.equals("fbmovie")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Steps back one month. In January, add(MONTH, -1) rolls back to December of the prior
            // year, so ind is 11 and the text names December.
            calendar.add(Calendar.MONTH, -1);
            String[] pastMonth = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            int ind = calendar.get(Calendar.MONTH);
            message = "Enjoy Video Story from facebook photos of " + pastMonth[ind] + " !";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MONTH, -1);
            String[] pastMonth = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            int ind = calendar.get(Calendar.MONTH);
            message = "Enjoy Video Story from instagram photos of " + pastMonth[ind] + " !";
        }

        // BigTextStyle shows the whole message when the notification is expanded; setContentText
        // gives the collapsed single-line form.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Video Maker")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setAutoCancel(true);

        builder.setContentIntent(contentIntent);

        Notification notification = builder.getNotification();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        // Posting under an id that is already showing replaces that notification instead of adding
        // another.
        mNotificationManager.notify(notiId, builder.build());
    }


    /**
     * Same message and intent logic as showNotification1. It is called only for the second
     * notification on a Sunday 5th or 1st, so its key is "fbmovie" or "instamovie".
     */
    private void showNotification2(String notiMessage, int notiId) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Intent showIntent = new Intent(this, NotificationIdeasActivity.class);
        showIntent.putExtra("msg", "" + notiMessage);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notiId, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = "";
        if (notiMessage.equals("weekend"))
            message = "Tell this week video story to the world  !";
        else if (notiMessage.equals("fbmovie")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MONTH, -1);
            String[] pastMonth = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            int ind = calendar.get(Calendar.MONTH);
            message = "Enjoy Video Story from facebook photos of " + pastMonth[ind] + " !";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MONTH, -1);
            String[] pastMonth = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            int ind = calendar.get(Calendar.MONTH);
            message = "Enjoy Video Story from instagram photos of " + pastMonth[ind] + " !";
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Video Maker")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setAutoCancel(true);

        builder.setContentIntent(contentIntent);

        Notification notification = builder.getNotification();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(notiId, builder.build());
    }
}
