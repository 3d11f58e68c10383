/*
 * Robolectric tests of the notification theme story, NotifyThemeListActivity. It fills the static
 * themeNameArr and shows square, portrait and landscape pages, each a fragment holding a
 * RecyclerView of NotifyThemeListAdapter cards. The helpers list and names find a page through the
 * support fragment manager and read its adapter data. The first test follows a reminder through
 * the theme list, album list, photo grid and board to the video maker and checks Utils.themeName.
 * The others check how names are split by their first letter, that a theme already in themes() is
 * used without downloading it, and how the story behaves when recreated offline.
 */
package images.tovideo.theme.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Await;
import host.Gallery;
import host.Phone;
import images.tovideo.activity.AlbumListActivity;
import images.tovideo.activity.NotificationIdeasActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.utils.Utils;
import standin.StandInServer;

import static images.tovideo.activity.GiftThemeListActivityTest.receivers;
import static images.tovideo.activity.GiftThemeListActivityTest.themes;
import static images.tovideo.activity.StoryBoardTest.openAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NotifyThemeListActivityTest {

    @Test
    public void birthdayStoryTakesTheChosenThemeToTheVideoMaker() throws Exception {
        Activity home = Phone.startLauncher();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Three 640x480 photos in red, green and blue go into the MediaStore in the Pictures/Party
        // folder, each with its own date value.
        for (int i = 0; i < 3; i++) {
            Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.photo(new File(dir, i + ".jpg"),
                    colors[i], Color.WHITE, 640, 480), "Pictures/Party", 1700000000L + i);
        }
        // The "fbmovie" reminder opens the story without extras: its own birthday message.
        Activity reminder = Phone.launch(new Intent(home, NotificationIdeasActivity.class).putExtra("msg", "fbmovie"));
        AppCompatActivity story = (AppCompatActivity) Phone.launch(Await.started(NotifyThemeListActivity.class));
        // Both conditions are needed: the names must be loaded and the square page must have bound
        // a card, because list gives null until it has children.
        Await.until(() -> NotifyThemeListActivity.themeNameArr.size() > 0 && list(story, SquareNotifyFragment.class) != null);
        // One theme, birthday_balloons, appears on each page under that page's letter: n_ for
        // square, p_ for portrait.
        assertEquals(Arrays.asList("n_thumb_birthday_balloons"), names(story, SquareNotifyFragment.class));
        assertEquals(Arrays.asList("p_thumb_birthday_balloons"), names(story, PortraitNotifyFragment.class));

        View card = list(story, SquareNotifyFragment.class).getChildAt(0);
        // Pressing the card's button hides its llBtnCard; only after waiting for that is the card
        // image clicked to choose the theme.
        card.findViewById(R.id.ivBtnCard).performClick();
        Await.until(() -> card.findViewById(R.id.llBtnCard).getVisibility() != View.VISIBLE);
        card.findViewById(R.id.ivCard).performClick();
        story.findViewById(R.id.ivBtnNext).performClick();
        Intent albumsIntent = Await.started(AlbumListActivity.class);
        assertEquals(11, albumsIntent.getIntExtra("instaidx", 0));

        // Album row 2 is the one whose grid shows the three photos added above, which the wait for
        // three children confirms.
        Activity photos = openAlbum(Phone.launch(albumsIntent), 2);
        RecyclerView grid = Phone.find(photos.getWindow().getDecorView(), RecyclerView.class);
        Await.until(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Selects all three photos in grid order.
            Phone.tap(grid, i, R.id.ivSelection);
        }
        photos.findViewById(R.id.ivBtnNext).performClick();
        Activity board = Phone.launch(Await.started(SelectImageActivity.class));
        board.findViewById(R.id.ivBtnNext).performClick();
        Activity maker = Phone.launch(Await.started(VideoMakerActivity.class));
        // Lets the video maker finish its setup before its theme and image are checked.
        Phone.idle();

        // The chosen thumbnail n_thumb_birthday_balloons maps to n_birthday_balloons.png in
        // themes(): the _thumb part is dropped.
        assertEquals("file://" + themes() + "/n_birthday_balloons.png", Utils.themeName);
        ImageView theme = (ImageView) maker.findViewById(R.id.iv_slide_theme);
        // The slide theme view must hold a decoded bitmap, not just a path.
        assertNotNull(((BitmapDrawable) theme.getDrawable()).getBitmap());
    }

    @Test
    public void namesGoToTheTabOfTheirFirstLetterAndAThemeInThemesIsChosenWithoutDownload() throws Exception {
        StandInServer.start();
        themes().mkdirs();
        // Only an empty portrait thumbnail file is created; its name alone must make the portrait
        // card count as present.
        new File(themes(), "p_thumb_valentine_hearts.png").createNewFile();
        // The story as the story board's "start again" reopens it, with the kept message.
        AppCompatActivity story = (AppCompatActivity) Phone.launch(new Intent(RuntimeEnvironment.getApplication(),
                NotifyThemeListActivity.class).putExtra("message", "Create  story with valentine themes"));
        Await.until(() -> NotifyThemeListActivity.themeNameArr.size() > 0 && list(story, SquareNotifyFragment.class) != null);
        assertEquals(Arrays.asList("n_thumb_valentine_hearts"), names(story, SquareNotifyFragment.class));
        // The third tab shows the landscape page and the second the portrait page; each is checked
        // after idle so the tab switch has built it.
        story.findViewById(R.id.tvTabThird).performClick();
        Phone.idle();
        assertEquals(Arrays.asList("l_thumb_valentine_hearts"), names(story, LandscapeNotifyFragment.class));
        story.findViewById(R.id.tvTabSecond).performClick();
        Phone.idle();
        assertEquals(Arrays.asList("p_thumb_valentine_hearts"), names(story, PortraitNotifyFragment.class));

        RecyclerView portrait = list(story, PortraitNotifyFragment.class);
        // isDownload is false because the portrait thumbnail is already in themes().
        assertFalse(((NotifyThemeListAdapter) portrait.getAdapter()).data.get(0).isDownload);
        Phone.tap(portrait, 0, R.id.ivCard);
        assertEquals(View.VISIBLE, story.findViewById(R.id.ivBtnNext).getVisibility());
        // Choosing the card shows Next and points Utils.themeName at the full-size file name,
        // without _thumb, in themes().
        assertEquals("file://" + themes() + "/p_valentine_hearts.png", Utils.themeName);
    }

    @Test
    public void theStoryTurnedOfflineStillListsItsThemesAndEachPageListensOnce() throws Exception {
        StandInServer.start();
        // The number of receivers for nrefreshadapter before the story opens, the baseline for the
        // check at the end.
        int before = receivers("nrefreshadapter");
        ActivityController<NotifyThemeListActivity> story = Robolectric.buildActivity(NotifyThemeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotifyThemeListActivity.class)).setup();
        Await.until(() -> list(story.get(), SquareNotifyFragment.class) != null);
        Phone.offline();
        // Recreating while offline must still list the birthday theme on the square page.
        story.recreate();
        Await.until(() -> list(story.get(), SquareNotifyFragment.class) != null);
        assertEquals(Arrays.asList("n_thumb_birthday_balloons"), names(story.get(), SquareNotifyFragment.class));
        // Each change of tab builds the pages anew.
        story.get().findViewById(R.id.tvTabSecond).performClick();
        Phone.idle();
        // One receiver above the baseline, after a recreate and a tab change, means the rebuilt
        // pages leave a single registered listener rather than one per build.
        assertEquals(before + 1, receivers("nrefreshadapter"));
    }

    /** The card list of the story's page of that type, or null while it has none. */
    static RecyclerView list(AppCompatActivity story, Class<? extends Fragment> page) {
        // Stops at the first fragment of that type that has a view; if its list has no cards yet,
        // null is returned even when another such fragment exists.
        for (Fragment fragment : story.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = Phone.find(fragment.getView(), RecyclerView.class);
                return list.getChildCount() > 0 ? list : null;
            }
        }
        return null;
    }

    /** The theme names that the story's page of that type lists. */
    static List<String> names(AppCompatActivity story, Class<? extends Fragment> page) {
        List<String> names = new ArrayList<String>();
        RecyclerView list = list(story, page);
        if (list != null) {
            // Reads the adapter's data rather than its child views, so cards not laid out yet are
            // still named; a page with no cards yields an empty list.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                names.add(((NotifyThemeListAdapter) list.getAdapter()).data.get(i).themeName);
            }
        }
        return names;
    }
}
