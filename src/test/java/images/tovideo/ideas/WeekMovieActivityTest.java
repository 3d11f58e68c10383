/*
 * Tests the weekly movie screen, which lists photos added to the media store within the last seven
 * days. photoAdded writes an image under external storage and registers it with a date-added value
 * a given number of seconds in the past. The tests cover reaching the screen from the ideas menu
 * and passing a selection on with Next. They also cover cells that reappear after scrolling, and
 * the seven-day and file-still-exists filter.
 */
package images.tovideo.ideas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Gallery;
import host.Phone;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeekMovieActivityTest {

    /**
     * One day in seconds, because photoAdded counts date-added in seconds, not milliseconds.
     */
    static final long DAY = 86400;

    static Uri photoAdded(String name, int color, long secondsAgo) throws Exception {
        File file = Gallery.photo(new File(Environment.getExternalStorageDirectory(), "tmp/" + name), color, 0xffffffff, 64, 48);
        // The date-added value is the current time in seconds minus secondsAgo. For example, 2 *
        // DAY places the photo two days back.
        return Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "DCIM/Camera", System.currentTimeMillis() / 1000 - secondsAgo);
    }

    @Test
    public void weekendMovieFromTheMenuShowsThePhotoAddedTwoDaysAgoNotTenAndNextOpensTheStoryBoardWithIt() throws Exception {
        // Two days back is inside the week and ten days back is outside it, so the grid shows a
        // single cell.
        Uri recent = photoAdded("recent.jpg", 0xffff0000, 2 * DAY);
        photoAdded("older.jpg", 0xff0000ff, 10 * DAY);
        Activity home = Phone.startLauncher();
        ((Toolbar) home.findViewById(R.id.maintoolbar)).getMenu().performIdentifierAction(R.id.action_ideas, 0);
        Activity ideas = Phone.launch(shadowOf(home).getNextStartedActivity());
        ideas.findViewById(R.id.vWeekMovie).performClick();
        Activity week = Phone.launch(shadowOf(ideas).getNextStartedActivity());
        Phone.frames(week.getWindow().getDecorView());
        RecyclerView grid = (RecyclerView) week.findViewById(R.id.rvAlbumList);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The cell has to be selected before Next, or there would be nothing to hand to the story
        // board.
        Phone.tap(grid, 0, R.id.ivSelection);
        Phone.frames(week.getWindow().getDecorView());
        week.findViewById(R.id.ivBtnNext).performClick();
        Intent board = shadowOf(week).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(1, Utils.selectImageList.size());
        assertEquals(recent.toString(), Utils.selectImageList.get(0).imgUri);
    }

    @Test
    public void cellsShownOnceShowAtOnceWhenTheGridScrollsBackToThem() throws Exception {
        for (int i = 0; i < 24; i++) {
            // Twenty-four photos a day plus i seconds old, all inside the week, each with a
            // distinct time. There are enough to make the grid scroll.
            photoAdded("p" + i + ".jpg", 0xffff0000, DAY + i);
        }
        Activity week = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), WeekMovieActivity.class));
        RecyclerView grid = (RecyclerView) week.findViewById(R.id.rvAlbumList);
        Phone.frames(week.getWindow().getDecorView());
        // Scrolls to the last row, back to the first, then to the last again. On the second visit
        // every cell must already be at full scale, with exactly 1 and no tolerance.
        Phone.row(grid, 23);
        Phone.frames(week.getWindow().getDecorView());
        Phone.row(grid, 0);
        Phone.frames(week.getWindow().getDecorView());
        Phone.row(grid, 23);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(1f, grid.getChildAt(i).findViewById(R.id.flGridCell).getScaleX(), 0f);
        }
    }

    @Test
    public void onlyPhotosAddedWithinSevenDaysWhoseFilesAreStillThereAreListed() throws Exception {
        // The first photo is one hour inside the seven-day limit and the second is one hour past
        // it. The third is recent, but its file is removed, so only the first photo may be listed.
        Uri inside = photoAdded("inside.jpg", 0xffff0000, 7 * DAY - 3600);
        photoAdded("outside.jpg", 0xff0000ff, 7 * DAY + 3600);
        Gallery.fileOf(photoAdded("deleted.jpg", 0xff00ff00, DAY)).delete();
        Phone.launch(new Intent(RuntimeEnvironment.getApplication(), WeekMovieActivity.class));
        // The screen stores what it found in Utils.imageUri, and its first entry holds the listed
        // photos.
        assertEquals(1, Utils.imageUri.get(0).imgUri.size());
        assertEquals(inside, Utils.imageUri.get(0).imgUri.get(0).imgUri);
    }
}
