/*
 * Runs the monthly reminder flow from end to end. Photos are written into a temporary folder, and
 * the "instagram.dir" system property points the app at that folder. The alarm is rung, the
 * notification's saved intent is launched, and the screen it forwards to is checked: it must list
 * only the photos from the previous month. The test then presses Next, which fills
 * Utils.selectImageList and opens the story board, and checks that leaving the board through its
 * back dialog reopens the same month. A second test skips the alarm and checks that a reminder on
 * January 1st rolls back to December of the year before.
 */
package images.tovideo.ideas;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.veltefen.maker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.AlarmClock;
import host.Await;
import host.Gallery;
import host.Phone;
import images.tovideo.activity.NotificationIdeasActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.utils.Utils;

import static host.AlarmClock.at;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"images.tovideo.schedular", "images.tovideo.activity.NotificationIdeasActivity"})
public class InstaMovieMakerActivityTest {

    // A fresh root for each test, so the listing in the first test sees only the files written
    // there.
    @Rule
    public TemporaryFolder account = new TemporaryFolder();

    // Writes a 32x32 image and sets its last-modified time to date. The boundary photos below show
    // that the month listing goes by this time.
    void photo(String name, long date) throws Exception {
        Gallery.photo(account.newFile(name), 0xff00aa00, 0xffffffff, 32, 32).setLastModified(date);
    }

    @Test
    public void instagramReminderOnThe1stOpensThePreviousMonthsPhotosAndNextReachesTheStoryBoardWhoseBackStartsAgain() throws Exception {
        System.setProperty("instagram.dir", account.getRoot().getPath());
        // These two photos sit one minute before February and exactly at March 1 00:00. Both must
        // be left out, so the range ends just before the next month starts, as the second test's
        // edate also shows.
        photo("january.jpg", at(2030, 1, 31, 23, 59));
        photo("march.jpg", at(2030, 3, 1, 0, 0));
        // Seventeen photos, one at noon on each of February 1 to 17, all inside the month.
        for (int day = 1; day <= 17; day++) {
            photo("february" + day + ".jpg", at(2030, 2, day, 12, 0));
        }
        Phone.startLauncher();
        // The reminder fires on the 1st at 18:00, so the previous month is February.
        AlarmClock.set(2030, 3, 1, 18, 0);
        AlarmClock.ring();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // contentIntent is a PendingIntent. Its shadow's saved Intent is launched as if the
        // notification were tapped.
        Activity tapped = Phone.launch(shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent());
        // The tapped screen only forwards to the movie screen. Its sdate, edate and type extras
        // are kept for the comparison at the end.
        Intent opened = shadowOf(tapped).getNextStartedActivity();
        Activity insta = Phone.launch(opened);
        RecyclerView grid = (RecyclerView) insta.findViewById(R.id.rvAlbumList);
        // The grid's adapter is set later, so the test waits for it and then lays out a frame
        // before counting.
        Await.until(() -> grid.getAdapter() != null);
        Phone.frames(insta.getWindow().getDecorView());
        // 17 is the February photos with both boundary photos excluded.
        assertEquals(17, grid.getAdapter().getItemCount());

        insta.findViewById(R.id.ivBtnNext).performClick();
        Intent board = shadowOf(insta).getNextStartedActivity();
        assertEquals(2, board.getIntExtra("instaidx", 0));
        // Only 16 of the 17 listed photos reach the selection list, and the newest, february17,
        // comes first.
        assertEquals(16, Utils.selectImageList.size());
        assertEquals(Uri.fromFile(new File(account.getRoot(), "february17.jpg")).toString(), Utils.selectImageList.get(0).imgUri);
        Activity story = Phone.launch(board);
        Phone.frames(story.getWindow().getDecorView());
        // Pressing back shows a dialog, and its tvSave button starts the movie screen again with
        // the month's extras unchanged.
        story.onBackPressed();
        Dialog startAgain = ShadowDialog.getLatestDialog();
        startAgain.findViewById(R.id.tvSave).performClick();
        Intent again = shadowOf(story).getNextStartedActivity();
        assertEquals(InstaMovieMakerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(opened.getStringExtra("sdate"), again.getStringExtra("sdate"));
        assertEquals(opened.getStringExtra("edate"), again.getStringExtra("edate"));
        assertEquals(opened.getStringExtra("type"), again.getStringExtra("type"));
    }

    @Test
    public void theInstagramReminderOnJanuary1stAsksForDecemberOfThePreviousYear() throws Exception {
        AlarmClock.set(2031, 1, 1, 18, 0);
        // Starts the notification screen directly with the same "msg" extra instead of ringing the
        // alarm.
        Activity tapped = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), NotificationIdeasActivity.class).putExtra("msg", "instamovie"));
        Intent opened = shadowOf(tapped).getNextStartedActivity();
        assertEquals(InstaMovieMakerActivity.class.getName(), opened.getComponent().getClassName());
        // sdate is December 1 2030 at 00:00 and edate is one unit before January 1 2031 at 00:00,
        // so the year rolls back along with the month.
        assertEquals("" + at(2030, 12, 1, 0, 0), opened.getStringExtra("sdate"));
        assertEquals("" + (at(2031, 1, 1, 0, 0) - 1), opened.getStringExtra("edate"));
    }
}
