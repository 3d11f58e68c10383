package images.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import images.tovideo.ideas.InstaMovieMakerActivity;
import images.tovideo.ideas.WeekMovieActivity;
import images.tovideo.theme.notify.NotifyThemeListActivity;

import java.util.Calendar;

/**
 * Opened by the reminder notification with "msg": "weekend" opens the week's photos,
 * "instamovie" the Instagram photos of the previous calendar month, "fbmovie" the themed story
 * screen. It shows nothing itself and finishes at once.
 */
public class NotificationIdeasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        Intent intent = null;
        if ("weekend".equals(msg)) {
            intent = new Intent(this, WeekMovieActivity.class);
        } else if ("instamovie".equals(msg)) {
            long[] range = getPreviousMonth(System.currentTimeMillis());
            intent = new Intent(this, InstaMovieMakerActivity.class);
            intent.putExtra("type", "conditional");
            intent.putExtra("sdate", "" + range[0]);
            intent.putExtra("edate", "" + range[1]);
        } else if ("fbmovie".equals(msg)) {
            intent = new Intent(this, NotifyThemeListActivity.class);
        }
        if (intent != null)
            startActivity(intent);
        finish();
    }

    /**
     * First and last millisecond of the calendar month before the one holding now.
     */
    static long[] getPreviousMonth(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long end = cal.getTimeInMillis() - 1;
        cal.add(Calendar.MONTH, -1);
        return new long[]{cal.getTimeInMillis(), end};
    }
}
