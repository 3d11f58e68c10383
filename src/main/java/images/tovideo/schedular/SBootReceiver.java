package images.tovideo.schedular;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the daily reminder alarm again after the device restarts (alarms do not survive a boot).
 * SAlarmReceiver enables this receiver only while the alarm is set.
 */
public class SBootReceiver extends BroadcastReceiver {
    SAlarmReceiver alarm = new SAlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            alarm.setAlarm(context);
        }
    }
}
