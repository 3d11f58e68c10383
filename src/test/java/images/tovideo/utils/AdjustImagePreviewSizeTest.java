/*
 * Robolectric tests that AdjustImagePreviewSize.initParameters, given the action bar height in
 * pixels, stores canvas sizes in PreferenceManager that are even and fit the screen below the bar
 * and the controls in every image mode, both on a 360x640dp screen and on a shorter 320x480dp one.
 */
package images.tovideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdjustImagePreviewSizeTest {

    // The sizes SelectImageActivity.CreateImage lays its canvas out with, per image mode.
    private int[] canvasSize() {
        String mode = PreferenceManager.getImageMode();
        if (mode.equals("portrait"))
            return new int[]{PreferenceManager.getPortraitWidth(), PreferenceManager.getPortraitHeight()};
        // Landscape swaps the portrait width and height; any other mode is a square of the square
        // width.
        if (mode.equals("landscape"))
            return new int[]{PreferenceManager.getPortraitHeight(), PreferenceManager.getPortraitWidth()};
        return new int[]{PreferenceManager.getSquareWidth(), PreferenceManager.getSquareWidth()};
    }

    @Test
    public void previewSizesFitTheScreenBelowTheBarInEveryMode() {
        // Square is the mode before any is set.
        assertEquals("square", PreferenceManager.getImageMode());
        int actionBar = Utils.dpToPx(56);
        AdjustImagePreviewSize.initParameters(actionBar);

        // The height left for the canvas: the screen minus the bar and the controls.
        int room = Utils.getScreenHeight() - actionBar - Utils.dpToPx(AdjustImagePreviewSize.CONTROLS_DP);
        for (String mode : new String[]{"square", "portrait", "landscape"}) {
            PreferenceManager.setImageMode(mode);
            int[] size = canvasSize();
            assertTrue(mode, size[0] > 0 && size[0] <= Utils.getScreenWidth() && size[1] <= room);
            // libx264 with yuv420p takes even sizes only.
            assertTrue(mode, size[0] % 2 == 0 && size[1] % 2 == 0);
        }
        // On this tall screen the square takes the full screen width.
        assertEquals(Utils.getScreenWidth(), PreferenceManager.getSquareWidth());
        assertTrue(PreferenceManager.getPortraitWidth() < PreferenceManager.getPortraitHeight());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-hdpi")
    public void aShortScreenOrAnUnknownBarShrinksTheSquareToTheHeight() {
        // A bar of -1 still leaves room for a 56dp bar and the controls below the square, which
        // then falls short of the screen width.
        AdjustImagePreviewSize.initParameters(-1);
        int square = PreferenceManager.getSquareWidth();
        assertTrue(square > 0 && square < Utils.getScreenWidth());
        assertTrue(square <= Utils.getScreenHeight() - Utils.dpToPx(56 + AdjustImagePreviewSize.CONTROLS_DP));
    }
}
