/*
 * Edits a list of selected photos one at a time inside a square frame. It loads the photo at the
 * current position and lets the user pan, pinch-zoom and rotate it by touch, with a drawing layer
 * and a text layer stacked over it. Each photo's edits live in the static Utils.editImageList:
 * setIEditInfo copies the current entry into iEditInfo, the touch handler and the menu callbacks
 * change iEditInfo, and setImageMetaDataInfo writes it back when the user moves to another photo
 * or confirms. When viewsave is nonzero, the whole frame is first rendered to a JPEG, and then the
 * step chosen in work runs. onBackPressed closes whichever edit menu is open, and finishes with
 * the position as result only when none is open.
 */
package com.sydevo.editpack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltefen.maker.R;
import com.esc.dragtextview.DragTextView;
import com.esc.dragtextview.TextManagerListener;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;
import images.tovideo.view.SizedFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Handles touches on the image view for the pan, zoom and rotate gestures, and receives the
 * DragTextView callbacks for tap, delete, add and resize through TextManagerListener.
 */
@SuppressLint("NewApi")
public class PhotoEditorActivity extends AppCompatActivity implements View.OnTouchListener,TextManagerListener {

    ArrayList<Matrix> matrixList = new ArrayList<Matrix>();
    int position=0; // for selectedphoto position
    /**
     * Read from the launching intent. At 0, the prev, next and done buttons act at once. Any other
     * value first renders the frame and saves it as a JPEG through getBitampFrameLayout and
     * SaveTask.
     */
    int viewsave=0;
    /**
     * The working copy of the edits for the photo at position. Gestures and the menu done
     * callbacks write here, and nothing reaches Utils.editImageList until setImageMetaDataInfo
     * runs.
     */
    IEditImageInfo iEditInfo;
    /**
     * Both are set to the square width, so the frame is always square. They are the target size
     * for fitting, for sample-size decoding and for the saved bitmap.
     */
    int layoutwidth,layoutheight;

    RelativeLayout mToolbar;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack,ivBtnNext;
    SizedFrameLayout flView;
    DrawingView drawView;
    ImageView ivMatrix;
    ImageButton ivbtnPrevPhoto,ivbtnNextPhot;
    CustomTextView tvNoofPhotos;

    LinearLayout llBottomView;
    LinearLayout llEditMenu,llInflateView;
    ImageButton ivbtnText,ivbtnDraw,ivBtnAdjustment;
    private ImageLoader imageLoader;

