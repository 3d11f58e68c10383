/*
 * Checks how the ideas screen opens other apps. An installed app with a launcher activity is
 * started directly, and an app that is not installed gets its store page through a market: link.
 * When nothing handles market:, an https page opens in a browser, and offline the tap starts
 * nothing and only shows a toast. Each case first registers, in Robolectric's package manager, the
 * activities and intent filters it needs.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdeasSelectionActivityTest {

    @Test
    public void loveAndAnniversaryMovieOpenTheInstalledSiblingAppElseItsStorePageAndOnlyOnline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A MAIN/LAUNCHER filter registered for this component makes its package look installed
        // and launchable. Nothing is registered for the love app's package, so that app counts as
        // absent and gets the market: link.
        ComponentName anniversary = new ComponentName("com.anniversaryvideo.maker", "com.anniversaryvideo.maker.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(anniversary);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(anniversary, launcher);
        Activity ideas = Phone.launch(new Intent(app, IdeasSelectionActivity.class));

        ideas.findViewById(R.id.vAnniversaryMovie).performClick();
        assertEquals(anniversary, shadowOf(ideas).getNextStartedActivity().getComponent());
        ideas.findViewById(R.id.vLoveMovie).performClick();
        assertEquals(Uri.parse("market://details?id=com.lovevideo.maker"), shadowOf(ideas).getNextStartedActivity().getData());

        // Offline, the same tap must start no activity at all, not even the store link, and only
        // show the toast.
        Phone.offline();
        ideas.findViewById(R.id.vLoveMovie).performClick();
        assertNull(shadowOf(ideas).getNextStartedActivity());
        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoStoreAppTheSiblingAppsWebStorePageOpens() throws Exception {
        // noStoreApp() turns on checkActivities, under which an intent that no registered activity
        // resolves is not started. Only an https browser is registered, so the market: link cannot
        // open and the web page is started instead.
        Phone.noStoreApp();
        Activity ideas = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), IdeasSelectionActivity.class));

        ideas.findViewById(R.id.vLoveMovie).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.lovevideo.maker"), shadowOf(ideas).getNextStartedActivity().getData());
    }
}
