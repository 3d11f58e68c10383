/*
 * Lets the user review the picked images as a draggable grid of framed thumbnails, reorder them,
 * and edit or delete single ones, then either render them into numbered JPEG frames for the video
 * maker or save them as a named draft. The picks live in the shared lists Utils.selectImageList
 * and Utils.editImageList, which are kept index-aligned with each other, with the grid children's
 * tags and with the positions stored through AssetsDataBaseHelper. Each render pass is a
 * CreateImage: it loads one image at a time through Universal Image Loader, crops it to the output
 * size with its stored matrix and color settings, overlays its drawn paths and text, and after a
 * short delay moves on to the next index. The flags isdraft and isnext, tested in that order,
 * decide whether each finished preview becomes a grid tile, a draft frame or a video frame. The
 * end of a pass either dismisses the progress dialog or opens the next screen.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.OnRearrangeListener;
import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;
import com.esc.dragtextview.DragTextView;
import com.esc.dragtextview.TextManagerListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydevo.editpack.DrawingView;
import com.sydevo.editpack.IEditImageInfo;
import com.sydevo.editpack.IPathInfo;
import com.sydevo.editpack.PhotoEditorActivity;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import images.tovideo.ideas.InstaMovieMakerActivity;
import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.object.ImageSelect;
import images.tovideo.theme.notify.NotifyThemeListActivity;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SelectImageActivity extends Activity implements View.OnTouchListener, TextManagerListener {

    /**
     * Universal Image Loader singleton, configured once by initImageLoader; its disk and memory
     * caches are cleared before each render pass and on teardown.
     */
    ImageLoader imageLoader = null;

    /**
     * Request codes for startActivityForResult: 98 marks a return from the album picker and 99 a
     * return from the photo editor, and onActivityResult branches on them.
     */
    private final static int RESULT_FROM_ADD_ACTIVITY = 98;
    private final static int RESULT_FROM_MOVE_ACTIVITY = 99;
    /**
     * Public static grid of tiles. Each child's tag holds the index of its image in
     * Utils.selectImageList, and rearrange, delete and every inflate pass keep it in step.
     */
    public static DraggableGridView dragGridView;
    /**
     * Root app folder on external storage. It is static, and onResume or the save button rebuild
     * it when it is null.
     */
    private static String folderPath;

    ImageButton ivBtnNext, ivBtnBack, ivBtnAddPhoto;
    ImageView ivMatrix;
    /**
     * Created in onResume and closed in onDestroy. It stores each pick's position through
     * updateImgPos and removes the row of a deleted pick.
     */
    AssetsDataBaseHelper db = null;
    CustomTextView toolbarTitle;

    Toolbar mToolBar;
    /**
     * Draft folder name: it comes from the "foldername" extra when a draft is reopened and from
     * the save dialog when saving, and it is set to null before a video render.
     */
    String saveFolder = null;
    /**
     * Entry mode from the "instaidx" extra. Mode 0 offers the save-draft dialog on back, modes 2
     * and 11 lead back to their own start screens, and mode 11 also keeps Utils.themeName when
     * moving on.
     */
    int instaidx = 0;
    Context mContext;

    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Renders every pick into numbered frames for the video maker. Fewer than two picks only shows
     * a toast. Otherwise the edit filter index is reset to -1, the theme name is dropped unless
     * the mode is 11, and a video pass starts behind a non-cancelable progress dialog.
     */
    View.OnClickListener onclickNext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveFolder = null;
            Utils.filterIndex = -1;
            if (instaidx != 11)
                Utils.themeName = null;

            // Creates edit entries if there are none, so every pick has matrix and color values
            // before rendering.
            if (Utils.editImageList.size() <= 0) {
                prepareEditData();
            }
            if (Utils.selectImageList.size() <= 1) {
                Toast.makeText(mContext, "Select at Least 2 images", Toast.LENGTH_SHORT).show();
            } else {
                pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
                pdProcess.setMessage("Preparing Preview.. ");
                pdProcess.setCancelable(false);
                pdProcess.show();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                }
                CreateImage cimage = new CreateImage();
                // This assignment must follow the CreateImage constructor, which sets savePath
                // from saveFolder itself. The old .jpg and .png frames are then removed, and
                // frameIndex restarts at 0 so that files come out as 0.jpg, 1.jpg and so on.
                // isnext routes each preview to callFurtherLoopVmaker.
                savePath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
                removeFrameImage(savePath);
                isnext = true;
                frameIndex = 0;
                File createfile = new File(savePath);
                if (!createfile.exists())
                    createfile.mkdirs();

                // An empty .nomedia file keeps media scanners from indexing the temporary frames.
                File nomedia_file = new File(createfile, ".nomedia");
                try {
                    nomedia_file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cimage.prepareImage();
            }
        }
    };
    /**
     * Empties the grid and opens the album picker. onActivityResult refills the grid for code 98.
     * The point passed on is the button's horizontal center at its top edge on screen: a button at
     * x 600 that is 48 pixels wide gives 624.
     */
    View.OnClickListener onclickAddPhoto = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dragGridView.getChildCount() > 0) {
                dragGridView.removeAllViews();
            }
            int[] viewlocation = new int[2];
            ivBtnAddPhoto.getLocationOnScreen(viewlocation);
            viewlocation[0] += ivBtnAddPhoto.getWidth() / 2;
            AlbumListActivity.startAlubmListFromLocationAdd(viewlocation, SelectImageActivity.this, RESULT_FROM_ADD_ACTIVITY, instaidx);
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Order matters here. The image loader must exist before any pass. FindBYID must bind the
     * views and prepareEditData must create the entries before addViewToGrid starts the first
     * CreateImage pass, which reads both. Utils.noOfPics is reset to 0 on each creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_edit_photo);
        mContext = this;
        initImageLoader();
        Utils.noOfPics = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {

            // Both extras are optional. Without them saveFolder stays null and instaidx stays 0.
            saveFolder = getIntent().getStringExtra("foldername");
            instaidx = getIntent().getIntExtra("instaidx", 0);
        }

        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // The add-photo button is built in code and added at the right end of the toolbar. It is
        // 24 dp square with an 8 dp right margin.
        ivBtnAddPhoto = new ImageButton(mContext);
        int dimension = Utils.dpToPx(24);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(dimension, dimension);
        params.gravity = Gravity.RIGHT | Gravity.CENTER;
        params.setMargins(0, 0, Utils.dpToPx(8), 0);
        ivBtnAddPhoto.setLayoutParams(params);
        ivBtnAddPhoto.setBackgroundResource(R.drawable.ic_insert_photo);
        ivBtnAddPhoto.setOnClickListener(onclickAddPhoto);
        mToolBar.addView(ivBtnAddPhoto);

        FindBYID();
        prepareEditData();
        ShowCaseView();
        addViewToGrid();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Initialize all views
     */
    private void FindBYID() {
        // Binds the views and listeners. A drag-rearrange in the grid is forwarded to
        // draggableRearrangeAdapter, which keeps both lists and the database in the new order. The
        // back button is hidden, and onBackPressed still handles the system back key. Each
        // CreateImage later resizes fl_tmanager, flcontainer and flview to the output size.
        dragGridView = (DraggableGridView) findViewById(R.id.dragView);
        dragGridView.setOnRearrangeListener(new OnRearrangeListener() {

            @Override
            public void onRearrange(final int oldIndex, final int newIndex) {
                draggableRearrangeAdapter(oldIndex, newIndex);
            }
        });
        if (dragGridView.getChildCount() > 0) {
            dragGridView.removeAllViews();
        }

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        setHeaderText();
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnBack.setVisibility(View.GONE);
        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);

        fl_tmanager = (FrameLayout) findViewById(R.id.fl_tmanager);
        flcontainer = (FrameLayout) findViewById(R.id.flcontainer);
        flview = (FrameLayout) findViewById(R.id.fl_view);
        ivMatrix = (ImageView) findViewById(R.id.iv_matrix);
    }

    /**
     * Shows the title with the current pick count, for example "(5)" after the title text for five
     * picks. It is called again after each load and delete.
     */
    void setHeaderText() {
        toolbarTitle.setPadding(Utils.dpToPx(16), 0, 0, 0);
        toolbarTitle.setText(getResources().getString(R.string.editphoto_title) + " (" + Utils.selectImageList.size() + ")");
    }

    /**
     * Starts an inflate pass. With isdraft and isnext both false, each rendered preview becomes a
     * grid tile through callFurtherLoopInflate, which dismisses the progress dialog after the last
     * one. With no picks, no pass starts and no dialog shows.
     */
    private void addViewToGrid() {
        setHeaderText();
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        if (Utils.selectImageList.size() > 0) {
            pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pdProcess.setMessage("Loading images.. ");
            pdProcess.show();
            pdProcess.setCancelable(false);
            CreateImage cimage = new CreateImage();
            cimage.prepareImage();
        }
    }

    /**
     * The rendered preview becomes the tile's background, and the frame drawable is drawn above
     * it. The tag is the list index as a string, which onTouch parses back with Integer.parseInt.
     */
    private void dragViewInflate(Bitmap previewbitmap, int cnt) {
        ImageView ivGrideView = new ImageView(mContext);
        ivGrideView.setScaleType(ImageView.ScaleType.FIT_XY);
        ivGrideView.setBackground(new BitmapDrawable(getResources(), previewbitmap));
        ivGrideView.setImageResource(R.drawable.drag_image_frame);

        ivGrideView.setOnTouchListener(this);
        ivGrideView.setTag(cnt + "");
        dragGridView.addView(ivGrideView);
        dragGridView.invalidate();
    }

    /**
     * Runs the same pass as addViewToGrid but does not refresh the title. It is used after the
     * editor returns, once the old tiles have been removed.
     */
    private void dragViewUpdate() {
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        if (Utils.selectImageList.size() > 0) {
            pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pdProcess.setMessage("Loading images.. ");
            pdProcess.show();
            pdProcess.setCancelable(false);
            CreateImage cimage = new CreateImage();
            cimage.prepareImage();
        }
    }

    /**
     * Treats 32 dp corners at the bottom of a tile as buttons. The vertical test also uses the
     * width, so the tile is taken as square. On a 300-pixel tile with n of 96, a touch at (40,
     * 250) edits and one at (260, 250) deletes. The action fires on ACTION_DOWN, but every event
     * in a corner returns true and is consumed. Touches elsewhere return false and pass on. The
     * tag may be a String or an Integer, and toString covers both.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int n = Utils.dpToPx(32);
        int width = v.getWidth();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Left bottom corner: edit
        if (x < n && y > width - n) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                editImageClick(Integer.parseInt(v.getTag().toString()));
            }
            return true;
        }
        // Right bottom corner: delete
        if (x > width - n && y > width - n) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                deleteImageClick(Integer.parseInt(v.getTag().toString()));
            }
            return true;
        }
        return false;
    }

    /**
     * Moves one pick from index old to index current and shifts the picks in between by one place,
     * in both lists, in the grid tags and in the database positions. For example, with old 4 and
     * current 1, the item at 4 is held aside, items 3, 2 and 1 move to 4, 3 and 2 with matching
     * imgPos, and the held item lands at 1. Equal indices change nothing. Tags are set on children
     * by their index before the move.
     */
    void draggableRearrangeAdapter(int old, int current) {
        ArrayList<Object> tempSelect = null;
        ArrayList<Object> tempEdit = null;
        if (old == current) {
            return;
        } else if (old > current) {
            tempSelect = new ArrayList<>();
            tempEdit = new ArrayList<>();
            tempSelect.add(Utils.selectImageList.get(old));
            tempEdit.add(Utils.editImageList.get(old));
            dragGridView.getChildAt(old).setTag((current));
            // The loop walks downward from old, so each slot is overwritten only after its content
            // has been copied one place up.
            for (int i = old; i > current; i--) {
                Utils.selectImageList.get(i - 1).imgPos = i;
                db.updateImgPos(Utils.selectImageList.get(i - 1).indexId, i);
                Utils.selectImageList.set(i, Utils.selectImageList.get(i - 1));
                Utils.editImageList.set(i, Utils.editImageList.get(i - 1));
                dragGridView.getChildAt(i - 1).setTag(i);
            }
            ((ImageSelect) tempSelect.get(0)).imgPos = current;
            db.updateImgPos(((ImageSelect) tempSelect.get(0)).indexId, current);
            ((ArrayList) Utils.selectImageList).set(current, tempSelect.get(0));
            ((ArrayList) Utils.editImageList).set(current, tempEdit.get(0));
        } else if (old < current) {
            tempSelect = new ArrayList<>();
            tempEdit = new ArrayList<>();
            tempSelect.add(Utils.selectImageList.get(old));
            tempEdit.add(Utils.editImageList.get(old));
            dragGridView.getChildAt(old).setTag((current));
            // This mirrors the loop above and walks upward. With old 1 and current 4, the items at
            // 2, 3 and 4 go to 1, 2 and 3 before the held item takes 4.
            for (int i = old; i < current; i++) {
                Utils.selectImageList.get(i + 1).imgPos = i;
                db.updateImgPos(Utils.selectImageList.get(i + 1).indexId, i);
                Utils.selectImageList.set(i, Utils.selectImageList.get(i + 1));
                Utils.editImageList.set(i, Utils.editImageList.get(i + 1));
                dragGridView.getChildAt(i + 1).setTag(i);
            }
            ((ImageSelect) tempSelect.get(0)).imgPos = current;
            db.updateImgPos(((ImageSelect) tempSelect.get(0)).indexId, current);
            ((ArrayList) Utils.selectImageList).set(current, tempSelect.get(0));
            ((ArrayList) Utils.editImageList).set(current, tempEdit.get(0));
        }
    }

    /**
     * Opens the photo editor on one pick by its list index. When it returns under code 99,
     * onActivityResult rebuilds the whole grid, whatever the result.
     */
    public void editImageClick(int pos) {
        Intent i = new Intent(this, PhotoEditorActivity.class);
        i.putExtra("position", pos);
        i.putExtra("viewsave", 0);
        startActivityForResult(i, RESULT_FROM_MOVE_ACTIVITY);
    }

    /**
     * Index of the pick awaiting delete confirmation. It is set before the dialog opens and read
     * by deletePerform when OK is pressed.
     */
    int delPos = 0;

    /**
     * Asks before deleting, and the dialog is sized after show(). On screens at least 720 pixels
     * wide it is 320 dp wide. Otherwise it takes the full width with horizontalMargin, which is a
     * fraction of the screen width: an 8 dp margin of 12 pixels on a 480-pixel screen gives 0.025.
     */
    public void deleteImageClick(int pos) {
        delPos = pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Are you sure to delete this photo?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePerform();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        if (Utils.getScreenWidth() >= 720) {
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void deletePerform() {
        // Both lists and the grid child are removed at the same index, so the three stay aligned;
        // the database loses the pick's row too.
        db.deleteSingleImagePos(Utils.selectImageList.get(delPos).imgPos);
        Utils.selectImageList.remove(delPos);
        Utils.editImageList.remove(delPos);
        setHeaderText();

        dragGridView.removeViewAt(delPos);
        dragGridView.invalidate();


        // The tiles after the removed one have moved down one index, so their tags are renumbered
        // from delPos. Deleting index 1 of four picks turns the old tiles 2 and 3 into 1 and 2.
        if (Utils.selectImageList.size() > 0) {
            for (int i = delPos; i < Utils.selectImageList.size(); i++) {
                dragGridView.getChildAt(i).setTag(i);
            }
            dragGridView.invalidate();
        }
    }

    /**
     * The database helper is created lazily here, so db is null until the first resume, and a
     * failure to open it is only logged. folderPath is rebuilt if the static value is null.
     * createimagesdir then removes loose .jpg files from the app folder root and makes sure the
     * folder exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (db == null)
                db = new AssetsDataBaseHelper(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no selection in memory, it is reloaded from the database in the background.
        // loadDBcursor then either rebuilds the grid or returns to MainActivity, and prepares the
        // edit entries itself once the list is whole.
        if (Utils.selectImageList.size() <= 0) {
            new loadDBcursor().execute();
        } else if (Utils.editImageList.size() <= 0) {
            prepareEditData();
        }

        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        createimagesdir();
    }

    /**
     * For code 98 with any result other than RESULT_OK, the grid is refilled if it was emptied,
     * and an edit entry is appended for each newly added pick so that both lists line up again.
     * For code 99, if picks remain, every tile is dropped and rebuilt so the editor's changes
     * show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode != SelectImageActivity.this.RESULT_OK) && (requestCode == RESULT_FROM_ADD_ACTIVITY)) {
            if (dragGridView.getChildCount() <= 0) {
                addViewToGrid();
            }

            prepareEditDataonAdd();
        }

        if ((requestCode == RESULT_FROM_MOVE_ACTIVITY) && (Utils.selectImageList.size() > 0)) {
            dragGridView.removeAllViews();
            dragViewUpdate();
        }
    }

    /**
     * Marks the tutorial as seen by setting the counter to 2, and ShowCaseView runs only at 1. In
     * mode 0 it then offers to save a draft; in the other modes it asks whether to start again.
     */
    @Override
    public void onBackPressed() {
        PreferenceManager.setShowCaseCounter(2);

        if (instaidx == 0) {
            openSaveProjectDialog();
        } else {
            openStartAgainDialog();
        }
    }

    /**
     * Progress dialog shared by all passes. Each pass replaces it, and the last step of the pass
     * dismisses it.
     */
    ProgressDialog pdProcess;

    /**
     * Clears the image loader caches, drops the keep-screen-on flag set in onCreate and closes the
     * database. A failure while closing is ignored.
     */
    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks for a draft name, with the dialog sized like the delete dialog. The whole name is
     * selected and the keyboard shown, so typing replaces it. Discard returns to MainActivity,
     * clearing the activities above it, without saving anything. Cancel only closes the dialog.
     */
    private void openSaveProjectDialog() {

        final Dialog dialog = new Dialog(mContext, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_ask_savedrafts);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (Utils.getScreenWidth() >= 720) {
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final EditText edName = (EditText) dialog.findViewById(R.id.edDraftName);

        // An existing draft name is offered again. Otherwise the default is "Draft " followed by
        // the current time in the pattern MMM dd yyyy HH mm ss.
        if (saveFolder != null) {
            edName.setText(saveFolder + "");
        } else {
            long yourmilliseconds = System.currentTimeMillis();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(yourmilliseconds);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH mm ss");
            edName.setText("Draft " + sdf.format(mCalendar.getTime()));
        }

        edName.requestFocus();
        edName.selectAll();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        CustomTextView btncancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        CustomTextView btndiscard = (CustomTextView) dialog.findViewById(R.id.tvDiscard);
        CustomTextView btnsave = (CustomTextView) dialog.findViewById(R.id.tvSave);

        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btndiscard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SelectImageActivity.this.startActivity(intent);

                dialog.dismiss();
            }
        });
        btnsave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (folderPath == null) {
                    folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
                }
                // Concatenating with an empty string turns the Editable into the typed text.
                saveFolder = edName.getText() + "";
                boolean issave = true;
                // An empty name or a name whose folder already exists under folderPath is refused
                // with a toast. saveFolder goes back to null so that a refused name is not reused.
                if (saveFolder.equals("")) {
                    Toast.makeText(mContext, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                    issave = false;
                    saveFolder = null;
                } else {
                    String path = folderPath + "/" + saveFolder;
                    File folder = new File(path);
                    if (folder.exists()) {
                        Toast.makeText(mContext, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                        edName.setFocusable(true);
                        edName.setSelected(true);
                        issave = false;
                        saveFolder = null;
                    }
                }
                if (issave) {
                    saveStory(dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * Needs at least two picks. With zero or one, a toast shows and the dialog stays open.
     * Otherwise isdraft is set, which makes rcanvas send every preview to callFurtherLoop. The
     * draft folder is then created with a .nomedia file, and a draft pass starts.
     */
    private void saveStory(Dialog dialog) {
        int notifyimages = Utils.selectImageList.size();
        if (notifyimages == 0) {
            Toast.makeText(mContext, "Select At Least 1 Images.", Toast.LENGTH_SHORT).show();
        } else if (notifyimages == 1) {
            Toast.makeText(mContext, "Select At Least 2 Images For Good Video Story.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            isdraft = true;
            if (Utils.selectImageList.size() > 0) {
                pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
                pdProcess.setMessage("Saving Draft.. ");
                pdProcess.show();
                pdProcess.setCancelable(false);
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
                File createfile = null;
                if (saveFolder == null) {
                    createfile = new File(folderPath + "/" + "tmp");
                } else {
                    createfile = new File(folderPath + "/" + saveFolder);
                }
                if (!createfile.exists())
                    createfile.mkdirs();

                File nomedia_file = new File(createfile, ".nomedia");
                try {
                    nomedia_file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The new CreateImage builds savePath from saveFolder, so the frames go into the
                // folder just created. The dialog closes at once while the pass runs behind the
                // progress dialog.
                CreateImage cimage = new CreateImage();
                cimage.prepareImage();
            }
            dialog.dismiss();
        }
    }

    /**
     * Deletes the .jpg files listed directly in the app folder without entering subfolders. It
     * then creates the folder if it is missing and returns its path.
     */
    private String createimagesdir() {
        String savefolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File createfolder = new File(savefolder);
        if (createfolder.exists()) {
            File[] file = createfolder.listFiles();
            if (file != null) {
                for (File delfile : file) {
                    if (delfile.getName().endsWith(".jpg")) {
                        delfile.delete();
                    }
                }
            }
        }
        if (!createfolder.exists())
            createfolder.mkdirs();

        return savefolder;
    }

    /**
     * Configures the shared ImageLoader once. Images are cached in memory and on disk, decoded as
     * RGB_565 (two bytes per pixel instead of four) and faded in over 400 ms. The WeakMemoryCache
     * lets the garbage collector reclaim cached bitmaps.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(
                            options).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * One render pass over all picks, run through the activity's fields rather than its own.
     * length and processCnt drive the loop, layoutwidth and layoutheight give the output size, and
     * savePath and frameIndex name the written frames. The calls chain asynchronously:
     * prepareImage, getImage, the loader callback, ImageLoaderCallBack, then rcanvas 120 ms later,
     * which either renders the next index or ends the pass.
     */
    public class CreateImage {
        /**
         * Reads the output size for the current image mode. Square uses the square width for both
         * sides, portrait uses portrait width by height, and landscape swaps those two values. For
         * any other mode, the previous layoutwidth and layoutheight stay. The three frame layouts
         * are resized to this size, since the overlay snapshot is taken at it.
         */
        public CreateImage() {
            length = Utils.selectImageList.size();
            processCnt = 0;
            if (PreferenceManager.getImageMode().equals(("square"))) {
                layoutwidth = PreferenceManager.getSquareWidth();
                layoutheight = PreferenceManager.getSquareWidth();
            } else if (PreferenceManager.getImageMode().equals(("portrait"))) {
                layoutwidth = PreferenceManager.getPortraitWidth();
                layoutheight = PreferenceManager.getPortraitHeight();
            } else if (PreferenceManager.getImageMode().equals(("landscape"))) {
                layoutwidth = PreferenceManager.getPortraitHeight();
                layoutheight = PreferenceManager.getPortraitWidth();
            }
            fl_tmanager.setLayoutParams(new RelativeLayout.LayoutParams(layoutwidth, layoutheight));
            flcontainer.setLayoutParams(new RelativeLayout.LayoutParams(layoutwidth, layoutheight));
            flview.setLayoutParams(new RelativeLayout.LayoutParams(layoutwidth, layoutheight));
            // A draft pass writes its frames into the draft folder; onclickNext replaces this path
            // afterwards for a video pass.
            savePath = folderPath + "/" + saveFolder;
        }

        /**
         * Renders the pick at processCnt. The continuations advance processCnt before calling this
         * again.
         */
        void prepareImage() {
            getImage(processCnt);
        }

        public void getImage(final int position) {

            String url = "";
            if (Utils.selectImageList.get(position).isDropBox) {
                String selectFolderPath = "file://";
                url = selectFolderPath + Utils.selectImageList.get(position).imgUri;
            } else {
                url = Utils.selectImageList.get(position).imgUri;
            }
            imageLoader.loadImage(url, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    ImageLoaderCallBack(null, position);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    ImageLoaderCallBack(loadedImage, position);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    ImageLoaderCallBack(null, position);
                }
            });
        }

        /**
         * Renders one pick into previewbitmap. When the loader gave nothing, the image is decoded
         * directly: from the file path for isDropBox picks, or through the ContentResolver for
         * URIs, using a sample size from calculateInSampleSize. If that also yields nothing, no
         * preview is drawn, but rcanvas is still posted so the loop moves on.
         */
        public void ImageLoaderCallBack(Bitmap loadedImage, int position) {

            if (loadedImage == null) {
                if (Utils.selectImageList.get(position).isDropBox) {
                    String imagefilePath = Utils.selectImageList.get(position).imgUri;
                    Bitmap b = null;
                    // 1st decode: querying the bitmap size
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagefilePath, o);

                    // compute smaller size
                    o.inSampleSize = calculateInSampleSize(o, layoutwidth, layoutheight);

                    // decode with inSampleSize
                    o.inJustDecodeBounds = false;
                    b = BitmapFactory.decodeFile(imagefilePath, o);

                    loadedImage = b;
                } else {
                    String imageUri = Utils.selectImageList.get(position).imgUri;
                    Bitmap b = null;
                    // 1st decode: querying the bitmap size
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    try {
                        // The stream is opened twice because the bounds-only decode consumes it,
                        // and the second decode must read from the start.
                        InputStream stream = getContentResolver().openInputStream(Uri.parse(imageUri));
                        BitmapFactory.decodeStream(stream, null, o);
                        stream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // compute smaller size
                    o.inSampleSize = calculateInSampleSize(o, layoutwidth, layoutheight);

                    // decode with inSampleSize
                    o.inJustDecodeBounds = false;
                    try {
                        InputStream stream = getContentResolver().openInputStream(Uri.parse(imageUri));
                        b = BitmapFactory.decodeStream(stream, null, o);
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadedImage = b;
                }
            }

            // The loaded image is also shown in ivMatrix, which is cleared when the image is null.
            ivMatrix.setImageBitmap(loadedImage);


            if (loadedImage != null) {
                Matrix matrix;
                // Without a stored matrix, the image is center-cropped: the larger scale ratio
                // makes it cover the whole output, and the translation centers it. With a 720 x
                // 720 output and a 1080 x 1920 photo, the ratios are 0.667 and 0.375, so the scale
                // is 0.667, the scaled size 720 x 1280 and the offset (0, -280). The matrix is
                // stored in the edit entry so later passes reuse the same framing.
                if (Utils.editImageList.get(position).matrix == null) {
                    matrix = new Matrix();
                    int bitmapwidth = loadedImage.getWidth();
                    int bitmapheight = loadedImage.getHeight();
                    float scale;
                    float dw = layoutwidth;
                    float dh = layoutheight;
                    float scale1 = dw / bitmapwidth;
                    float scale2 = dh / bitmapheight;
                    if (scale1 >= scale2)
                        scale = scale1;
                    else
                        scale = scale2;
                    matrix.postScale(scale, scale);
                    matrix.postTranslate((int) (layoutwidth / 2 - (bitmapwidth * scale) / 2), (int) (layoutheight / 2 - (bitmapheight * scale) / 2));
                    Utils.editImageList.get(position).matrix = new Matrix(matrix);
                } else {
                    matrix = new Matrix(Utils.editImageList.get(position).matrix);
                }

                // The preview is a new ARGB_8888 bitmap of the output size. The color filter from
                // setAdjustPreviewInfo applies brightness, contrast and saturation while the photo
                // is drawn through the matrix.
                previewbitmap = Bitmap.createBitmap(layoutwidth, layoutheight, Bitmap.Config.ARGB_8888);
                previewbitmap = Bitmap.createBitmap(layoutwidth, layoutheight, Bitmap.Config.ARGB_8888);
                Paint imgpaint = new Paint();
                imgpaint.setColorFilter(new ColorMatrixColorFilter(setAdjustPreviewInfo(position)));
                drawcanvas = new Canvas(previewbitmap);
                drawcanvas.drawBitmap(loadedImage, matrix, imgpaint);
                loadedImage = null;

                // The overlay container is emptied and refilled with this pick's drawing and text,
                // which rcanvas then draws onto the preview.
                if (fl_tmanager != null)
                    fl_tmanager.removeAllViews();
                setTextPreviewInfo(position, layoutwidth, layoutheight, Utils.editImageList.get(position).patharr);
            }
            // The 120 ms delay gives the overlay views just added time to be laid out before
            // getTextBitmap draws them.
            handler.postDelayed(rcanvas, 120);
        }

        /**
         * drawcanvas draws onto previewbitmap and is used again by rcanvas for the overlay.
         * previewbitmap stays null until the first pick of the pass renders, and the continuations
         * test for that.
         */
        Canvas drawcanvas;
        Bitmap previewbitmap;
        Handler handler = new Handler();

        /**
         * Finishes one pick by drawing the overlay snapshot onto the preview and then handing on
         * by flag. isdraft is tested before isnext, so a draft pass wins if both are set; with
         * neither set, the pass fills the grid.
         */
        Runnable rcanvas = new Runnable() {

            @Override
            public void run() {
                Bitmap textbitmap = getTextBitmap(layoutwidth, layoutheight);
                // No canvas yet when the pass's first image could not be loaded.
                if (drawcanvas != null)
                    drawcanvas.drawBitmap(textbitmap, 0, 0, null);
                // Drops any further pending runs of this runnable from the handler.
                handler.removeCallbacks(rcanvas);
                if (isdraft)
                    callFurtherLoop();
                else if (isnext)
                    callFurtherLoopVmaker();
                else
                    callFurtherLoopInflate();
            }
        };

        /**
         * Runs after the last draft frame. In the background it re-encodes frame_00001.jpg in
         * savePath as frame_00000.jpg at JPEG quality 70, and any failure is only logged or
         * returned as false. Back on the main thread, onPostExecute calls callDraftSaveIntent
         * whatever the result.
         */
        class SaveExtraBitmap extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                callDraftSaveIntent();

            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                try {
                    File createfile = new File(savePath);
                    File file = null;
                    if (createfile.exists()) {
                        file = new File(createfile, "frame_"
                                + String.format(Locale.US, "%05d", 0) + ".jpg");
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        BitmapFactory.decodeFile(savePath + "/frame_00001.jpg").compress(Bitmap.CompressFormat.JPEG,
                                70, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (Exception e) {

                    return false;
                }
            }
        }

        /**
         * Draft continuation. It writes the preview as a JPEG at quality 70 into savePath, then
         * advances frameIndex and processCnt. It then renders the next pick or, after the last
         * one, starts SaveExtraBitmap. A write failure is only logged, and the loop carries on.
         * With no preview yet, it only advances.
         */
        private void callFurtherLoop() {
            if (previewbitmap == null) {
                processCnt++;
                if (processCnt < length)
                    prepareImage();
                else {
                    new SaveExtraBitmap().execute();
                }
            } else {
                // Draft frames use a five-digit, zero-padded frameIndex: 1 gives frame_00001.jpg.
                // Locale.US keeps the digits ASCII whatever the device locale.
                File file = new File(savePath, "frame_"
                        + String.format(Locale.US, "%05d", frameIndex) + ".jpg");
                frameIndex++;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    previewbitmap.compress(Bitmap.CompressFormat.JPEG,
                            70, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                processCnt++;
                if (processCnt < length)
                    prepareImage();
                else {
                    new SaveExtraBitmap().execute();
                }
            }
        }

        /**
         * Grid continuation. It adds the preview as a tile tagged with processCnt, which is its
         * list index, then renders the next pick or dismisses the progress dialog after the last
         * one.
         */
        private void callFurtherLoopInflate() {
            if (previewbitmap == null) {
                processCnt++;
                if (processCnt < length)
                    prepareImage();
                else if (pdProcess != null)
                    pdProcess.dismiss();
            } else {
                dragViewInflate(previewbitmap, processCnt);
                processCnt++;
                if (processCnt < length)
                    prepareImage();
                else if (pdProcess != null)
                    pdProcess.dismiss();
            }
        }

        /**
         * Video continuation. It writes the preview as frameIndex.jpg (0.jpg, 1.jpg and so on)
         * into savePath and moves on. After the last pick, with or without a preview, it dismisses
         * the progress dialog and opens VideoMakerActivity with the instaidx extra. That start
         * clears the activities above it, and this activity then finishes.
         */
        private void callFurtherLoopVmaker() {
            if (previewbitmap == null) {
                processCnt++;
                if (processCnt < length) {
                    prepareImage();
                } else {
                    if (pdProcess != null)
                        pdProcess.dismiss();
                    Intent videoIntent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    videoIntent.putExtra("instaidx", instaidx);
                    startActivity(videoIntent);
                    finish();
                }
            } else {
                String imageFileName = frameIndex + ".jpg";
                File file = new File(savePath, imageFileName);
                frameIndex++;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    previewbitmap.compress(Bitmap.CompressFormat.JPEG,
                            70, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                processCnt++;
                if (processCnt < length) {
                    prepareImage();
                } else {
                    if (pdProcess != null)
                        pdProcess.dismiss();
                    Intent videoIntent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    videoIntent.putExtra("instaidx", instaidx);
                    startActivity(videoIntent);
                    finish();
                }
            }
        }

        /**
         * Builds one color matrix from the pick's settings. postConcat applies each new matrix
         * after those already in cm, so brightness acts first, then contrast, then saturation.
         * Contrast is divided by 20 in integer arithmetic, so 40 becomes 2 and 19 becomes 0. The
         * defaults from prepareEditData (0, 0 and 256) make every stage the identity.
         */
        private ColorMatrix setAdjustPreviewInfo(int position) {

            ColorMatrix cm = new ColorMatrix();
            cm.postConcat(setBrightness(Utils.editImageList.get(position).
                    brightness));
            cm.postConcat(setContrast(Utils.editImageList.get(position).
                    contrast / 20));
            cm.postConcat(setSaturation(Utils.editImageList.get(position).
                    saturation));
            return cm;
        }

        /**
         * Draws fl_tmanager, which holds the strokes and text overlay, into a new ARGB_8888 bitmap
         * of the output size. rcanvas draws it over the preview at the origin.
         */
        private Bitmap getTextBitmap(int width, int height) {
            Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bit);
            fl_tmanager.draw(canvas);
            return bit;
        }

        /**
         * Rebuilds the pick's overlay in fl_tmanager: first a DrawingView holding its stored
         * paths, then a layer of text views, so that the text draws above the strokes. Each stored
         * text gets its string, its color, an optional font from assets, and its saved position
         * and rotation. An empty font name skips loading, and a font that fails to load keeps the
         * default face. Borders are hidden so the snapshot shows only the text.
         */
        private void setTextPreviewInfo(int position, int layoutwidth, int layoutheight, ArrayList<IPathInfo> patharr) {
            DrawingView drawv = new DrawingView(mContext, 0, layoutwidth, layoutheight);
            drawv.setDrawingCacheEnabled(true);
            fl_tmanager.addView(drawv);

            drawv.setPathArr(patharr);
            FrameLayout fl = new FrameLayout(mContext);
            fl.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth, layoutheight));
            fl_tmanager.addView(fl);

            if (fl != null) {
                fl.removeAllViews();
                if (Utils.editImageList.get(position).textarr != null) {
                    for (int j = 0; j < Utils.editImageList.get(position).
                            textarr.size(); j++) {
                        DragTextView drag = new DragTextView(mContext, "Some Text Here...");
                        drag.intializeview(R.drawable.ic_photo_tview_zoom,
                                R.drawable.ic_photo_tview_delete, R.drawable.border_textview,
                                Utils.dpToPx(24));
                        drag.SetTextString(Utils.editImageList.get(position).textarr.get(j).usertext);
                        drag.SetTextColor(Utils.editImageList.get(position).textarr.get(j).usercolor);
                        String fontName = Utils.editImageList.get(position).textarr.get(j).userfont;
                        if (!fontName.equals("")) {
                            try {
                                Typeface type = Typeface.createFromAsset(getAssets(), fontName);
                                drag.SetTextFontStyle(type, fontName);
                            } catch (Exception e) {

                            }
                        }

                        drag.setLayoutParmasExistView(Utils.editImageList.get(position).textarr.get(j).params, Utils.editImageList.get(position).
                                textarr.get(j).paramsRotation);
                        fl.addView(drag);
                        drag.HideBorderView();
                    }
                }
            }
        }

        /**
         * Adds vbar to red, green and blue and leaves alpha alone. With vbar 30, a channel at 100
         * becomes 130, and the color filter clamps results to 0..255.
         */
        public ColorMatrix setBrightness(int vbar) {
            int a = 1;
            int b = vbar * a;
            float matrix[] = {a, 0, 0, 0, b, 0, a, 0, 0, b, 0, 0, a, 0, b, 0, 0, 0, 1, 0};
            ColorMatrix colorMatrix = new ColorMatrix(matrix);
            return colorMatrix;
        }

        /**
         * Scales each color channel by vbar + 1 around the midpoint 127.5: a channel c becomes
         * value * c + t. With vbar 2, value is 3 and t is -255, so 100 maps to 45 and 200 to 345,
         * which is clamped to 255. vbar 0 is the identity.
         */
        public ColorMatrix setContrast(int vbar) {
            float value = vbar + 1.0f;
            float t = (-.5f * value + .5f) * 255.0f;

            float matrix[] = {
                    value, 0, 0, 0, t
                    , 0, value, 0, 0, t
                    , 0, 0, value, 0, t
                    , 0, 0, 0, 1, 0
            };

            ColorMatrix colorMatrix = new ColorMatrix(matrix);
            return colorMatrix;
        }

        /**
         * Divides the stored value by 256 to get the ColorMatrix saturation: 256 gives 1 (full
         * color), 128 gives 0.5 and 0 gives grayscale.
         */
        public ColorMatrix setSaturation(int vbar) {
            float value = vbar / 256f;
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(value);
            return colorMatrix;
        }
    }

    /**
     * The TextManagerListener callbacks do nothing here, and onSizeLessExceed answers false.
     */
    @Override
    public void onTextDeleteTapListener() {

    }

    @Override
    public void onAddViewListener(DragTextView v) {

    }

    @Override
    public void onLayoutParamsTvModified(FrameLayout.LayoutParams mLayoutParams) {

    }

    @Override
    public boolean onSizeLessExceed(boolean IsSizeIncrease) {
        return false;
    }

    @Override
    public void onTapListener(View view) {

    }

    @Override
    public void onSingleTapOnTextView() {

    }

    @Override
    public void onDoubleTapOnTextView() {

    }

    /**
     * Views sized by each CreateImage to the output size. fl_tmanager holds the overlay that is
     * drawn onto each preview.
     */
    FrameLayout fl_tmanager, flview;
    FrameLayout flcontainer;
    /**
     * saveStory sets isdraft and onclickNext sets isnext. Neither is cleared afterwards, and
     * rcanvas tests isdraft first.
     */
    boolean isdraft = false;
    boolean isnext = false;
    int length;
    String savePath;
    /**
     * Starts at 1, so a draft pass writes frame_00001.jpg first; onclickNext sets it to 0 for
     * video frames.
     */
    int frameIndex = 1;
    int processCnt = 0;
    int layoutwidth = 0;
    int layoutheight = 0;


    /**
     * Ends a draft pass. It dismisses the progress dialog, clears the loader caches, returns to
     * MainActivity when a draft name is set, and then runs onDestroy's cleanup directly.
     */
    public void callDraftSaveIntent() {
        if (pdProcess != null)
            pdProcess.dismiss();
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        if (saveFolder != null) {
            Intent homeIntent = new Intent(SelectImageActivity.this, MainActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SelectImageActivity.this.startActivity(homeIntent);
        }
        onDestroy();

    }


    /**
     * Chooses a power-of-two decode divisor: it starts at 2 and doubles while half of both
     * dimensions, divided by it, still exceed the target. A 4000 x 3000 photo for a 720 x 720
     * target has halves 2000 and 1500. At 2 they give 1000 and 750, both above 720, so it doubles
     * to 4, where 375 fails, and 4 is returned. An image already within the target keeps 2.
     */
    private static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // ShowCaseView
    private void ShowCaseView() {
        // Plays the tutorial only while the counter is 1. The hand zooms, then the center, then
        // the four side images shake, then the center zooms out for 500 ms, and the hand restarts
        // after a 2000 ms offset, so the sequence loops until OK hides the panel. OK and
        // onBackPressed both set the counter to 2.
        if (PreferenceManager.getShowCaseCounter() == 1) {
            ViewStub stubImportView = (ViewStub) findViewById(R.id.stub_import);
            stubImportView.inflate();

            final ImageView ivHand = (ImageView) findViewById(R.id.ivHandImage);
            final ImageView ivCenter = (ImageView) findViewById(R.id.ivCenter);
            final ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
            final ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            final ImageView ivTop = (ImageView) findViewById(R.id.ivTop);
            final ImageView ivBottom = (ImageView) findViewById(R.id.ivBottom);

            final Animation Anim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
            final Animation AnimInBtw = AnimationUtils.loadAnimation(this, R.anim.scale_zoom);
            final Animation AnimLeft = AnimationUtils.loadAnimation(this, R.anim.shake_left);
            final Animation AnimRight = AnimationUtils.loadAnimation(this, R.anim.shake_top);
            final Animation AnimFinal = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
            AnimFinal.setDuration(500);

            ivHand.startAnimation(Anim);
            Anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivCenter.startAnimation(AnimInBtw);
                }
            });
            AnimInBtw.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivLeft.startAnimation(AnimLeft);
                    ivRight.startAnimation(AnimLeft);
                    ivTop.startAnimation(AnimRight);
                    ivBottom.startAnimation(AnimRight);
                }
            });
            AnimLeft.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivCenter.startAnimation(AnimFinal);
                }
            });
            AnimFinal.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Anim.setStartOffset(2000);
                    ivHand.startAnimation(Anim);
                }
            });
            ImageButton btnOk = (ImageButton) findViewById(R.id.ivBtnOk);
            btnOk.setOnClickListener(onShowCaseClick);
        }
    }

    /**
     * Hides the tutorial panel and records it as seen, so ShowCaseView skips it next time.
     */
    View.OnClickListener onShowCaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            findViewById(R.id.panel_import).setVisibility(View.GONE);
            PreferenceManager.setShowCaseCounter(2);
        }
    };


    /**
     * Reuses the dialog_rate_us layout with a new header and buttons relabelled NO and YES, sized
     * like the other dialogs. YES opens the screen that started this flow in a cleared new task.
     * Mode 2 goes to InstaMovieMakerActivity with the type and date range held in Utils, and mode
     * 11 goes to NotifyThemeListActivity with the stored message. In any other mode, YES only
     * closes the dialog.
     */
    private void openStartAgainDialog() {

        final Dialog dialog = new Dialog(mContext, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_rate_us);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (Utils.getScreenWidth() >= 720) {
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        ((CustomTextView) dialog.findViewById(R.id.tvHeader)).setText(getResources().getString(R.string.action_startagain));
        CustomTextView btnNo = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        btnNo.setText("NO");
        CustomTextView btnYes = (CustomTextView) dialog.findViewById(R.id.tvSave);
        btnYes.setText("YES");

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (instaidx == 2) {
                    Intent i = new Intent(SelectImageActivity.this, InstaMovieMakerActivity.class);
                    i.putExtra("type", Utils.condition);
                    i.putExtra("sdate", Utils.startDate + "");
                    i.putExtra("edate", Utils.endDate + "");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    SelectImageActivity.this.startActivity(i);
                } else if (instaidx == 11) {
                    Intent ni = new Intent(SelectImageActivity.this, NotifyThemeListActivity.class);
                    ni.putExtra("message", Utils.notifymessege + "");
                    ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SelectImageActivity.this.startActivity(ni);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the picks from the database off the main thread, and an exception reports false. After
     * success, rebuilding the grid depends on Utils.selectImageList being non-empty, not on the
     * boolean alone.
     */
    class loadDBcursor extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                db.getAllImageDetail();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (Utils.selectImageList.size() > 0) {
                    if (Utils.editImageList.size() <= 0) {
                        prepareEditData();
                    }

                    addViewToGrid();
                } else {
                    Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SelectImageActivity.this.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SelectImageActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Gives Utils.editImageList one entry per pick, index-aligned with Utils.selectImageList. An
     * empty list is replaced and filled. A shorter list gets defaults appended for the missing
     * tail, so existing edits keep their positions. The defaults are neutral: no matrix, so the
     * first render computes a center crop, no paths, brightness and contrast 0, and saturation
     * 256.
     */
    void prepareEditData() {
        if (Utils.editImageList.size() <= 0) {
            Utils.editImageList = new ArrayList<>();
            for (int i = 0; i < Utils.selectImageList.size(); i++) {
                IEditImageInfo editImage = new IEditImageInfo();
                editImage.matrix = null;
                editImage.patharr = null;
                editImage.brightness = 0;
                editImage.contrast = 0;
                editImage.saturation = 256;
                Utils.editImageList.add(editImage);
            }
        } else {
            for (int i = Utils.editImageList.size(); i < Utils.selectImageList.size(); i++) {
                IEditImageInfo editImage = new IEditImageInfo();
                editImage.matrix = null;
                editImage.patharr = null;
                editImage.brightness = 0;
                editImage.contrast = 0;
                editImage.saturation = 256;
                Utils.editImageList.add(editImage);
            }
        }
    }

    /**
     * Appends default entries for picks added past the end of Utils.editImageList. Picks growing
     * from 5 to 8, for example, add three entries with the same defaults as prepareEditData.
     */
    void prepareEditDataonAdd() {
        for (int i = Utils.editImageList.size(); i < Utils.selectImageList.size(); i++) {
            IEditImageInfo editImage = new IEditImageInfo();
            editImage.matrix = null;
            editImage.patharr = null;
            editImage.brightness = 0;
            editImage.contrast = 0;
            editImage.saturation = 256;
            Utils.editImageList.add(editImage);
        }
    }


    /**
     * Deletes the .jpg and .png files directly inside path before a video pass writes new frames.
     * A missing folder is ignored, and subfolders are not entered.
     */
    private void removeFrameImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] images_files = file.listFiles();
            if (images_files != null) {
                for (File delimgFile : images_files) {
                    if (delimgFile.getName().endsWith(".jpg") || delimgFile.getName().endsWith(".png")) {
                        delimgFile.delete();
                    }
                }
            }
        }
    }
}
