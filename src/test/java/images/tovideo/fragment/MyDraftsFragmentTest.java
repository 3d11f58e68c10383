/*
 * Exercises the drafts screen over folders of empty frame files written under VideoMaker in
 * external storage. It covers listing and reopening a draft, the delete dialog's margin, and
 * surviving a recreate. Reopening is checked through the "foldername" extra of the
 * SelectImageActivity intent and the frames placed in Utils.selectImageList.
 */
package images.tovideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.Await;
import host.Phone;
import images.tovideo.activity.DraftActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDraftsFragmentTest {

    @Test
    public void listsFoldersWithAFirstFrameAndReopensTheirFramesInSavedOrder() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "VideoMaker");
        List<String> saved = new ArrayList<>();
        // Frames are written from 12 down to 0, and inserting at the front of saved leaves it in
        // ascending order, frame_00001 to frame_00012. Frame 0 is written but not expected among
        // the reopened frames.
        for (int i = 12; i >= 0; i--) {
            // Locale.US keeps the padded digits ASCII whatever the default locale is.
            write(new File(app, String.format(Locale.US, "Trip/frame_%05d.jpg", i)));
            if (i > 0) {
                saved.add(0, String.format(Locale.US, "frame_%05d.jpg", i));
            }
        }
        // A folder without a first frame is no draft and goes; the slides' folder is passed over.
        write(new File(app, "Empty/frame_00002.jpg"));
        write(new File(app, "QyzxcTmp/frame_00001.jpg"));

        Activity drafts = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class));
        Phone.idle();
        RecyclerView list = Phone.find(drafts.getWindow().getDecorView(), RecyclerView.class);
        // Only Trip is listed: Empty is removed, and QyzxcTmp stays on disk but gets no row.
        assertEquals(1, list.getChildCount());
        assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());
        assertFalse(new File(app, "Empty").exists());
        assertTrue(new File(app, "QyzxcTmp").exists());

        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        assertEquals("Trip", Await.started(SelectImageActivity.class).getStringExtra("foldername"));
        List<String> frames = new ArrayList<>();
        for (ImageSelect image : Utils.selectImageList) {
            frames.add(new File(image.imgUri).getName());
        }
        // The list must match saved exactly, so order counts as well as which files are present.
        assertEquals(saved, frames);
        // Reopening a draft removes its folder.
        assertFalse(new File(app, "Trip").exists());
    }

    @Test
    public void theDeleteQuestionKeepsAnEightDpMarginOnANarrowScreen() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "VideoMaker/Trip/frame_00001.jpg"));
        Activity drafts = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class));
        Phone.idle();
        RecyclerView list = Phone.find(drafts.getWindow().getDecorView(), RecyclerView.class);
        list.getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
        // The margin is a fraction of the width: 8 dp of the 320 dp screen.
        assertEquals(8f / 320, ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().horizontalMargin, 0.001f);
    }

    @Test
    public void theDraftsScreenTurnedWithTheScreenStillListsAndReopensTheDraft() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "VideoMaker");
        write(new File(app, "Trip/frame_00001.jpg"));
        write(new File(app, "Trip/frame_00002.jpg"));
        ActivityController<DraftActivity> drafts = Robolectric.buildActivity(DraftActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change would, so the
        // listing must come back on the new instance.
        drafts.recreate();
        Phone.idle();
        RecyclerView list = Phone.find(drafts.get().getWindow().getDecorView(), RecyclerView.class);
        assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        assertEquals("Trip", Await.started(SelectImageActivity.class).getStringExtra("foldername"));
        // Both frames written to Trip reach the selection list.
        assertEquals(2, Utils.selectImageList.size());
    }

    /**
     * Writes a zero-byte file, creating its folders first; only the names and presence of files
     * matter to these tests.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }
}
