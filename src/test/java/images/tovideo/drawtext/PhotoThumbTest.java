/*
 * Checks each image filter of PhotoThumb, from index 0 to 9. For each one it fills a 64×64 bitmap
 * with one colour, applies the filter by index and reads pixels back. Exact colours are asserted
 * where the result is fixed, and bounds where it varies by position or at random.
 */
package images.tovideo.drawtext;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The video maker's filters (PreviewFilterLayoutMenu's names, index 9 "Noisy" as PhotoThumb names it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoThumbTest {

    @Test
    public void eachFilterChangesThePixelsAsItsNameSays() {
        Bitmap red = plain(Color.rgb(200, 40, 40));
        // Original must hand back the very same bitmap object, not a copy.
        assertSame(red, new PhotoThumb(RuntimeEnvironment.getApplication(), red).ApplyEfffectToImg(0, false)); // Original
        // 88 follows luma weights, 0.299·200 + 0.587·40 + 0.114·40 ≈ 88, where a plain average
        // would give 93.
        assertEquals(Color.rgb(88, 88, 88), filtered(1, Color.rgb(200, 40, 40)).getPixel(5, 5)); // Grayscale
        assertEquals(Color.rgb(0, 29, 26), filtered(2, Color.BLACK).getPixel(5, 5)); // Aamro: tinted, lifted shadows
        assertEquals(Color.rgb(175, 175, 255), filtered(3, Color.rgb(40, 40, 255)).getPixel(5, 5)); // Solarise: darks reversed
        assertEquals("Solarise", new PhotoThumb(RuntimeEnvironment.getApplication(), red).getName(3)); // the name of each effect

        Bitmap gradient = filtered(4, Color.GRAY); // yellow at the top, blue at the bottom
        int top = gradient.getPixel(32, 0), bottom = gradient.getPixel(32, 63);
        // Top and bottom must each lean toward their own colour by more than 40 levels.
        assertTrue(Color.red(top) > Color.blue(top) + 40 && Color.blue(bottom) > Color.red(bottom) + 40);

        // Grey steps of 15 from 0 to 255 give eighteen inputs, and each must land on one of the
        // five levels.
        for (int grey = 0; grey < 256; grey += 15) { // Posterise: five levels
            int level = Color.red(filtered(5, Color.rgb(grey, grey, grey)).getPixel(5, 5));
            assertTrue(level + " from " + grey, level == 0 || level == 63 || level == 127 || level == 191 || level == 255);
        }
        // Green 200 times 1.5 is 300, clamped to 255; red 100 and blue 20 scale to 150 and 30.
        assertEquals(Color.rgb(150, 255, 30), filtered(6, Color.rgb(100, 200, 20)).getPixel(5, 5)); // Rescale: 1.5 times
        assertEquals(Color.rgb(219, 219, 219), filtered(7, Color.rgb(100, 100, 100)).getPixel(5, 5)); // Exposure: brighter

        Bitmap vignette = filtered(8, Color.GRAY); // dark corners, the middle as it was
        assertEquals(Color.red(Color.GRAY), Color.red(vignette.getPixel(32, 32)), 3);
        // The middle may drift by up to 3 levels, while a corner must fall below half the grey.
        assertTrue(Color.red(vignette.getPixel(0, 0)) < Color.red(Color.GRAY) / 2);

        Bitmap noisy = filtered(9, Color.GRAY); // up to 25 levels either way
        int changed = 0;
        for (int x = 0; x < 64; x++) {
            int red0 = Color.red(noisy.getPixel(x, 10));
            assertEquals(Color.red(Color.GRAY), red0, 25);
            // Each of the 64 pixels in row 10 must stay within 25 levels and at least one must
            // differ, so a filter that left the image unchanged would fail.
            changed += red0 != Color.red(Color.GRAY) ? 1 : 0;
        }
        assertNotEquals(0, changed);
    }

    static Bitmap plain(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static Bitmap filtered(int effect, int color) {
        // A new PhotoThumb over a freshly filled bitmap on each call means every filter starts
        // from an unfiltered image.
        return new PhotoThumb(RuntimeEnvironment.getApplication(), plain(color)).ApplyEfffectToImg(effect, false);
    }
}
