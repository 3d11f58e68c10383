/*
 * Produces effect-filtered versions of one source bitmap and picks the effect by index. The
 * constructor caches the source width and height, and every effect method uses them as the
 * pixel-array and canvas size. Pixel effects read an ARGB copy through AndroidUtils, run a JH Labs
 * filter and rebuild a bitmap. Drawing effects paint gradients directly onto the mutable copy.
 * getName gives a label for each of the same indexes.
 */
package images.tovideo.drawtext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.jabistudio.androidjhlabs.filter.Curve;
import com.jabistudio.androidjhlabs.filter.CurvesFilter;
import com.jabistudio.androidjhlabs.filter.ExposureFilter;
import com.jabistudio.androidjhlabs.filter.GrayscaleFilter;
import com.jabistudio.androidjhlabs.filter.NoiseFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.RescaleFilter;
import com.jabistudio.androidjhlabs.filter.SolarizeFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class PhotoThumb {
  Bitmap bmpOriginal = null;
  int width, height;
  Context context;

  /**
   * Width and height are read only once, here. A null bitmap fails at getWidth, and every later
   * effect assumes the bitmap it draws on has these same dimensions.
   */
  public PhotoThumb(Context cntx, Bitmap bmp) {
    context = cntx;
    bmpOriginal = bmp;
    width = bmpOriginal.getWidth();
    height = bmpOriginal.getHeight();
  }

  public String getName(int pos) {
    String arr[] =
          {"Original", "Grayscale", "Aamro", "Solarise", "Gradient", "Posterise", "Rescale", "Exposure",
                "Vignette", "Noisy"};
    // One name per effect of ApplyEfffectToImg: only indexes 0 to 9 exist; any other pos throws
    // ArrayIndexOutOfBoundsException.
    return arr[pos];
  }

  /**
   * Each call makes a new mutable ARGB_8888 copy, so effects 1 to 9 leave the source untouched.
   * Index 0 returns the source object itself. An index outside 0 to 9 matches no case and returns
   * the unfiltered copy.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB) public Bitmap ApplyEfffectToImg(int pos, boolean isPreviewImg) {
    Bitmap bmpNew = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
    int pixels[] = new int[width * height];
    switch (pos) {
      case 0:
        bmpNew = bmpOriginal;
        break;

      case 1:
        GrayscaleFilter gf = new GrayscaleFilter();
        // The filtered ints are rebuilt with createBitmap(int[], ...), which yields an immutable
        // bitmap, unlike the mutable copy that effects 4 and 8 return.
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = gf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;

      case 2:
        CurvesFilter cf = getLevelsFilter();
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = cf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;
      case 3:
        SolarizeFilter sf = new SolarizeFilter();
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = sf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;

      case 4:
        bmpNew = setPopArtGradient(bmpNew);
        break;

      case 5:
        PosterizeFilter pf = new PosterizeFilter();
        // Five levels per channel reduces each channel to five tones.
        pf.setNumLevels(5);
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = pf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;

      case 6:
        RescaleFilter rf = new RescaleFilter();
        // getValue(150) gives 1.5, so the rescale factor is one and a half.
        rf.setScale(getValue(150));
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = rf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;

      case 7:
        ExposureFilter exf = new ExposureFilter();
        exf.setExposure(5f);
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = exf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;
      case 8:
        bmpNew = vignette(bmpNew);
        break;
      case 9:
        NoiseFilter nf = new NoiseFilter();
        pixels = AndroidUtils.bitmapToIntArray(bmpNew);
        pixels = nf.filter(pixels, width, height);
        bmpNew = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        break;
    }
    return bmpNew;
  }

  public Bitmap vignette(Bitmap image) {

    int canvasWidth = width;
    int canvasHeight = height;
    // This value is passed as the gradient radius, so width 600 gives 500. The centre below uses
    // integer division, so width 601 gives x = 300.
    float DIAMETER = (float) (canvasWidth / 1.2);

    float x = ((width / 2));
    float y = (height / 2);

    // Colour 0 is fully transparent black, so the gradient leaves the centre clear and darkens
    // toward black at the radius. CLAMP keeps the area beyond the radius pure black.
    int startColor = 0;
    int endColor = Color.BLACK;

    RadialGradient gradient =
          new RadialGradient(x, y, DIAMETER, startColor, endColor, android.graphics.Shader.TileMode.CLAMP);

    Canvas canvas = new Canvas(image);
    canvas.drawARGB(1, 0, 0, 0);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setShader(gradient);

    Rect rect = new Rect(0, 0, width, height);
    // The gradient is painted straight onto the passed bitmap, so the caller's bitmap is changed
    // in place and then returned.
    canvas.drawRect(new RectF(rect), paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(image, rect, rect, paint);

    return image;
  }

  /**
   * Darkens four edge strips, each a fifth of the width or height, with black-to-transparent
   * gradients drawn onto bH in place. The left gradient ends at wI/2, so with width 500 it fades
   * over 50 pixels. The rest of that 100-pixel strip gets the clamped transparent colour.
   */
  public Bitmap shaderVigentee(Bitmap bH) {
    Canvas cS = new Canvas(bH);

    int wI = width / 5;
    int hI = height / 5;

    LinearGradient leftShader =
          new LinearGradient(0, height / 2, wI / 2, height / 2, Color.BLACK, Color.TRANSPARENT,
                Shader.TileMode.CLAMP);

    LinearGradient topShader =
          new LinearGradient(width / 2, 0, width / 2, hI, Color.BLACK, Color.TRANSPARENT,
                Shader.TileMode.CLAMP);

    LinearGradient rightShader =
          new LinearGradient(width, height / 2, width - wI, height / 2, Color.BLACK,
                Color.TRANSPARENT, Shader.TileMode.CLAMP);

    LinearGradient bottomShader =
          new LinearGradient(width / 2, height, width / 2, height - hI, Color.BLACK,
                Color.TRANSPARENT, Shader.TileMode.CLAMP);

    Paint paint = new Paint();

    paint.setShader(leftShader);
    paint.setAntiAlias(true);
    paint.setDither(true);
    // The paint is reused for all four strips, so this alpha of 125 (about 49 percent) applies to
    // each shader.
    paint.setAlpha(125);
    Rect rect = new Rect(0, 0, wI, height);
    cS.drawRect(new RectF(rect), paint);

    paint.setShader(topShader);
    Rect rect1 = new Rect(0, 0, width, hI);
    cS.drawRect(new RectF(rect1), paint);

    paint.setShader(rightShader);
    Rect rect2 = new Rect(width, 0, width - wI, height);
    cS.drawRect(new RectF(rect2), paint);

    paint.setShader(bottomShader);
    Rect rect3 = new Rect(0, height - hI, width, height);
    cS.drawRect(new RectF(rect3), paint);

    return bH;
  }

  /**
   * Overlays a top-to-bottom five-colour gradient on bH in place. The stops start at 0.2, so the
   * top fifth is solid in the first colour. Alpha 110 makes the overlay about 43 percent opaque.
   */
  public Bitmap setPopArtGradient(Bitmap bH) {
    int[] colorsShader =
          { Color.parseColor("#FFD900"), Color.parseColor("#FF5300"), Color.parseColor("#FF0D00"),
                Color.parseColor("#AD009F"), Color.parseColor("#1924B1") };
    float[] posShader = new float[] { 0.2f, 0.4f, 0.6f, 0.8f, 1.0f };

    Canvas canvas = new Canvas(bH);
    LinearGradient lg =
          new LinearGradient(0, 0, 0, canvas.getHeight(), colorsShader, posShader, Shader.TileMode.CLAMP);

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);

    paint.setAlpha(110);

    paint.setShader(lg);

    // Draw rectangle on whole area of canvas.
    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

    return bH;
  }

  /**
   * Builds a CurvesFilter from three 13-point curves given in 0 to 255 units and scales them to 0
   * to 1. The blue and green curves start at outputs 26 and 29, which lifts shadows in those
   * channels. Red maps 0 to 0 and 255 to 255.
   */
  private CurvesFilter getLevelsFilter() {
    CurvesFilter cf = new CurvesFilter();
    Curve blue = new Curve();
    blue.y = new float[] { 26.0f, 43.0f, 64.0f, 114.0f, 148.0f, 177.0f, 193.0f, 202.0f, 208.0f, 218.0f, 229.0f, 241.0f, 251.0f };
    blue.x = new float[] { 0.0f, 15.0f, 32.0f, 65.0f, 83.0f, 109.0f, 127.0f, 146.0f, 170.0f, 195.0f, 215.0f, 234.0f, 255.0f };

    // Normalize the 0-255 control points to the 0-1 range
    for (int i = 0; i < blue.x.length; i++) {
      // (v*100/255)/100 equals v/255, so 255 becomes 1.0 and 127 becomes about 0.498.
      blue.x[i] = ((blue.x[i] * 100.0f) / 255.0f) / 100.0f;
      blue.y[i] = ((blue.y[i] * 100.0f) / 255.0f) / 100.0f;
    }
    Curve red = new Curve();
    red.y = new float[] { 0.0f, 32.0f, 72.0f, 123.0f, 147.0f, 188.0f, 205.0f, 210.0f, 222.0f, 224.0f, 235.0f, 246.0f, 255.0f };
    red.x = new float[] { 0.0f, 26.0f, 49.0f, 72.0f, 89.0f, 115.0f, 147.0f, 160.0f, 177.0f, 189.0f, 215.0f, 234.0f, 255.0f };
    for (int i = 0; i < red.x.length; i++) {
      red.x[i] = ((red.x[i] * 100.0f) / 255.0f) / 100.0f;
      red.y[i] = ((red.y[i] * 100.0f) / 255.0f) / 100.0f;
    }
    Curve green = new Curve();
    green.y = new float[] { 29.0f, 72.0f, 124.0f, 147.0f, 162.0f, 175.0f, 184.0f, 189.0f, 195.0f, 203.0f, 216.0f, 237.0f, 247.0f };
    green.x = new float[] { 1.0f, 30.0f, 57.0f, 74.0f, 87.0f, 108.0f, 130.0f, 152.0f, 172.0f, 187.0f, 215.0f, 239.0f, 255.0f };
    for (int i = 0; i < green.x.length; i++) {
      green.x[i] = ((green.x[i] * 100.0f) / 255.0f) / 100.0f;
      green.y[i] = ((green.y[i] * 100.0f) / 255.0f) / 100.0f;
    }

    // The filter takes the curves in red, green, blue order: each curve drives the channel it is
    // named after.
    Curve[] curveArray = new Curve[] { red, green, blue };
    cf.setCurves(curveArray);
    return cf;
  }

  /**
   * Converts a percentage to a fraction: 150 gives 1.5 and 0 gives 0.
   */
  private float getValue(int percent) {
    return percent / 100.0f;
  }

  private void addTheme(boolean isOriginal) {
  }
}
