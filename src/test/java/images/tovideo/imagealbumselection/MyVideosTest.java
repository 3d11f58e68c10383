/*
 * Tests the home screen's list of made videos, which come from media-store rows. The list runs
 * newest first and covers playing, seeking, sharing through the app's file provider and deleting
 * after a confirmation. Other tests check that the list survives the activity being recreated and
 * that start-up clears leftover work files and copies the bundled music and themes. A video in
 * another folder leaves the empty-story panel showing. assertSharesVideo is public so that other
 * tests can check the same share intent.
 */
package images.tovideo.imagealbumselection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import host.Await;
import host.Gallery;
import host.Media;
import host.Phone;
import images.tovideo.activity.AlbumListActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyVideosTest {

    /**
     * Source clips are made here, and Gallery.add registers each with a folder name and a
     * date-added value.
     */
    private final File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made");

    @Test
    public void listsPlaysSharesAndDeletesTheVideosMade() throws Exception {
        // Birthday has date-added 1000 and Trip has 2000, so Trip is listed first.
        Uri birthday = Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.make(new File(made, "Birthday.mp4"), "red", 3), "VideoMaker", 1000);
        Uri trip = Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.make(new File(made, "Trip.mp4"), "blue", 3), "VideoMaker", 2000);
        // The phone's media store makes the thumbnails of its videos.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        Activity home = Phone.startLauncher();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, list.getChildCount());
        assertEquals("Trip", title(list.getChildAt(0)));
        assertEquals("Birthday", title(list.getChildAt(1)));
        ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.ivVideoThumb);
        // The thumbnail loads after the row is bound, so the test waits for a drawable.
        Await.until(() -> thumb.getDrawable() != null);
        assertNotNull(thumb.getDrawable());

        list.getChildAt(1).findViewById(R.id.ivVideoThumb).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        // The player gets the file path, not the content URI, and "main" as its origin. With that
        // origin, its back button starts MainActivity.
        assertEquals(Gallery.fileOf(birthday).getPath(), play.getStringExtra("videourl"));
        assertEquals("main", play.getStringExtra("fromactivity"));
        Activity player = Phone.launch(play);
        VideoView video = (VideoView) player.findViewById(R.id.vvScreen);
        Media.prepare(video);
        SeekBar seek = (SeekBar) player.findViewById(R.id.seekVideo);
        // The clip lasts 3 seconds, so the seek bar runs to 3000 ms and the right label reads
        // 00:03.
        assertEquals(3000, seek.getMax());
        assertEquals("00:03", text(player, R.id.tvSeekRight));
        View screen = player.findViewById(R.id.rlScreenView);
        // Each click on the screen area toggles between playing and paused.
        screen.performClick();
        assertTrue(video.isPlaying());
        screen.performClick();
        assertFalse(video.isPlaying());
        // A tap at three quarters of the width sets about 2250 of 3000. The video seeks to the
        // same position, and the left label shows 00:02.
        Phone.tap(seek, seek.getWidth() * 3 / 4, seek.getHeight() / 2f);
        assertTrue(seek.getProgress() > 2000);
        assertEquals(seek.getProgress(), video.getCurrentPosition());
        assertEquals("00:02", text(player, R.id.tvSeekLeft));
        player.findViewById(R.id.ivBtnBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(0).findViewById(R.id.ivBtnShare).performClick();
        Uri stream = assertSharesVideo(home, Gallery.fileOf(trip));
        InputStream shared = home.getContentResolver().openInputStream(stream);
        // The whole file can be read through the shared URI, because the available bytes equal the
        // file length.
        assertEquals(Gallery.fileOf(trip).length(), shared.available());
        shared.close();

        File birthdayFile = Gallery.fileOf(birthday);
        list.getChildAt(1).findViewById(R.id.ivBtnDelete).performClick();
        // The negative button cancels, so the file must survive. Only the positive button deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(birthdayFile.exists());
        list.getChildAt(1).findViewById(R.id.ivBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes off the click, so the queue is run before the file and the store rows
        // are checked.
        Phone.idle();
        assertFalse(birthdayFile.exists());
        assertEquals(0, rows(home, birthday));
        assertEquals(1, rows(home, trip));
        assertEquals(1, list.getChildCount());
        assertEquals("Trip", title(list.getChildAt(0)));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-xhdpi")
    public void theDeleteQuestionKeepsAnEightDpMarginOnANarrowScreen() throws Exception {
        Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.make(new File(made, "Trip.mp4"), "blue", 1), "VideoMaker", 1000);
        Activity home = Phone.startLauncher();
        ((RecyclerView) home.findViewById(R.id.rvAlubmPhotos)).getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
        // The margin is a fraction of the width: 8 dp of the 320 dp screen.
        assertEquals(8f / 320, ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().horizontalMargin, 0.001f);
    }

    @Test
    public void theListTurnedWithTheScreenStillShowsTheVideos() throws Exception {
        Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.make(new File(made, "Trip.mp4"), "blue", 1), "VideoMaker", 1000);
        Activity first = Phone.startLauncher();
        // Builds a second MainActivity from the same intent and recreates it the way a screen turn
        // would. Running the queue lets the list reload.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        home.recreate();
        Phone.idle();
        RecyclerView list = (RecyclerView) home.get().findViewById(R.id.rvAlubmPhotos);
        assertEquals(1, list.getChildCount());
        assertEquals("Trip", title(list.getChildAt(0)));
    }

    @Test
    public void startPreparesTheAppFolderAndListsNoVideoFromOtherFolders() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        File app = new File(ext, "VideoMaker");
        // Frame files in the app folder, a nested temporary folder and an external temp folder,
        // all of which start-up must remove.
        File[] leftovers = {new File(app, "frame_1.jpg"), new File(app, "frame_2.png"), new File(app, "QyzxcTmp/a/b.jpg"), new File(ext, "temp/c.jpg")};
        for (File file : leftovers) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // A video in a folder other than VideoMaker, which must not appear in the list.
        Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.make(new File(made, "Holiday.mp4"), "green", 1), "Movies", 1000);

        Activity home = Phone.startLauncher();
        // SERIAL_EXECUTOR runs tasks one at a time in order. Waiting for this empty task therefore
        // waits for every AsyncTask queued before it, including the start-up copying.
        FutureTask<Void> copied = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(copied);
        Await.until(copied::isDone);
        for (File file : leftovers) {
            assertFalse(file.getPath(), file.exists());
        }
        assertFalse(new File(app, "QyzxcTmp").exists());
        assertFalse(new File(ext, "temp").exists());
        // File.list gives no fixed order, so the names are sorted before comparing.
        assertArrayEquals(new String[]{".nomedia", "birthday-1.mp3"}, sorted(new File(app, "music").list()));
        String[] themes = home.getAssets().list("themes");
        // One copy per bundled theme asset, plus the .nomedia file.
        assertEquals(themes.length + 1, new File(app, "Themes").list().length);
        assertTrue(new File(app, "Themes/.nomedia").exists());
        assertTrue(new File(app, "Themes/" + themes[0]).length() > 0);

        View empty = home.findViewById(R.id.llCreateStroy);
        assertTrue(empty.isShown());
        assertFalse(home.findViewById(R.id.rvAlubmPhotos).isShown());
        empty.findViewById(R.id.ivBtnCreate).performClick();
        assertEquals(AlbumListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen started the chooser that shares the file as a video, through the app's provider; the shared URI. */
    public static Uri assertSharesVideo(Activity from, File file) {
        // Only the file's name is checked, placed after the provider's external_files/VideoMaker/
        // path, so the file is taken to sit in the VideoMaker folder.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.veltefen.maker.provider/external_files/VideoMaker/" + file.getName()), stream);
        return stream;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.tvVideoTitle)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sorts the array in place and returns that same array.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    /**
     * Counts media-store rows whose _ID equals the URI's last path segment, giving 0 after a
     * delete and 1 while the row remains.
     */
    private static int rows(Activity activity, Uri video) {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media._ID + "=?", new String[]{video.getLastPathSegment()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
