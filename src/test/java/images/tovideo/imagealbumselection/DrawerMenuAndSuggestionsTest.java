/*
 * Covers the home screen's navigation drawer, its toolbar menu and the Apps Suggestion screen,
 * plus the portrait setting and how drafts are rendered. App suggestions arrive after the screen
 * starts, so the tests wait until a label appears before tapping it. A suggested app that is
 * already installed is left out of both lists. Store links use the market scheme, or the web store
 * page when no store app is present. The next helper pops started intents one at a time, so each
 * tap is checked against the intent it started, in order.
 */
package images.tovideo.imagealbumselection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.animoto.android.views.DraggableGridView;
import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Await;
import host.Gallery;
import host.Phone;
import images.tovide.drawerview.GlobalMenuView;
import images.tovideo.activity.DraftActivity;
import images.tovideo.activity.GiftAppsListActivity;
import images.tovideo.activity.GiftThemeListActivity;
import images.tovideo.activity.IdeasSelectionActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.activity.SettingsActivity;
import images.tovideo.utils.PreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerMenuAndSuggestionsTest {

    @Test
    public void drawerMenuAndAppsScreenOpenWhatTheyName() throws Exception {
        // One of the stand-in server's two suggested apps is installed on the phone.
        PackageInfo installed = new PackageInfo();
        // Marks one suggested app as installed, so the drawer must not list it.
        installed.packageName = "com.example.collagemaker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Activity home = Phone.startLauncher();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.maintoolbar);
        Phone.tapNavigationIcon(toolbar);
        GlobalMenuView menu = Phone.find(home.getWindow().getDecorView(), GlobalMenuView.class);
        // The menu's suggestion rows are filled in later, so the test waits for the label before
        // reading or tapping.
        Await.until(() -> texts(menu).contains("Music Editor"));
        assertFalse(texts(menu).contains("Collage Maker"));
        tapLabel(menu, "Music Editor");
        // A store app is present by default, so the link uses the market scheme.
        assertEquals("market://details?id=com.example.musiceditor", next(home).getDataString());

        // After the rate-us tap and a frame, the drawer is no longer open.
        home.findViewById(R.id.llrateus).performClick();
        assertEquals("market://details?id=com.veltefen.maker", next(home).getDataString());
        Phone.frames(toolbar.getRootView());
        assertFalse(Phone.find(home.getWindow().getDecorView(), DrawerLayout.class).isDrawerOpen(Gravity.START));
        home.findViewById(R.id.lldraft).performClick();
        assertEquals(DraftActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.llgetthemes).performClick();
        Intent themes = next(home);
        assertEquals(GiftThemeListActivity.class.getName(), themes.getComponent().getClassName());
        // The default false means the extra must be present and true when the themes screen is
        // opened from the drawer.
        assertTrue(themes.getBooleanExtra("ifFromDrawer", false));
        home.findViewById(R.id.llmorebydeveloper).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", next(home).getDataString());
        home.findViewById(R.id.lltellafriend).performClick();
        assertSharesApp(next(home));

        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), next(home).getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_tellasfriend, 0);
        assertSharesApp(next(home));
        toolbar.getMenu().performIdentifierAction(R.id.action_followusfb, 0);
        assertTrue(next(home).getDataString().startsWith("https://www.facebook.com/"));
        toolbar.getMenu().performIdentifierAction(R.id.action_followustwitter, 0);
        assertTrue(next(home).getDataString().startsWith("https://twitter.com/"));
        toolbar.getMenu().performIdentifierAction(R.id.action_morebydev, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", next(home).getDataString());
        toolbar.getMenu().performIdentifierAction(R.id.action_gifttheme, 0);
        themes = next(home);
        assertEquals(GiftThemeListActivity.class.getName(), themes.getComponent().getClassName());
        // The default true means that from the toolbar menu the extra must be present and
        // explicitly false.
        assertFalse(themes.getBooleanExtra("ifFromDrawer", true));
        toolbar.getMenu().performIdentifierAction(R.id.action_ideas, 0);
        assertEquals(IdeasSelectionActivity.class.getName(), next(home).getComponent().getClassName());

        // The home toolbar's Apps button opens the Apps Suggestion screen, which lists the same app.
        home.findViewById(R.id.ivBtnGiftMore).performClick();
        Activity apps = Phone.launch(next(home));
        assertTrue(apps instanceof GiftAppsListActivity);
        Await.until(() -> texts(apps.findViewById(R.id.recyclerView)).contains("Music Editor"));
        // One row only: the installed app is left out here too.
        assertEquals(1, ((ViewGroup) apps.findViewById(R.id.recyclerView)).getChildCount());
        tapLabel(apps.findViewById(R.id.recyclerView), "Music Editor");
        assertEquals("market://details?id=com.example.musiceditor", next(apps).getDataString());
    }

    @Test
    public void portraitChosenInSettingsIsKeptAndTheStoryBoardRendersPortraitFrames() throws Exception {
        // A draft left from an earlier session: one square frame.
        Gallery.photo(new File(Environment.getExternalStorageDirectory(), "VideoMaker/Trip/frame_00001.jpg"),
                Color.BLUE, Color.YELLOW, 400, 400);
        Activity home = Phone.startLauncher();
        ((Toolbar) home.findViewById(R.id.maintoolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Activity settings = Phone.launch(next(home));
        // The settings screen is finished and opened again, so a checked portrait button proves
        // the choice was stored, not just shown.
        settings.findViewById(R.id.rbPortrait).performClick();
        settings.finish();
        settings = Phone.launch(new Intent(home, SettingsActivity.class));
        assertTrue(((RadioButton) settings.findViewById(R.id.rbPortrait)).isChecked());

        home.findViewById(R.id.lldraft).performClick();
        Activity drafts = Phone.launch(next(home));
        // Lets the drafts screen finish loading before its thumbnail is tapped.
        Phone.idle();
        drafts.findViewById(R.id.ivVideoThumb).performClick();
        // The draft opens the story board only after background work, so the test waits for the
        // started intent.
        Await.until(() -> shadowOf(drafts).peekNextStartedActivity() != null);
        Activity board = Phone.launch(next(drafts));
        assertTrue(board instanceof SelectImageActivity);
        DraggableGridView grid = (DraggableGridView) board.findViewById(R.id.dragView);
        Await.until(() -> grid.getChildCount() == 1);
        // The frame bitmap takes the portrait size from PreferenceManager, not the square size of
        // the source, so it is taller than wide.
        Bitmap frame = ((BitmapDrawable) grid.getChildAt(0).getBackground()).getBitmap();
        assertEquals(PreferenceManager.getPortraitWidth(), frame.getWidth());
        assertEquals(PreferenceManager.getPortraitHeight(), frame.getHeight());
        assertTrue(frame.getWidth() < frame.getHeight());
    }

    @Test
    public void offlineTheDrawerSuggestsNothingAndTheAppsScreenSaysSo() throws Exception {
        // Goes offline before the launcher starts, so the drawer's load finds no network.
        Phone.offline();
        Activity home = Phone.startLauncher();
        GlobalMenuView menu = Phone.find(home.getWindow().getDecorView(), GlobalMenuView.class);
        // The adapter count includes header views, so equal counts mean no suggestion rows were
        // added.
        assertEquals(menu.getHeaderViewsCount(), menu.getAdapter().getCount());
        home.findViewById(R.id.ivBtnGiftMore).performClick();
        Activity apps = Phone.launch(next(home));
        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) apps.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void withNoStoreAppTheSuggestedAppsAndRateUsOpenTheirWebStorePages() throws Exception {
        Activity home = Phone.startLauncher();
        // Removes the store app after start-up. Links then fall back to the https store pages
        // instead of the market scheme.
        Phone.noStoreApp();
        Phone.tapNavigationIcon((Toolbar) home.findViewById(R.id.maintoolbar));
        GlobalMenuView menu = Phone.find(home.getWindow().getDecorView(), GlobalMenuView.class);
        Await.until(() -> texts(menu).contains("Music Editor"));
        tapLabel(menu, "Music Editor");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.musiceditor", next(home).getDataString());
        home.findViewById(R.id.llrateus).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.veltefen.maker", next(home).getDataString());

        home.findViewById(R.id.ivBtnGiftMore).performClick();
        Activity apps = Phone.launch(next(home));
        Await.until(() -> texts(apps.findViewById(R.id.recyclerView)).contains("Music Editor"));
        tapLabel(apps.findViewById(R.id.recyclerView), "Music Editor");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.musiceditor", next(apps).getDataString());
    }

    /**
     * Pops the next started intent and fails if there is none. Each call consumes one intent, so
     * calls must match the taps in order.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The chooser wraps an ACTION_SEND intent. Only the end of its text is checked, so the link
     * must end with the app's own store details query.
     */
    private static void assertSharesApp(Intent chooser) {
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.veltefen.maker"));
    }

    /**
     * Scans only the list's direct children and clicks the llGroup of the first row holding a text
     * equal to label. Rows not yet laid out are not found, which ends in an AssertionError.
     */
    private static void tapLabel(View list, String label) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (texts(row).contains(label)) {
                row.findViewById(R.id.llGroup).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Collects texts depth first. TextView subclasses count as text, and any other leaf view adds
     * nothing, so a view with no text gives an empty list.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