    View.OnClickListener onclickNext=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Commits the current photo's edits before leaving; onBackPressed finishes the
            // activity only when no edit menu is open.
            if(viewsave==0){
                setImageMetaDataInfo(position);
                PhotoEditorActivity.this.onBackPressed();
            }else {
                // work 0 makes saveImage commit the photo and leave once the frame is written.
                work=0;
                getBitampFrameLayout();
            }
        }
    };
    View.OnClickListener onclickBack=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoEditorActivity.this.onBackPressed();
        }
    };
    View.OnClickListener onclickText=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the toolbar and the edit menu while the text menu is open; onBackPressed shows
            // them again.
            mToolbar.setVisibility(View.GONE);
            llEditMenu.setVisibility(View.GONE);
            addTextLayoutView();
            // Each press adds a new DragTextView with placeholder text on top of any text already
            // in the text layer.
            addText();
        }
    };
    View.OnClickListener onclickDraw=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mToolbar.setVisibility(View.GONE);
            llEditMenu.setVisibility(View.GONE);
            addDrawLayoutView();
        }
    };
    View.OnClickListener onclickAdjustment=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mToolbar.setVisibility(View.GONE);
            llEditMenu.setVisibility(View.GONE);
            addAdjustmentLayoutView();
        }
    };
    /**
     * Created on the thread that builds the activity. It delays SaveTask, so the save runs later
     * on that same thread.
     */
    Handler handler=new Handler();
    /**
     * Chooses what saveImage does after writing the file: 1 goes to the previous photo, 2 to the
     * next one, and anything else commits the photo and leaves.
     */
    int work=0;
    View.OnClickListener onclickPrevImage=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(viewsave==0){
                prevImages();
            }else {
                work=1;
                getBitampFrameLayout();
            }
        }
    };
    View.OnClickListener onclickNextImage=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(viewsave==0){
                nextImages();
            }else {
                work=2;
                getBitampFrameLayout();
            }

        }
    };
    /**
     * A non-null menu field means that menu is open. onBackPressed checks them in the order draw,
     * adjustment, text. The swipe handlers check text, then draw, then adjustment.
     */
    DrawLayoutMenu drawlayoutmenu=null;
    AdjustmentLayoutMenu adjustmentlayoutmenu=null;
    TextLayoutMenu textlayoutmenu=null;


    /**
     * The number of selected photos, read once in onCreate. It bounds nextImages and is the total
     * in the "n of m" label.
     */
    int imgarrLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        // Both extras default to 0 when they are missing.
        if (getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("position", 0);
            viewsave=getIntent().getIntExtra("viewsave", 0);
        }
        initImageLoader();
        // Must run before the preview setters below, because it creates drawView and
        // flTextManager, which they fill.
        FindByID();


        imgarrLength=  Utils.selectImageList.size();
        // Defaults are built first when no edit data exists yet, so the photo is set up on the
        // first opening too.
        if(Utils.editImageList == null || Utils.editImageList.size() <= 0){
            prepareEditData();
        }
        // When no photos are selected, the list stays empty and nothing is loaded. The label then
        // reads "1 of 0", because position 0 is shown as 1.
        if(Utils.editImageList.size() >0){
            // setIEditInfo must come first, because the image fit and all three preview setters
            // read iEditInfo.
            setIEditInfo(position);
            initImageViewer();
            setDrawPreviewInfo();
            setAdjustPreviewInfo();
            setTextPreviewInfo();
        }
        SetPhotoNoText();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is static shared state. If it is null or empty when the activity comes back,
        // fresh defaults are built.
        if(Utils.editImageList != null
                && Utils.editImageList.size()>0){ }
        else {
            prepareEditData();
        }
    }

    /**
     * Builds the working copy for one photo. The matrix and the lists are new objects, but the
     * IPathInfo and ITextInfo elements are shared with the stored entry. A null matrix or list
     * stays null.
     */
    void setIEditInfo(int pos){
        iEditInfo=new IEditImageInfo();
        if(Utils.editImageList.get(pos).matrix != null)
            iEditInfo.matrix=new Matrix(Utils.editImageList.get(pos).matrix);
        // Plain int values, so the working copy can change them without touching the stored entry.
        iEditInfo.brightness=Utils.editImageList.get(pos).brightness;
        iEditInfo.contrast=Utils.editImageList.get(pos).contrast;
        iEditInfo.saturation=Utils.editImageList.get(pos).saturation;

        if (Utils.editImageList.get(pos).patharr != null) {
            iEditInfo.patharr = new ArrayList<IPathInfo>();
            iEditInfo.patharr.addAll(Utils.editImageList.get(pos).patharr);
        }

        if (Utils.editImageList.get(pos).textarr != null) {
            iEditInfo.textarr = new ArrayList<ITextInfo>();
            iEditInfo.textarr.addAll(Utils.editImageList.get(pos).textarr);
        }
    }

    /**
     * Looks up the views, attaches the listeners, sizes the frame and the grid to a square, and
     * puts the drawing and text layers into the frame.
     */
    void FindByID(){

        mToolbar= (RelativeLayout) findViewById(R.id.ll_title_bar);
        toolbarTitle= (CustomTextView) findViewById(R.id.toolbar_title);
        setHeaderText();

        ivBtnBack=(ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext=(ImageButton)findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);
        ivBtnNext.setImageResource(R.drawable.ic_done);
        flView= (SizedFrameLayout) findViewById(R.id.fl_view);

        IGridLines gridlines= (IGridLines) findViewById(R.id.gridlines);
        ivMatrix= (ImageView) findViewById(R.id.iv_matrix);
        ivMatrix.setOnTouchListener( this);


        ivbtnPrevPhoto= (ImageButton) findViewById(R.id.ivbtn_previous_photo);
        ivbtnPrevPhoto.setOnClickListener(onclickPrevImage);

        ivbtnNextPhot= (ImageButton) findViewById(R.id.ivbtn_next_photo);
        ivbtnNextPhot.setOnClickListener(onclickNextImage);

        tvNoofPhotos= (CustomTextView) findViewById(R.id.tv_no_photos);

        layoutwidth= PreferenceManager.getSquareWidth();
        layoutheight= PreferenceManager.getSquareWidth();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutwidth, layoutheight, Gravity.CENTER);
        flView.setLayoutParams(lp);
        gridlines.setLayoutParams(lp);
        // The grid area reaches 32 px past the frame on every side. With a 600 px frame and zero
        // margins, the area is (-32, -32, 632, 632).
        RectF rectf=new RectF(lp.leftMargin-32,lp.topMargin-32,lp.width+32,lp.height+32);
        gridlines.onPreviewAreaChanged(rectf);
        // The drawing view is added before the text container, so the FrameLayout draws text above
        // the strokes.
        addDrawView(lp.width, lp.height);
        addTextManagerView(lp.width, lp.height);

        llBottomView= (LinearLayout) findViewById(R.id.ll_bottom_view);
        llBottomView.setOnTouchListener(new VRelativeLayoutTouchListener(this));
        llEditMenu= (LinearLayout) findViewById(R.id.ll_edit_menu);
        llInflateView= (LinearLayout) findViewById(R.id.ll_inflate_view);
        ivbtnText= (ImageButton) findViewById(R.id.ivbtn_text);
        ivbtnText.setOnClickListener(onclickText);
        ivbtnDraw= (ImageButton) findViewById(R.id.ivbtn_draw);
        ivbtnDraw.setOnClickListener(onclickDraw);
        ivBtnAdjustment= (ImageButton) findViewById(R.id.ivbtn_adjustment);
        ivBtnAdjustment.setOnClickListener(onclickAdjustment);
    }

    public void setHeaderText() {
        toolbarTitle.setText("Edit Photo");
    }

    void initImageViewer(){
        String imgUri=Utils.selectImageList.get(position).isDropBox?"file://"+Utils.selectImageList.get(position).imgUri:""+Utils.selectImageList.get(position).imgUri;
        SetImage(imgUri);
    }
    void SetImage(final String url){
        // Loads asynchronously. Success hands over the bitmap; failure and cancel pass null, so
        // ImageLoaderCallBack decodes the image itself.
        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ImageLoaderCallBack(null,url);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ImageLoaderCallBack(bitmap,url);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                ImageLoaderCallBack(null,url);
            }
        });
    }

    /**
     * Shows the loaded bitmap. If the bitmap is null, the image is decoded straight from its path
     * or URI, downsampled toward the frame size. The image matrix is then set up: fitted on first
     * use, restored after that.
     */
    void ImageLoaderCallBack(Bitmap bmp,String orguri){

        if(bmp==null){
            if( Utils.selectImageList.get(position).isDropBox){
                // Dropbox imageuri
                String path = Utils.selectImageList.get(position).imgUri;
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                // The first pass fills outWidth and outHeight without allocating pixels, so a
                // sample size can be picked before the real decode.
                bfo.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bfo);
                bfo.inSampleSize= calculateInSampleSize(bfo, layoutwidth, layoutheight);
                bfo.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(path, bfo);

            }else {
                // for local imageuri
                String path = Utils.selectImageList.get(position).imgUri;

                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inJustDecodeBounds = true;
                try {
                    // Each pass opens its own stream from the content resolver, because the first
                    // decode uses up its stream.
                    BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.parse(path)), null, bfo);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                bfo.inSampleSize = calculateInSampleSize(bfo, layoutwidth, layoutheight);
                bfo.inJustDecodeBounds = false;
                try {
                    bmp= BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.parse(path)), null, bfo);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        ivMatrix.setImageBitmap(bmp);
        // With no stored matrix, the image is fitted to cover the square. For a 600x600 frame and
        // a 1200x800 image, scaleX is 0.5 and scaleY is 0.75. Scale 0.75 gives 900x600, placed at
        // left -150 and top 0, so the sides are cropped evenly.
        if(iEditInfo.matrix==null){
            int IWidth  = ivMatrix.getDrawable().getIntrinsicWidth();
            int IHeight = ivMatrix.getDrawable().getIntrinsicHeight();

            float scaleX = (float)layoutwidth/IWidth;
            float scaleY = (float)layoutheight/IHeight;

            // The larger factor is taken so the image fills the whole square with no empty bands.
            float scale=scaleX>=scaleY?scaleX:scaleY;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale );

            int leftpos=(int)(layoutwidth/2 - IWidth*scale/2);
            int toppos=(int)(layoutheight/2 - IHeight*scale/2);
            matrix.postTranslate(leftpos, toppos);
            iEditInfo.matrix=new Matrix(matrix);

            // The gesture matrix is a separate copy, so touch changes do not alias the stored
            // matrix. onTouch copies it back after each event.
            this.matrix = new Matrix(iEditInfo.matrix);
            ivMatrix.setImageMatrix(this.matrix);
        }else {
            this.matrix = new Matrix(iEditInfo.matrix);
            ivMatrix.setImageMatrix(this.matrix);
        }

    }


    void SetPhotoNoText(){
        // Shows position one-based: position 2 of 5 photos reads "3 of 5".
        tvNoofPhotos.setText((position+1)+" of "+imgarrLength);
    }

    /**
     * Renders the frame, which holds the photo, the strokes and the text, into a bitmap of layout
     * size. The save is then posted 100 ms later on the handler.
     */
    void getBitampFrameLayout(){
        Bitmap b = Bitmap.createBitmap(layoutwidth, layoutheight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        flView.draw(c);
        handler.postDelayed(new SaveTask(b),100);
    }

    /**
     * Writes the bitmap as a JPEG at quality 70, named by the photo index, into a fixed subfolder
     * of the app folder on external storage. Write errors are only printed, and the step chosen by
     * work runs in every case.
     */
    void saveImage(int index,Bitmap bmp){
        try {
            String root = Environment.getExternalStorageDirectory().getPath() + "/"+getResources().getString(R.string.app_folder_name)+"/QyzxcTmp";
            File myDir = new File(root);

                    String fname = index+ ".jpg";
                    File file = new File(myDir, fname);
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        } catch (Exception e) {
        }

        // Moving to another photo commits the one being left inside prevImages or nextImages, so
        // only the done branch commits here.
        if(work==1){
            prevImages();
        }else if(work==2){
            nextImages();
        }else {
            setImageMetaDataInfo(position);
            PhotoEditorActivity.this.onBackPressed();
        }
    }

    /**
     * Carries the rendered bitmap to the delayed save. Position is read when run executes, not
     * when the task is created.
     */
    class SaveTask implements Runnable{
        Bitmap bmp;

        SaveTask(Bitmap bmp) {
            this.bmp=bmp;
        }

        @Override
        public void run() {
            handler.removeCallbacks(this);
            saveImage(position, bmp);
        }

    }

    /**
     * Steps back one photo. The photo just left, at position + 1, is committed before the new
     * photo's edits are loaded. At the first photo, position goes to -1 and is reset to 0, and
     * nothing else changes.
     */
    void prevImages(){
        position--;
        if(position>=0){
            // Must come before setIEditInfo, which replaces the iEditInfo this reads from.
            setImageMetaDataInfo(position + 1);
            setIEditInfo(position);
            String imgUri=Utils.selectImageList.get(position).isDropBox?"file://"+Utils.selectImageList.get(position).imgUri:""+Utils.selectImageList.get(position).imgUri;
            SetImage(imgUri);
            SetPhotoNoText();

            setDrawPreviewInfo();
            setAdjustPreviewInfo();
            setTextPreviewInfo();
        }else {
            position=0;
        }
    }

    /**
     * Steps forward one photo, the same way as prevImages. With 5 photos at position 4, position
     * becomes 5, fails the bound and is set back to 4.
     */
    void nextImages(){
        position++;
        if(position<imgarrLength){
            setImageMetaDataInfo(position-1);
            setIEditInfo(position);
            String imgUri=Utils.selectImageList.get(position).isDropBox?"file://"+Utils.selectImageList.get(position).imgUri:""+Utils.selectImageList.get(position).imgUri;
            SetImage(imgUri);
            SetPhotoNoText();
            setDrawPreviewInfo();
            setAdjustPreviewInfo();
            setTextPreviewInfo();
        }else {
            position=imgarrLength-1;
        }
    }

    /**
     * Clears the canvas and hands it the current photo's path list, which may be null.
     */
    private void setDrawPreviewInfo(){
        if (drawView != null) {
            drawView.resetCanvas();
            drawView.setPathArr(iEditInfo.patharr);
        }
    }

    /**
     * Builds one filter from the three values. With the defaults 0, 0 and 256, brightness adds 0
     * and contrast 0/20 gives scale 1 with offset 0. Saturation 256/256 is 1, so the filter
     * changes nothing.
     */
    private void setAdjustPreviewInfo(){
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.postConcat(setBrightness(iEditInfo.brightness));
        // Integer division: a stored contrast of 40 becomes 2 here, and any value from 0 to 19
        // becomes 0.
        colorMatrix.postConcat(setContrast(iEditInfo.contrast / 20));
        colorMatrix.postConcat(setSaturation(iEditInfo.saturation));
        // combine brightness, contrast and saturation into one filter
        ivMatrix.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Rebuilds the text layer from iEditInfo.textarr. Every old text view is removed, and one
     * DragTextView is created per stored entry, with its text, color, font, layout and rotation.
     */
    private void setTextPreviewInfo(){
        if (flTextManager != null) {
            flTextManager.removeAllViews();
            if(iEditInfo.textarr != null){
                int arrsize=iEditInfo.textarr.size();
                for (int i = 0; i < arrsize; i++) {
                    selectview = null;
                    DragTextView dragTextView = new DragTextView(PhotoEditorActivity.this,"Some Text Here...");

                    dragTextView.intializeview(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete,
                            R.drawable.border_textview,Utils.dpToPx(24));
                    dragTextView.SetTextString(iEditInfo.textarr.get(i).usertext);
                    dragTextView.SetTextColor(iEditInfo.textarr.get(i).usercolor);

                    // set user fonttype before setlayout param
                    String str=iEditInfo.textarr.get(i).userfont;
                    // An empty font name keeps the view's default font. If loading the asset
                    // fails, the exception is ignored and the default stays.
                    if(!str.equals("")){
                        try {
                            Typeface tf = Typeface.createFromAsset(getAssets(), str);
                            dragTextView.SetTextFontStyle(tf, str);
                        }catch (Exception e){}
                    }

                    dragTextView.setLayoutParmasExistView(iEditInfo.textarr.get(i).params,iEditInfo.textarr.get(i).paramsRotation);
                    flTextManager.addView(dragTextView);
                    // A restored text starts unselected with its border hidden, so menu callbacks
                    // do not apply to it until it is tapped.
                    selectview = null;
                    dragTextView.HideBorderView();
                }
            }
        }
    }

    /**
     * Copies the working edits into the stored entry at pos. The matrix gets a new copy. Paths are
     * replaced only when the working list is non-null.
     */
    private void setImageMetaDataInfo(int pos){

        Utils.editImageList.get(pos).matrix = new Matrix(iEditInfo.matrix);

        if (iEditInfo.patharr != null) {
            Utils.editImageList.get(pos).patharr = new ArrayList<IPathInfo>();
            Utils.editImageList.get(pos).patharr.addAll(iEditInfo.patharr);
        }

        Utils.editImageList.get(pos).brightness = iEditInfo.brightness;
        Utils.editImageList.get(pos).contrast = iEditInfo.contrast;
        Utils.editImageList.get(pos).saturation = iEditInfo.saturation;

        // Text is read from the live views, not from iEditInfo.textarr, so text changes are stored
        // even when the text done callback never ran.
        if (flTextManager != null) {
            int childcount = flTextManager.getChildCount();
            Utils.editImageList.get(pos).textarr = new ArrayList<ITextInfo>();
            for (int i = 0; i < childcount; i++) {
                // The cast holds because this activity adds only DragTextView instances to
                // flTextManager.
                DragTextView textview = (DragTextView) flTextManager.getChildAt(i);
                ITextInfo textinfo = new ITextInfo();
                textinfo.params = textview.getTextParams();
                textinfo.paramsRotation = textview.getTextRotation();
                textinfo.usercolor = textview.getTextColor();
                textinfo.usertext = textview.getTextString();
                textinfo.userfont = textview.getTextFontStyle()+"";
                Utils.editImageList.get(pos).textarr.add(textinfo);
            }
        }
    }


    /** Previews a color adjustment on the image */
    public void onColorAdjustmentChange(ColorMatrix colorMatrix) {
        ivMatrix.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


    /**
     * A null list keeps the paths already there. onBackPressed then closes the draw menu and
     * redraws the paths from iEditInfo.
     */
    public void onDrawDoneClick(ArrayList<IPathInfo> patharr) {
        if (patharr != null) {
            iEditInfo.patharr = new ArrayList<IPathInfo>();
            iEditInfo.patharr.addAll(patharr);
        }
        onBackPressed();
    }

    /**
     * Stores the slider values. onBackPressed then rebuilds the filter from them in
     * setAdjustPreviewInfo.
     */
    public void onAdjustmentDoneClick(int brightness,int contrast,int saturation) {
        iEditInfo.brightness = brightness;
        iEditInfo.contrast = contrast;
        iEditInfo.saturation = saturation;
        onBackPressed();
    }

    /**
     * Takes a snapshot of every text view in the layer into iEditInfo.textarr, then closes the
     * text menu.
     */
    public void onTextDoneClick() {
        if (flTextManager != null) {
            int childcount = flTextManager.getChildCount();
            iEditInfo.textarr = new ArrayList<ITextInfo>();
            for (int i = 0; i < childcount; i++) {
                DragTextView textview = (DragTextView) flTextManager.getChildAt(i);
                ITextInfo textinfo = new ITextInfo();
                textinfo.params = textview.getTextParams();
                textinfo.paramsRotation = textview.getTextRotation();
                textinfo.usercolor = textview.getTextColor();
                textinfo.usertext = textview.getTextString();
                textinfo.userfont = textview.getTextFontStyle()+"";
                iEditInfo.textarr.add(textinfo);
            }
        }
        onBackPressed();
    }


    /**
     * Request code for TEditTextActivity, matched in onActivityResult.
     */
    public static final int RESULT_FROM_EDIT_TEXT=12;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sets the returned text on the selected view. If the result is empty, onBackPressed runs,
        // and with the text menu open it removes that empty view.
        if( resultCode == RESULT_OK  && requestCode == RESULT_FROM_EDIT_TEXT){

            if(selectview != null) {
                selectview.SetTextString(""+data.getStringExtra("stringtext") ,""+ data.getStringExtra("rectstring"));
                if(selectview.getTextString().equals("")) {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Sends a swipe to whichever menu is open; with none open, it hides the edit menu.
     */
    public void swipeTopToBottom() {
        if(textlayoutmenu !=null){
            textlayoutmenu.HideInnerBottomView();
        }else if(drawlayoutmenu !=null){
            drawlayoutmenu.HideInnerBottomView();
        }else if(adjustmentlayoutmenu !=null){
            adjustmentlayoutmenu.HideInnerBottomView();
        }else {
            llEditMenu.setVisibility(View.GONE);
        }
    }

    public void swipeBottomToTop() {
        if(textlayoutmenu !=null){
            textlayoutmenu.ShowInnerBottomView();
        }else if(drawlayoutmenu !=null){
            drawlayoutmenu.ShowInnerBottomView();
        }else if(adjustmentlayoutmenu !=null){
            adjustmentlayoutmenu.ShowInnerBottomView();
        }else {
            llEditMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The drawing view is put in state 1 while the draw menu is open; removeDrawLayoutView sets it
     * back to 0.
     */
    void addDrawLayoutView(){
        setDrawViewState(1);
        drawlayoutmenu=new DrawLayoutMenu(PhotoEditorActivity.this, drawView, position);
        llInflateView.addView(drawlayoutmenu.getBottomDrawView());
        llInflateView.setVisibility(View.VISIBLE);
    }

    void removeDrawLayoutView(){
        setDrawViewState(0);
        llInflateView.removeAllViews();
        drawlayoutmenu = null;
    }

    void addAdjustmentLayoutView(){
        // The sliders start from the photo's current values.
        adjustmentlayoutmenu=new AdjustmentLayoutMenu(PhotoEditorActivity.this);
        adjustmentlayoutmenu.setProgresVal(iEditInfo.brightness, iEditInfo.contrast,iEditInfo.saturation);
        llInflateView.addView(adjustmentlayoutmenu.getBottomDrawView());
        llInflateView.setVisibility(View.VISIBLE);
    }

    void removeAdjustmentLayoutView(){
        llInflateView.removeAllViews();
        adjustmentlayoutmenu = null;
    }

    void addTextLayoutView() {
        textlayoutmenu=new TextLayoutMenu(PhotoEditorActivity.this);
        llInflateView.addView(textlayoutmenu.getBottomDrawView());
        llInflateView.setVisibility(View.VISIBLE);
    }

    void removeTextLayoutView(){
        llInflateView.removeAllViews();
        textlayoutmenu = null;
    }


    /**
     * Closes the open menu, shows the toolbar and the edit menu again, and refreshes that layer
     * from iEditInfo. A color preview from onColorAdjustmentChange that was not confirmed is
     * replaced here by the stored values.
     */
    @Override
    public void onBackPressed() {

        if(drawlayoutmenu!=null){
            mToolbar.setVisibility(View.VISIBLE);
            removeDrawLayoutView();

            llEditMenu.setVisibility(View.VISIBLE);
            setDrawPreviewInfo();
        }else if(adjustmentlayoutmenu!=null){
            mToolbar.setVisibility(View.VISIBLE);
            removeAdjustmentLayoutView();

            llEditMenu.setVisibility(View.VISIBLE);
            setAdjustPreviewInfo();
        } else if(textlayoutmenu!=null){
            mToolbar.setVisibility(View.VISIBLE);
            // A selected text left empty is removed from the layer. Any other selected text is
            // only deselected.
            if(selectview != null) {
                if(selectview.getTextString().equals("")) {
                    flTextManager.removeView(selectview);
                    selectview=null;
                }
                else {
                    selectview.HideBorderView();
                    selectview=null;
                }
            }
            removeTextLayoutView();

            llEditMenu.setVisibility(View.VISIBLE);
        } else{
            // No menu is open, so the activity finishes. This path does not call
            // setImageMetaDataInfo; the done button does that first.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("position",position);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * The drawing layer matches the frame size and starts in state 0, outside draw mode.
     */
    private void addDrawView(int width, int height) {
        drawView = new DrawingView(this, 0,width,height);
        drawView.setDrawingCacheEnabled(true);
        flView.addView(drawView);
        setDrawViewState(0);
    }

    private void setDrawViewState(int state) {
        if (drawView != null) {
            drawView.setViewState(state);
        }
    }

    /**
     * Returns the largest power of two that keeps both halved sides above the request. For a
     * 4000x3000 image and 600x600, the halves are 2000x1500. The sample size grows to 2, then 4,
     * and stops because 500 is not above 600, so the decode is 1000x750.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {


        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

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


    //---------------------------SCALE,SCROLL,ROATION-------------------------------------------------------
    private Matrix matrix = new Matrix();
    /**
     * The matrix as it was when the gesture or the second finger began. Each move rebuilds from
     * it, so deltas do not pile up.
     */
    private Matrix savedMatrix = new Matrix();
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE, DRAG or ZOOM. Set on down events and read on each move.
     */
    private int mode = NONE;// None
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float startRotation = 0f;
    private float newRot = 0f;
    /**
     * Non-null only while two fingers are down. On moves it only serves as the flag that turns
     * rotation on.
     */
    private float[] lastEvent = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Below 10 px the fingers are nearly on top of each other. Zoom is not started
                // then, because newDist/oldDist would jump wildly.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. The remaining finger does not drag until a new
            // down event.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Down at (100,100) and a move to (130,90) shift the saved matrix by (30,-10).
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // oldDist 200 and newDist 300 give scale 1.5 about the midpoint of the
                        // fingers.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    if (lastEvent != null && event.getPointerCount() == 2) {
                        newRot = rotation(event);
                        // The angle change since the second finger touched down. The pivot is the
                        // matrix translation plus half the view size times the x scale.
                        float r = newRot - startRotation;

                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        float xc = (view.getWidth() / 2) * sx;
                        float yc = (view.getHeight() / 2) * sx;
                        matrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;

        }

        view.setImageMatrix(matrix);
        // Stored as a copy, so later gestures do not change the saved matrix in place.
        iEditInfo.matrix=new Matrix(matrix);
        return true;
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Calculate the degree to be rotated by.
     *
     * @return Degrees
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // The direction of the line from the second finger to the first, from -180 to 180 degrees.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

//------------------------------------CALCULATE FRAMELAYOUT WIDTH AND HEIGHT---------------------------------------------------------------------
    void calculateFrameLayoutAspectRatio() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int targetWidth,targetHeight;
        if (PreferenceManager.getImageMode().equals("square")) {
            targetWidth = displaymetrics.widthPixels;
            targetHeight = displaymetrics.widthPixels;
        } else {
            targetWidth = displaymetrics.widthPixels;
            targetHeight = displaymetrics.heightPixels;
        }
        // Define Aspect Rario
        float aspectRatio = (float) targetHeight / (float) targetWidth;
        // Device Screen Optimal Frame Rectangle for Given Photo Aspact
        int maxWidth = flView.getWidth();
        int maxHeight = flView.getHeight();
        // Reduces the width in 10 px steps until the height at the aspect ratio fits. With ratio
        // 1, width 700 and height 600, the loop stops at 600.
        while (true) {
            int calculateheight = (int) (maxWidth * aspectRatio);
            if (calculateheight <= maxHeight) {
                break;
            }
            maxWidth = maxWidth - 10;
        }
        int previewHeigth =flView.getWidth();
        int previewWidth = flView.getHeight();

    }


    /**
     * Adds degree to the red, green and blue channels on the 0 to 255 scale, with alpha unchanged.
     * At 30, a red value of 100 becomes 130.
     */
    public ColorMatrix setBrightness(final int degree) {
        float shift = degree * 1;
        return new ColorMatrix(
                new float[] { 1, 0, 0, 0, shift, 0, 1, 0, 0, shift, 0, 0, 1, 0, shift, 0, 0, 0, 1, 0 });
    }

    public ColorMatrix setContrast(final int degree) {

        // Scales each channel around mid-grey. The offset is chosen so 127.5 stays put: at degree
        // 1, scale is 2 and t is -127.5, so 127.5 maps to 127.5.
        float scale = degree + 1f;
        float t = (-0.5f * scale + 0.5f) * 255f;

        return new ColorMatrix(new float[] { scale, 0, 0, 0, t, 0, scale, 0, 0, t, 0, 0, scale, 0, t, 0, 0, 0, 1, 0 });
    }

    public ColorMatrix setSaturation(final int degree) {

        ColorMatrix colorMatrix = new ColorMatrix();
        // 256 is normal saturation (factor 1), 0 is greyscale, and 512 doubles it.
        colorMatrix.setSaturation(degree / 256f);
        return colorMatrix;
    }

    private void initImageLoader()
    {
        // ImageLoader is a process-wide singleton; this activity sets it up when its own field is
        // still null. The setup uses memory and disk caches, RGB_565 bitmaps and a 400 ms fade-in.
        if(imageLoader==null){
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

   //-------------------------ADD TEXT LAYOUT VIEW AND TEXT TO IT---------------------------------------------------------------------
    FrameLayout flTextManager;
    /**
     * The text layer matches the frame size. It is added after drawView, so it sits on top.
     */
    private void addTextManagerView(int width, int height) {
        flTextManager = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        flTextManager.setLayoutParams(lp);
        flView.addView(flTextManager);
    }

    private void addText() {

        DragTextView dragTextView=new DragTextView(PhotoEditorActivity.this,"Some Text Here...");
        dragTextView.intializeview(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete,
                R.drawable.border_textview,Utils.dpToPx(24));
        flTextManager.addView(dragTextView);
    }

    /**
     * The text view that the color, style, font, size and edit callbacks apply to. Those callbacks
     * do nothing while it is null.
     */
    DragTextView selectview=null;
    public void onTextColorChange(int color) {
        if(selectview != null)
            selectview.SetTextColor(color);
    }

    public void onTextStyleChange(boolean isbold, boolean isunderline) {
        if(selectview != null){
            selectview.SetTextStyle(isbold,isunderline);

            // Set The Texture
            Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.texture3);
            if(isbold) {
                BitmapShader txure= new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                selectview.SetTextTexture(txure);
            }else{
                selectview.RemoveTextTexture();
            }

            // set the underline
            selectview.SetTextUnderline(isunderline);
        }
    }

    public void onTextFontChange(Typeface tf, String str) {
        if(selectview != null)
            selectview.SetTextFontStyle(tf, str);
    }

    @Override
    public void onSingleTapOnTextView() {

        Intent intent=new Intent(PhotoEditorActivity.this,TEditTextActivity.class);
        // Sends the selected view's text to the edit screen, or "" if none is selected. The reply
        // comes back in onActivityResult.
        intent.putExtra("stringtext",selectview !=null? selectview.getTextString():"");
        startActivityForResult(intent,RESULT_FROM_EDIT_TEXT);

    }

    @Override
    public void onDoubleTapOnTextView() {
    }

    @Override
    public void onLayoutParamsTvModified(FrameLayout.LayoutParams iParam) {
        if(selectview != null) {
            selectview.setLayoutParmasExistView(iParam);
        }
    }

    @Override
    public void onTapListener(final View view) {

        // Taps on text are ignored while the draw or adjustment menu is open.
        if(drawlayoutmenu!=null || adjustmentlayoutmenu!=null)
            return;

        // The tapped view is two levels inside its DragTextView, so the grandparent is the one
        // selected.
        DragTextView dragtxtView= (DragTextView)(view.getParent().getParent());
        if(dragtxtView != selectview) {
            selectview = dragtxtView;

            selectview.ShowBorderView(R.drawable.border_textview);
            // Called with run() directly, so it executes at once on the current thread. It hides
            // the border on every text view except the new selection.
            new Runnable() {
                @Override
                public void run() {
                    int childcount = flTextManager.getChildCount();
                    for (int i = 0; i < childcount; i++) {
                        DragTextView textview = (DragTextView)(flTextManager.getChildAt(i));
                        if(textview != selectview){
                            textview.HideBorderView();
                        }
                    }
                }
            }.run();
        }

        // Tapping a text opens the text menu if it is not already open.
        if(textlayoutmenu ==null){
            llEditMenu.setVisibility(View.GONE);
            addTextLayoutView();
        }
    }

    @Override
    public void onTextDeleteTapListener() {
        if(selectview != null) {
            flTextManager.removeView(selectview);
            // Clears the selection through the same callback the text views use.
            onAddViewListener(selectview = null);
            if(textlayoutmenu !=null) {
                llEditMenu.setVisibility(View.VISIBLE);
                removeTextLayoutView();
            }
        }
    }

    @Override
    public void onAddViewListener(DragTextView dragedittext) {
        selectview=dragedittext;
    }

    @Override
    public boolean onSizeLessExceed(boolean operation) {
        // True while the selected text is smaller than 24, false from 24 up. A view must be
        // selected when this is called, since selectview is read directly.
        return !(selectview.getTextSize() >= 24f);
    }

    /**
     * Replaces the shared list with one default entry per selected photo. The null matrix makes
     * ImageLoaderCallBack fit the image on first load, and saturation 256 is the neutral value for
     * setSaturation.
     */
    void prepareEditData() {
        Utils.editImageList = new ArrayList<IEditImageInfo>();
        int Tsize = Utils.selectImageList.size();
        for (int i = 0; i < Tsize; i++) {
            IEditImageInfo iEditInfo = new IEditImageInfo();
            iEditInfo.matrix=null;
            iEditInfo.patharr = null;
            iEditInfo.brightness = 0;
            iEditInfo.contrast = 0;
            iEditInfo.saturation = 256;
            Utils.editImageList.add(iEditInfo);
        }
    }

}
