/*
 * Robolectric UI tests that drive the photo editor through the host helpers. Each test first calls
 * photos to build gallery pictures and reset the shared Utils lists. It then opens the editor with
 * position and viewsave extras, taps, drags and pinches its frame and panels, and checks drawn
 * pixels, the edit record in iEditInfo and the returned result. Native graphics mode is needed
 * because the assertions read real pixel colours. The helpers at the end wait for photos to load,
 * step between them, feed the text screen, and compare colours within 8 per channel.
 */
package com.sydevo.editpack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.animoto.android.views.DraggableGridView;
import com.esc.dragtextview.DragTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltefen.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.Gallery;
import host.Phone;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.Utils;

import static host.Await.until;
import static host.Phone.drag;
import static host.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor on 400x300 photos (a yellow 200x150 square top left), in a 230 px square frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Edits the first of three photos from the board (move, zoom, brightness, one stroke, a styled
     * text box). Stepping away and back must restore every edit, and on return only the first
     * board cell may change.
     */
    @Test
    public void editsOfTheFirstPhotoShowInItsBoardCellOnly() throws Exception {
        photos(Color.BLUE, Color.GREEN, Color.GRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class);
        intent.putExtra("instaidx", 0);
        SelectImageActivity board = (SelectImageActivity) Phone.launch(intent);
        final DraggableGridView grid = (DraggableGridView) board.findViewById(R.id.dragView);
        // The grid fills asynchronously; until polls until all three cells exist.
        until(() -> grid.getChildCount() == 3);
        // Snapshots of the untouched cells, compared at the end to prove only cell 0 was redrawn.
        Bitmap second = cell(grid, 1), third = cell(grid, 2);
        View corner = grid.getChildAt(0);
        // Robolectric records the editor intent started by this tap rather than opening it, so
        // open launches it by hand.
        tap(corner, 5, corner.getHeight() - 5);
        Intent edit = shadowOf(board).getNextStartedActivity();
        PhotoEditorActivity editor = open(edit);
        View frame = editor.findViewById(R.id.fl_view);

        drag(frame, 100, 100, 130, 120);
        // The first finger stays at (80, 115) while the second moves from x 150 to 200, widening
        // the gap from 70 to 120 px, which zooms in.
        pinch(frame, 80, 115, 150, 115, 200, 115);
        // Copied so that later changes to the editor's matrix cannot alter the value compared
        // below.
        Matrix placed = new Matrix(editor.iEditInfo.matrix);

        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        Phone.idle();
        SeekBar seek = (SeekBar) editor.findViewById(R.id.seekbar_stroke);
        // The progress comes from where the tap lands, so the test reads the actual value rather
        // than assuming one.
        tap(seek, seek.getWidth() * 0.6f, seek.getHeight() / 2f);
        int brightness = seek.getProgress();
        panel(editor, R.id.ivbtn_done).performClick();

        editor.findViewById(R.id.ivbtn_draw).performClick();
        Phone.idle();
        View colors = panel(editor, R.id.colorSlider);
        // Picks a stroke colour 14% along the slider; the exact colour is read back later from
        // patharr.
        tap(colors, colors.getWidth() * 0.14f, colors.getHeight() / 2f);
        // This stroke along y = 200 is what the pixel at (100, 200) of the board cell checks.
        drag(frame, 30, 200, 200, 200);
        panel(editor, R.id.ivbtn_done).performClick();

        editor.findViewById(R.id.ivbtn_text).performClick();
        Phone.idle();
        DragTextView box = (DragTextView) editor.flTextManager.getChildAt(0);
        setText(editor, box, "Happy day");
        panel(editor, R.id.ivbtn_color).performClick();
        Phone.idle();
        colors = panel(editor, R.id.colorSlider);
        tap(colors, colors.getWidth() * 0.5f, colors.getHeight() / 2f);
        int textColor = box.getTextColor();
        panel(editor, R.id.ivbtn_font).performClick();
        Phone.idle();
        ((RecyclerView) panel(editor, R.id.rv_fontlist)).getChildAt(1).performClick();
        Phone.idle();
        panel(editor, R.id.ivbtn_done).performClick();
        // Read after Done, then compared after stepping photos with 10% slack.
        float textSize = box.getTextSize();

        // Leaving photo 1 empties the text layer. Coming back must rebuild the box and restore the
        // matrix, the brightness and the single stroke.
        step(editor, R.id.ivbtn_next_photo, "2 of 3");
        assertEquals(0, editor.flTextManager.getChildCount());
        step(editor, R.id.ivbtn_previous_photo, "1 of 3");
        assertEquals(placed, editor.iEditInfo.matrix);
        assertEquals(brightness, editor.iEditInfo.brightness);
        assertEquals(1, editor.iEditInfo.patharr.size());
        box = (DragTextView) editor.flTextManager.getChildAt(0);
        assertEquals("Happy day", box.getTextString());
        assertEquals(textSize, box.getTextSize(), textSize / 10);

        // Next finishes the editor. Robolectric does not deliver the result, so it is handed to
        // the board by hand.
        editor.findViewById(R.id.ivBtnNext).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("position", -1));
        shadowOf(board).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        until(() -> grid.getChildCount() == 3);
        // The second font in the list is the one that must end up in the shared edit record.
        assertEquals("fonts/DejaVuSerifCondensed-Bold.ttf", Utils.editImageList.get(0).textarr.get(0).userfont);

        Bitmap first = cell(grid, 0);
        // Moved and zoomed, the yellow square reaches (155, 40); brightened, blue gains red and green.
        assertColor(Color.rgb(255, 255, brightness), first.getPixel(155, 40));
        assertColor(Color.rgb(brightness, brightness, 255), first.getPixel(220, 225));
        assertColor(editor.iEditInfo.patharr.get(0).color, first.getPixel(100, 200));
        // More than 30 pixels in exactly the text colour show that the text was drawn into the
        // cell.
        assertTrue(count(first, textColor) > 30);
        assertTrue(second.sameAs(cell(grid, 1)));
        assertTrue(third.sameAs(cell(grid, 2)));
    }

    /**
     * A new photo covers the 230 px frame, centred. A move survives stepping away and back. Each
     * step writes the left photo as a JPEG named by its index under VideoMaker/QyzxcTmp.
     */
    @Test
    public void newPhotosFillTheFrameCentredAndEachKeepsItsPlacementInTheSavedFrames() throws Exception {
        photos(Color.BLUE, Color.GREEN, Color.GRAY);
        File frames = new File(Environment.getExternalStorageDirectory(), "VideoMaker/QyzxcTmp");
        // Created up front so that the files checked below have a directory.
        frames.mkdirs();
        PhotoEditorActivity editor = open(editorIntent(1, 1));
        // Scaled by 230/300 and centred: the square ends at x = 115 - 153 + 153 = 115, y = 115.
        Bitmap shown = frame(editor);
        // Yellow just inside the square's scaled corner and green just outside it and at the far
        // corner show that the photo covers the frame.
        assertColor(Color.YELLOW, shown.getPixel(110, 110));
        assertColor(Color.GREEN, shown.getPixel(120, 120));
        assertColor(Color.GREEN, shown.getPixel(228, 228));

        // A 20 px drag right moves the square's right edge from about 115 to 135, so (130, 110)
        // turns yellow later.
        drag(editor.findViewById(R.id.fl_view), 100, 100, 120, 100);
        Matrix moved = new Matrix(editor.iEditInfo.matrix);
        step(editor, R.id.ivbtn_next_photo, "3 of 3");
        // Leaving index 1 saved it as 1.jpg, where the moved square reaches x 125.
        assertColor(Color.YELLOW, pixel(new File(frames, "1.jpg"), 125, 100));
        assertColor(Color.GRAY, frame(editor).getPixel(120, 120));

        step(editor, R.id.ivbtn_previous_photo, "2 of 3");
        assertEquals(moved, editor.iEditInfo.matrix);
        // Going back saved the grey photo as 2.jpg; (160, 160) lies outside its square.
        assertColor(Color.GRAY, pixel(new File(frames, "2.jpg"), 160, 160));
        assertColor(Color.YELLOW, frame(editor).getPixel(130, 110));
        // Only opened photos get a matrix: index 0 was never shown, and index 2 was.
        assertNull(Utils.editImageList.get(0).matrix);
        assertNotNull(Utils.editImageList.get(2).matrix);

        editor.findViewById(R.id.ivBtnNext).performClick();
        Phone.idle();
        assertTrue(editor.isFinishing());
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("position", -1));
    }

    /**
     * Sets brightness and contrast on a grey photo and drops saturation to 0. It checks a frame
     * pixel against a formula that applies them in that order, then checks that back discards a
     * later unsaved change.
     */
    @Test
    public void adjustmentsApplyBrightnessThenContrastThenSaturationAndBackDropsThem() throws Exception {
        photos(Color.GRAY);
        PhotoEditorActivity editor = open(editorIntent(0, 0));
        // The far corner lies outside the yellow square, so it gives the unedited grey the formula
        // starts from.
        int photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_matrix)).getDrawable()).getBitmap().getPixel(399, 299);
        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        Phone.idle();
        SeekBar seek = (SeekBar) editor.findViewById(R.id.seekbar_stroke);
        tap(seek, seek.getWidth() * 0.3f, seek.getHeight() / 2f);
        int brightness = seek.getProgress();
        panel(editor, R.id.ivbtn_contrast).performClick();
        tap(seek, seek.getWidth() * 0.3f, seek.getHeight() / 2f);
        int contrast = seek.getProgress();
        panel(editor, R.id.ivbtn_saturation).performClick();
        tap(seek, 0, seek.getHeight() / 2f);
        // Returning to the brightness tab shows its stored value again, so the tabs keep separate
        // values on the one shared bar.
        panel(editor, R.id.ivbtn_brightness).performClick();
        assertEquals(brightness, seek.getProgress());
        panel(editor, R.id.ivbtn_done).performClick();
        assertEquals(contrast, editor.iEditInfo.contrast);
        assertEquals(0, editor.iEditInfo.saturation);

        // Grey (saturation 0) of the brightened photo, scaled by contrast/20+1 around 127.5.
        float scale = contrast / 20 + 1;
        // contrast / 20 is integer division; the assert below pins it to 1, so scale is 2. The
        // grey weights 0.213, 0.715 and 0.072 sum to 1.
        float grey = 0.213f * Color.red(photo) + 0.715f * Color.green(photo) + 0.072f * Color.blue(photo);
        // For example, grey 128 with brightness 10 and scale 2 gives 2 × 138 − 127.5 = 148.5,
        // which rounds to 149.
        int expected = Math.round(scale * (grey + brightness) - (scale - 1) * 127.5f);
        assertEquals(1, contrast / 20);
        int adjusted = frame(editor).getPixel(200, 200);
        assertColor(Color.rgb(expected, expected, expected), adjusted);

        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        Phone.idle();
        seek = (SeekBar) editor.findViewById(R.id.seekbar_stroke);
        // Moving the bar redraws the frame at once, before Done.
        tap(seek, seek.getWidth() * 0.9f, seek.getHeight() / 2f);
        assertNotEquals(adjusted, frame(editor).getPixel(200, 200));
        // Back must restore both the stored brightness and the drawn pixel.
        editor.onBackPressed();
        assertEquals(brightness, editor.iEditInfo.brightness);
        assertEquals(adjusted, frame(editor).getPixel(200, 200));
    }

    /**
     * On the saturation tab the bar shows the third value passed to setProgresVal. A tap there is
     * stored as saturation, while brightness keeps the first value, 20.
     */
    @Test
    public void valuesSetOnTheSaturationTabShowAndDragAsSaturation() throws Exception {
        photos(Color.GRAY);
        PhotoEditorActivity editor = open(editorIntent(0, 0));
        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        Phone.idle();
        panel(editor, R.id.ivbtn_saturation).performClick();
        editor.adjustmentlayoutmenu.setProgresVal(20, 40, 300);
        SeekBar seek = (SeekBar) editor.findViewById(R.id.seekbar_stroke);
        assertEquals(300, seek.getProgress());
        tap(seek, seek.getWidth() * 0.75f, seek.getHeight() / 2f);
        panel(editor, R.id.ivbtn_done).performClick();
        assertEquals(seek.getProgress(), editor.iEditInfo.saturation);
        assertTrue(editor.iEditInfo.saturation > 256);
        assertEquals(20, editor.iEditInfo.brightness);
    }

    /**
     * With no edit records at all, the editor must create its own, place the photo and let it be
     * dragged. Next then copies its matrix into the shared list.
     */
    @Test
    public void aPhotoOpenedBeforeAnyEditDataIsShownPlacedAndMoves() throws Exception {
        photos(Color.BLUE);
        // Empties only the edit records that photos just added; selectImageList stays as it is.
        Utils.editImageList.clear();
        final PhotoEditorActivity editor = (PhotoEditorActivity) Phone.launch(editorIntent(0, 0));
        assertNotNull(editor.iEditInfo);
        until(() -> ((ImageView) editor.findViewById(R.id.iv_matrix)).getDrawable() != null);
        Phone.idle();
        assertColor(Color.YELLOW, frame(editor).getPixel(110, 110));
        drag(editor.findViewById(R.id.fl_view), 100, 100, 120, 100);
        assertColor(Color.YELLOW, frame(editor).getPixel(130, 110));
        editor.findViewById(R.id.ivBtnNext).performClick();
        assertEquals(editor.iEditInfo.matrix, Utils.editImageList.get(0).matrix);
    }

    /**
     * Two strokes and an undo leave one, and Done keeps it without moving the photo. In a second
     * session a downward swipe hides the panel and an upward one shows it, back drops the new
     * stroke, and outside the panel a drag moves the photo.
     */
    @Test
    public void drawingUndoesKeepsOnDoneDropsOnBackAndSwipesHideThePanel() throws Exception {
        photos(Color.BLUE);
        PhotoEditorActivity editor = open(editorIntent(0, 0));
        View frame = editor.findViewById(R.id.fl_view);
        editor.findViewById(R.id.ivbtn_draw).performClick();
        Phone.idle();
        Matrix placed = new Matrix(editor.iEditInfo.matrix);
        drag(frame, 30, 200, 200, 200);
        drag(frame, 30, 50, 200, 50);
        panel(editor, R.id.tv_undo).performClick();
        assertEquals(1, editor.drawView.getPathArr().size());
        panel(editor, R.id.ivbtn_done).performClick();
        assertEquals(1, editor.iEditInfo.patharr.size());
        assertEquals(placed, editor.iEditInfo.matrix);

        editor.findViewById(R.id.ivbtn_draw).performClick();
        Phone.idle();
        drag(frame, 30, 100, 200, 100);
        View inner = panel(editor, R.id.ll_bottom_innerview);
        // Positive dy goes downward, which hides the inner view; negative dy shows it again.
        swipe(editor, 150);
        assertEquals(View.GONE, inner.getVisibility());
        swipe(editor, -150);
        assertEquals(View.VISIBLE, inner.getVisibility());
        // Back drops only the third stroke, so the drawing returns to the one saved by Done.
        editor.onBackPressed();
        assertEquals(1, editor.drawView.getPathArr().size());
        assertEquals(1, editor.iEditInfo.patharr.size());

        // Out of the draw panel the strokes let the finger move the photo.
        drag(frame, 30, 100, 60, 100);
        assertEquals(1, editor.drawView.getPathArr().size());
        assertNotEquals(placed, editor.iEditInfo.matrix);
    }

    /**
     * Covers bold and italic on a text box and moving and turning it by its handle. The box must
     * survive stepping photos and disappear when emptied or deleted.
     */
    @Test
    public void textBoxesTakeBoldAndItalicMoveTurnAndGoWhenEmptiedOrDeleted() throws Exception {
        photos(Color.BLUE, Color.GREEN);
        PhotoEditorActivity editor = open(editorIntent(0, 0));
        editor.findViewById(R.id.ivbtn_text).performClick();
        Phone.idle();
        DragTextView box = (DragTextView) editor.flTextManager.getChildAt(0);
        setText(editor, box, "Hi");
        TextView text = Phone.find(box, TextView.class);
        panel(editor, R.id.ivbtn_bold).performClick();
        assertTrue(text.getTypeface().isBold());
        assertNotNull(text.getPaint().getShader());
        assertEquals(0, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        // Italic is checked through the underline paint flag, not the typeface, and bold must stay
        // on.
        panel(editor, R.id.ivbtn_italic).performClick();
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertTrue(text.getTypeface().isBold());

        drag(text, 10, 10, 30, 40);
        // Child 2 of the box is the handle that turns it; child 1 is the one that deletes it
        // later.
        View handle = box.getChildAt(2);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        drag(handle, x, y, x + 20, y + 40, true);
        panel(editor, R.id.ivbtn_done).performClick();
        ITextInfo kept = editor.iEditInfo.textarr.get(0);
        // Fails if the stored rotation lies within 1 degree of 0.
        assertNotEquals(0f, kept.paramsRotation, 1f);
        step(editor, R.id.ivbtn_next_photo, "2 of 2");
        step(editor, R.id.ivbtn_previous_photo, "1 of 2");
        box = (DragTextView) editor.flTextManager.getChildAt(0);
        assertEquals(kept.params.leftMargin, box.getTextParams().leftMargin);
        assertEquals(kept.params.width, box.getTextParams().width);
        assertEquals(kept.paramsRotation, box.getTextRotation(), 0.01f);

        // Emptying the text removes the box and shows the edit menu again.
        setText(editor, box, "");
        assertEquals(0, editor.flTextManager.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_edit_menu).getVisibility());
        editor.findViewById(R.id.ivbtn_text).performClick();
        Phone.idle();
        box = (DragTextView) editor.flTextManager.getChildAt(0);
        box.getChildAt(1).performClick();
        assertEquals(0, editor.flTextManager.getChildCount());
        // Deleting the last box also clears the editor's text menu field.
        assertNull(editor.textlayoutmenu);
    }

    /** Photos made and picked in this order, as the album pick leaves them; edits as the board makes them. */
    static void photos(int... colors) throws Exception {
        Phone.startLauncher();
        // The lists and the image loader outlive a test; each test's gallery starts again at id 1.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera");
        for (int i = 0; i < colors.length; i++) {
            Uri uri = Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Gallery.photo(new File(dir, "p" + i + ".jpg"), colors[i], Color.YELLOW, 400, 300), "DCIM/Trip", 1000 + i);
            ImageSelect select = new ImageSelect();
            select.imgUri = uri.toString();
            // The gallery id is the last path segment of the content Uri.
            select.imgId = Integer.parseInt(uri.getLastPathSegment());
            select.cropIndex = -1;
            select.imgPos = i;
            Utils.selectImageList.add(select);
            // One empty edit record per photo keeps the two lists aligned by index.
            Utils.editImageList.add(new IEditImageInfo());
        }
    }

    static Intent editorIntent(int position, int viewsave) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("viewsave", viewsave);
        return intent;
    }

    static PhotoEditorActivity open(Intent intent) throws Exception {
        final PhotoEditorActivity editor = (PhotoEditorActivity) Phone.launch(intent);
        // The photo loads asynchronously; nothing reads the frame until its drawable is set.
        until(() -> ((ImageView) editor.findViewById(R.id.iv_matrix)).getDrawable() != null);
        Phone.idle();
        return editor;
    }

    /** Taps a previous/next button and waits for the other photo. */
    static void step(PhotoEditorActivity editor, int button, String counter) throws Exception {
        final ImageView photo = (ImageView) editor.findViewById(R.id.iv_matrix);
        final Object shown = photo.getDrawable();
        editor.findViewById(button).performClick();
        // Waits for a different drawable object, so any newly loaded photo counts.
        until(() -> photo.getDrawable() != shown);
        Phone.idle();
        assertEquals(counter, ((TextView) editor.findViewById(R.id.tv_no_photos)).getText().toString());
    }

    /** Taps the text of a box, and gives the text screen that opens the words. */
    static void setText(PhotoEditorActivity editor, DragTextView box, String words) throws Exception {
        tap(Phone.find(box, TextView.class), 10, 10);
        Phone.idle();
        // Robolectric records the text screen's intent instead of opening it, so it is launched
        // here and its result fed back by hand.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Activity screen = Phone.launch(intent);
        ((EditText) screen.findViewById(R.id.etText)).setText(words);
        screen.findViewById(R.id.ivBtnNext).performClick();
        shadowOf(editor).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Phone.idle();
    }

    static View panel(PhotoEditorActivity editor, int id) {
        return editor.findViewById(R.id.ll_inflate_view).findViewById(id);
    }

    /** A finger going down and up again dy px lower on the tab marks of the open panel. */
    static void swipe(PhotoEditorActivity editor, float dy) {
        View bottom = editor.findViewById(R.id.ll_bottom_view);
        View mark = panel(editor, R.id.view_color);
        int[] b = new int[2], m = new int[2];
        bottom.getLocationInWindow(b);
        mark.getLocationInWindow(m);
        // Coordinates relative to the bottom view: centred on the mark horizontally and 1 px below
        // its top, so the gesture starts on the mark.
        float x = m[0] - b[0] + mark.getWidth() / 2f, y = m[1] - b[1] + 1;
        long t = SystemClock.uptimeMillis();
        bottom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bottom.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        Phone.idle();
    }

    static Bitmap frame(PhotoEditorActivity editor) {
        View frame = editor.findViewById(R.id.fl_view);
        // Renders the frame view with its children into a new bitmap the size of the view.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap cell(DraggableGridView grid, int index) {
        // Board cells carry their picture as a BitmapDrawable background.
        return ((BitmapDrawable) grid.getChildAt(index).getBackground()).getBitmap();
    }

    static int pixel(File jpeg, int x, int y) {
        return BitmapFactory.decodeFile(jpeg.getPath()).getPixel(x, y);
    }

    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact match, alpha included.
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // A tolerance of 8 per channel absorbs JPEG and filtering error; alpha is not compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 8);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 8);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    /** Two fingers: the second goes down at (x1, y1) and moves to (x2, y2). */
    static void pinch(View view, float x0, float y0, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords a = coords(x0, y0), b = coords(x1, y1), c = coords(x2, y2);
        // Pointer index 1 shifted into the action bits marks which finger goes down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Five events: first finger down, second down, second moved, second up, first up. Each
        // event's pointer count is its array length.
        MotionEvent.PointerCoords[][] points = {{a}, {a, b}, {a, c}, {a, c}, {a}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All events share downTime t, and eventTime steps by 10 ms. Only the first
            // pointerCount entries of ids are read. The trailing arguments are meta state,
            // buttons, x and y precision, device, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], points[i].length, ids, points[i],
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        Phone.idle();
    }

    static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return coords;
    }
}
