/*
 * Checks that a drafts screen rebuilt after recreate() lists a draft folder only once. An empty
 * frame file under VideoMaker/Trip makes one draft, and the activity is set up and then recreated.
 * After that, both the fragment container and its RecyclerView must hold exactly one child, whose
 * title is Trip.
 */
package images.tovideo.activity;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import host.Phone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    @Test
    public void aTurnedScreenListsTheDraftsOnce() throws Exception {
        // An empty file is enough for this test, because the assertions read only the folder's
        // name, Trip, and never the frame's content.
        File frame = new File(Environment.getExternalStorageDirectory(), "VideoMaker/Trip/frame_00001.jpg");
        frame.getParentFile().mkdirs();
        new FileOutputStream(frame).close();
        ActivityController<DraftActivity> drafts = Robolectric.buildActivity(DraftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class)).setup();
        // recreate() destroys the activity and builds it again, as a turned screen does. If the
        // old list were kept beside the new one, the container would count two children and the
        // first assertion would fail.
        drafts.recreate();
        Phone.idle();
        ViewGroup lists = (ViewGroup) drafts.get().findViewById(R.id.framefragment);
        assertEquals(1, lists.getChildCount());
        RecyclerView list = Phone.find(lists, RecyclerView.class);
        assertEquals(1, list.getChildCount());
        assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());
    }
}
