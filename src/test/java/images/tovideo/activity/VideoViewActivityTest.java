/*
 * Drives the video player screen through Robolectric. One test plays a gallery video, shares it,
 * then declines and confirms deletion; the other makes playback fail and presses back. Each test
 * builds the launching intent with the "videourl" and "fromactivity" extras. Each reads its
 * outcome from the activity shadow's next started intent, so the order of clicks and idles in each
 * test matters.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import host.Gallery;
import host.Media;
import host.Phone;
import images.tovideo.imagealbumselection.MainActivity;

import static images.tovideo.imagealbumselection.MyVideosTest.assertSharesVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void shareSendsTheFileAndDeleteAsksFirstThenReturnsHome() throws Exception {
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Party.mp4");
        // The video is added to the gallery first, and the player gets the file path the gallery
        // resolves for it, so the deletion checked later is of that same file.
        Uri party = Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.make(made, "red", 2), "VideoMaker", 1000);
        File file = Gallery.fileOf(party);
        Activity player = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("videourl", file.getPath()).putExtra("fromactivity", "main"));
        VideoView video = (VideoView) player.findViewById(R.id.vvScreen);
        Media.prepare(video);
        // Preparing before start puts the view in the playing state, which the share click must
        // then end.
        video.start();

        player.findViewById(R.id.ivBtnShare).performClick();
        assertFalse(video.isPlaying());
        assertSharesVideo(player, file);

        player.findViewById(R.id.ivBtnDelete).performClick();
        // On this narrow screen the dialog keeps 8 dp on each side: a share of the width.
        assertEquals(0.025f, ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().horizontalMargin, 0.001f);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work queued by the button so the checks see its effects; declining must
        // leave the file in place and start no activity.
        Phone.idle();
        assertTrue(file.exists());
        assertNull(shadowOf(player).getNextStartedActivity());

        player.findViewById(R.id.ivBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(file.exists());
        // The home intent is looked for only after a further idle, once the deletion has gone
        // through.
        Phone.idle();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared whole, so any extra flag on the home intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(player.isFinishing());
    }

    @Test
    public void backFromTheMakerAfterAFailedVideoGoesHome() throws Exception {
        Activity player = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("videourl", "/sdcard/VideoMaker/Party.mp4").putExtra("fromactivity", "vmaker"));
        // The error listener is called by hand through the shadow, with an unknown-error code, to
        // make playback fail on a path where no file was written.
        shadowOf((VideoView) player.findViewById(R.id.vvScreen)).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        player.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
