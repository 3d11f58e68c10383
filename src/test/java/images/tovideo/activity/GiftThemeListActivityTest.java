/*
 * Drives the theme store (GiftThemeListActivity) and the theme picker against the server that
 * StandInServer.start() runs. A download writes the theme's PNGs under VideoMaker/Themes, and a
 * thumbnail PNG already there marks its card INSTALLED. Offline, each screen shows its own toast
 * and keeps its list. The helpers poll with Await.until until the store's RecyclerView has cards,
 * read each card's tvCardDownload label, and count the LocalBroadcastManager receivers for
 * refreshadapter.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Await;
import host.Phone;
import images.tovideo.fragment.AllThemeFragment;
import images.tovideo.object.ThemeListObject;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftThemeListActivityTest {

    @Test
    public void storeDownloadsASquareThemeThatThePickerThenListsOffline() throws Exception {
        // startLauncher also starts the server and grants the permissions the launcher asks for,
        // so the download below can write into the app folder.
        Activity home = Phone.startLauncher();
        Phone.tapNavigationIcon((Toolbar) home.findViewById(R.id.maintoolbar));
        home.findViewById(R.id.llgetthemes).performClick();
        // Under Robolectric, the drawer entry's click only records the started intent; launch()
        // then runs that intent through the store's whole start-up.
        Activity store = Phone.launch(shadowOf(home).getNextStartedActivity());
        final RecyclerView list = list(store);
        // The server holds two square, two portrait and two landscape birthday themes.
        assertEquals(Arrays.asList("DOWNLOAD", "DOWNLOAD"), labels(list));

        // Tapping row 0's label starts a download. Await.until keeps polling until some label
        // reads INSTALLED, and only then is the full order checked, together with both PNG files
        // written under Themes.
        Phone.tap(list, 0, R.id.tvCardDownload);
        Await.until(() -> labels(list).contains("INSTALLED"));
        assertEquals(Arrays.asList("DOWNLOAD", "INSTALLED"), labels(list));
        assertTrue(new File(themes(), "n_thumb_birthday_cake.png").isFile());
        assertTrue(new File(themes(), "n_birthday_cake.png").isFile());

        Phone.offline();
        // The video maker's Themes button opens the picker with this intent.
        Activity picker = Phone.launch(new Intent(store, ThemeTabActivity.class));
        Phone.idle();
        assertEquals("Please connect to Internet...", ShadowToast.getTextOfLatestToast());
        List<String> urls = new ArrayList<String>();
        for (ThemeListObject theme : AllThemeFragment.themeArr) {
            urls.add(theme.themeUrl);
        }
        assertTrue(urls.contains("file://" + themes() + "/n_thumb_birthday_cake.png"));
        assertEquals(urls.size(), ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aThemeWhosePngIsInThemesIsInstalledAndTheStoreOfflineKeepsItsList() throws Exception {
        // Only the thumbnail file is created, and it is empty. That alone is enough for the second
        // card to read INSTALLED, with no download.
        StandInServer.start();
        themes().mkdirs();
        new File(themes(), "n_thumb_party_stars.png").createNewFile();
        // The same intent, with ifFromDrawer false, is launched once online and once offline, and
        // both launches must show the same labels.
        Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), GiftThemeListActivity.class)
                .putExtra("ifFromDrawer", false);
        assertEquals(Arrays.asList("DOWNLOAD", "INSTALLED"), labels(list(Phone.launch(fromMenu))));

        Phone.offline();
        Activity store = Phone.launch(fromMenu);
        // The store's toast spells it "Connect" while the picker's spells it "connect", so each
        // assertion matches the string of its own screen.
        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("DOWNLOAD", "INSTALLED"), labels(list(store)));
    }

    @Test
    public void theStoreTurnedOfflineStillListsItsThemesAndClosedLeavesNoPageListening() throws Exception {
        StandInServer.start();
        // Later checks compare against this starting count instead of a fixed number, so any
        // receivers already registered for the action do not matter.
        int before = receivers("refreshadapter");
        ActivityController<GiftThemeListActivity> store = Robolectric.buildActivity(GiftThemeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftThemeListActivity.class)).setup();
        list(store.get());
        Phone.offline();
        // The store is recreated while offline. It must still show both cards, and exactly one
        // receiver more than at the start must be listening: the destroyed instance has
        // unregistered and the new one has registered once.
        store.recreate();
        assertEquals(Arrays.asList("DOWNLOAD", "DOWNLOAD"), labels(list(store.get())));
        assertEquals(before + 1, receivers("refreshadapter"));
        // Taking the store through pause, stop and destroy must bring the count back to its
        // starting value.
        store.pause().stop().destroy();
        assertEquals(before, receivers("refreshadapter"));
    }

    /** How many receivers listen for a local broadcast. */
    public static int receivers(String action) {
        // Reads LocalBroadcastManager's private mActions map by reflection; it maps each action to
        // a list of receiver records. An action that nobody has registered has no entry, which
        // counts as 0.
        List<?> records = (List<?>) ((Map<?, ?>) ReflectionHelpers.getField(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mActions")).get(action);
        return records == null ? 0 : records.size();
    }

    /** The app folder's themes. */
    public static File themes() {
        return new File(Environment.getExternalStorageDirectory(), "VideoMaker/Themes");
    }

    /** The store's card list, once its theme list has come (from the server when online). */
    private static RecyclerView list(Activity store) {
        // Polls until the window holds a RecyclerView with at least one laid-out card. The list is
        // then looked up again, because the lambda cannot hand back its local variable.
        Await.until(() -> {
            RecyclerView list = Phone.find(store.getWindow().getDecorView(), RecyclerView.class);
            return list != null && list.getChildCount() > 0;
        });
        return Phone.find(store.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The DOWNLOAD/INSTALLED labels of the cards, top to bottom. */
    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the children that are laid out, so the result lists the visible cards
            // rather than every adapter item.
            labels.add("" + ((TextView) list.getChildAt(i).findViewById(R.id.tvCardDownload)).getText());
        }
        return labels;
    }
}
