/*
 * Checks every FinalMaskBitmap effect's transition mask across the frames, measuring how much of
 * each mask is opaque at each frame.
 */
package images.tovideo.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalMaskBitmapTest {

    // Share of the frame where the next picture shows (mask alpha), 0..1.
    private static double coverage(Bitmap mask) {
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        long sum = 0;
        for (int p : pixels)
            sum += p >>> 24;
        // The unsigned shift keeps alpha in 0..255 even when the pixel int is negative; a
        // two-pixel mask with alphas 255 and 0 gives 0.5.
        return sum / (255.0 * pixels.length);
    }

    @Test
    public void everyMaskGrowsFromNothingAtTheFirstFrameToTheWholeFrameAtTheLast() {
        int w = 64, h = 48, last = FinalMaskBitmap.TOTAL_FRAME - 1;
        for (FinalMaskBitmap.EFFECT effect : FinalMaskBitmap.EFFECT.values()) {
            Bitmap first = effect.getMask(w, h, 0);
            assertEquals(effect + " size", w, first.getWidth());
            assertEquals(effect + " size", h, first.getHeight());
            assertEquals(effect + " at frame 0", 0.0, coverage(first), 0.0);
            double before = 0;
            for (int k = 1; k < last; k++) {
                double now = coverage(effect.getMask(w, h, k));
                // Coverage may dip by up to 0.002 between frames but otherwise must not fall.
                assertTrue(effect + " shrinks at frame " + k, now >= before - 0.002);
                if (k == last / 2)
                    assertTrue(effect + " halfway", now > 0.05 && now < 0.95);
                before = now;
            }
            // The first and last frames must be exact, with no tolerance.
            assertEquals(effect + " at the last frame", 1.0, coverage(effect.getMask(w, h, last)), 0.0);
        }
    }
}
