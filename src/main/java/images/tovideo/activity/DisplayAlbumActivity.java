/*
 * Shows the photos of one gallery bucket, chosen by the "bucketid" extra, in a one-page ViewPager,
 * and collects the picked photos when Next is tapped. onCreate reads the extras, slides the layout
 * in, wires the toolbar buttons, sets up the shared ImageLoader and builds the pager. Next runs
 * getSelection, which appends picks from the Utils.imageUri, albumimage, instaPhoto and dropPhoto
 * lists to Utils.selectImageList and the database. removenullObject then sorts that list by imgPos
 * and opens SelectImageActivity. Back instead stores this bucket's pick count and returns
 * RESULT_OK; all selection state lives in static Utils lists shared with other screens.
 */
package images.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.fragment.ViewPagerDisplayPhotoAdapter;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class DisplayAlbumActivity extends AppCompatActivity {

    /**
     * Used both as the slide-in duration and as its start delay, so the layout waits 300 ms and
     * then takes another 300 ms to arrive.
     */
    private static final int ANIM_DURATION_ACTIVITY = 300;
    ViewPager pager;
    /**
     * Used as a list index into Utils.imageUri by onResume, BackPressed and the pager adapter.
     */
    int bucketid;

    Context mContext;

    ViewPagerDisplayPhotoAdapter adapter;
    ImageLoader imageLoader;
    LinearLayout llParentView;
    ImageButton ivBtnBack, ivBtnNext;
    /**
     * Page count handed to the adapter, so the pager has a single page.
     */
    int Numboftabs = 1;
    /**
     * Read from the intent and passed on unchanged to SelectImageActivity.
     */
    int instaidx = 0;

    /**
     * Static so that setHeaderText can be called without an instance; it holds the view found by
     * the latest FindBYID.
     */
    static CustomTextView toolbarTitle;

    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Routes the toolbar back button through the same path as the system back key.
            BackPressed();
        }
    };

    /**
     * Blocks a second selection task from starting while one is running.
     */
    Boolean isNext = true;
    View.OnClickListener onclickNext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only one selection task runs at a time; the flag is set back to true when the task
            // finds nothing picked, so Next works again once photos are picked.
            if (isNext) {
                // The dialog cannot be cancelled by the user; getSelection dismisses it when
                // nothing is picked, and removenullObject dismisses it before moving on.
                pdSelection = new ProgressDialog(mContext, R.style.AppDialogTheme);
                pdSelection.setMessage("Preparing...");
                pdSelection.setCancelable(false);
                pdSelection.show();

                new getSelection().execute();
                isNext = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display_album);

        mContext = this;

        final Intent intent = this.getIntent();
        // Both extras default to 0 when the intent does not carry them.
        bucketid = intent.getIntExtra("bucketid", 0);
        instaidx = intent.getIntExtra("instaidx", 0);

        llParentView = (LinearLayout) findViewById(R.id.llParentView);
        // Needs llParentView, so it must come after the findViewById above.
        startIntroAnimation();

        FindBYID();

        // Must run before setViewPager, which hands imageLoader to the adapter.
        initImageLoader();

        setViewPager();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        String folder;
        try {
            // The lookup throws when bucketid is no longer a valid index, for example after
            // getSelection cleared Utils.imageUri, and the catch then sends the user back to
            // AlbumListActivity.
            folder = images.tovideo.utils.Utils.imageUri.get(bucketid).bucketid;

            // Rebuilds the loader when the field has been set to null.
            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e) {
            Intent intent = new Intent(mContext, AlbumListActivity.class);
            // CLEAR_TOP removes the activities above an AlbumListActivity that is already in the
            // task, so the user lands on the album list again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void FindBYID() {

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);

        // Needs toolbarTitle to be set first, so it must follow the findViewById above.
        setHeaderText();

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);
    }

    /**
     * Shows the count from Utils.noOfPics, for example "Photos (3)" when it is 3; other classes
     * can call it to refresh the title, but only after FindBYID has set toolbarTitle.
     */
    public static void setHeaderText() {
        toolbarTitle.setText("Photos (" + Utils.noOfPics + ")");

    }

    private void setViewPager() {

        pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter receives this activity, the shared loader and bucketid, so it shows the same
        // bucket that BackPressed recounts.
        adapter = new ViewPagerDisplayPhotoAdapter(
                getSupportFragmentManager(), Numboftabs, DisplayAlbumActivity.this, imageLoader, bucketid);

        pager.setAdapter(adapter);

        pager.setCurrentItem(0);
    }

    /**
     * Recounts this bucket's picks, clears the image caches and finishes with RESULT_OK.
     */
    private void BackPressed() {
        // Moves the show-case counter from 0 to 1 the first time; any other value is left as it
        // is.
        if (PreferenceManager.getShowCaseCounter() == 0)
            PreferenceManager.setShowCaseCounter(1);

        int size = images.tovideo.utils.Utils.imageUri.get(bucketid).imgUri.size();
        // Counts the entries with imgPos >= 0; for example, imgPos values -1, 0 and 2 give a count
        // of 2.
        int counter = 0;
        for (int j = 0; j < size; j++) {
            int sidx = images.tovideo.utils.Utils.imageUri.get(bucketid).imgUri.get(j).imgPos;
            if (sidx >= 0) {
                counter++;
            }
        }
        images.tovideo.utils.Utils.imageUri.get(bucketid).count = counter;

        // ImageLoader.getInstance returns one shared loader, so this also empties the caches used
        // by other screens.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }
    }

    @Override
    public void onBackPressed() {
        BackPressed();
    }

    /**
     * Places the parent layout one screen width to the left and animates it back to 0; on a
     * 1080-pixel screen it moves from -1080 to 0.
     */
    private void startIntroAnimation() {
        int screenWidth = Utils.getScreenWidth();

        llParentView.setTranslationX(-screenWidth);
        llParentView.animate().translationX(0).setDuration(ANIM_DURATION_ACTIVITY)
                .setStartDelay(ANIM_DURATION_ACTIVITY);

    }

    //Initialize the image loader
    private void initImageLoader() {
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory; images are
        // cached in memory and on disk and fade in over 400 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // The weak memory cache lets the garbage collector reclaim cached bitmaps under memory
        // pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();

        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }

    /**
     * Shared by both tasks: getSelection dismisses it when there is no selection, and
     * removenullObject dismisses it otherwise.
     */
    ProgressDialog pdSelection = null;

    /**
     * Runs the selection in three steps: onPreExecute on the UI thread, doInBackground on a worker
     * thread, then onPostExecute back on the UI thread.
     */
    private class getSelection extends AsyncTask<Void, Void, String> {

        /**
         * Opened in onPreExecute and written in doInBackground; onPostExecute closes it only when
         * the selection is not empty.
         */
        AssetsDataBaseHelper db = null;

        @Override
        protected void onPreExecute() {
            try {
                // Clears earlier rows and writes the board's picks again, so the table holds the
                // board and this selection. If an IOException is thrown, db stays null.
                db = new AssetsDataBaseHelper(mContext);
                db.deleteAll();
                for (ImageSelect board : Utils.selectImageList)
                    db.addImageDetail(board);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Gallery buckets: an entry counts as picked when imgPos >= 0, and that imgPos
                // becomes the order key used by removenullObject.
                int sizebucket = Utils.imageUri.size();
                for (int idx = 0; idx < sizebucket; idx++) {
                    int size = Utils.imageUri.get(idx).imgUri.size();
                    for (int j = 0; j < size; j++) {
                        int sidx = Utils.imageUri.get(idx).imgUri.get(j).imgPos;

                        if (sidx >= 0) {
                            ImageSelect imgselect = new ImageSelect();

                            // Reads the stored index id and stores the next one, so ids keep
                            // rising across selections; a stored 5 gives this pick 5 and stores 6.
                            imgselect.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(imgselect.indexId + 1);
                            imgselect.imgId = Utils.imageUri.get(idx).imgUri.get(j).imgId;
                            imgselect.imgUri = Utils.imageUri.get(idx).imgUri.get(j).imgUri.toString();
                            // Gallery picks have no crop (-1) and both source flags set to false.
                            imgselect.cropIndex = -1;
                            imgselect.isFb = false;
                            imgselect.imgPos = sidx;
                            imgselect.isDropBox = false;

                            db.addImageDetail(imgselect);

                            Utils.selectImageList.add(imgselect);
                        }
                    }
                }

                // Album images get imgId -1 and isFb true; after copying, their imgPos is reset to
                // -1 and the album count set to 0, so they are not picked again next time.
                int sizefbuser = Utils.albumimage.size();
                for (int idx = 0; idx < sizefbuser; idx++) {
                    int size = Utils.albumimage.get(idx).imageData.size();

                    for (int j = 0; j < size; j++) {
                        int sidx = Utils.albumimage.get(idx).imageData.get(j).imgPos;

                        if (sidx >= 0) {
                            ImageSelect imgselect = new ImageSelect();

                            imgselect.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(imgselect.indexId + 1);

                            imgselect.imgId = -1;
                            imgselect.imgUri = Utils.albumimage.get(idx)
                                    .imageData.get(j).ImgUrl.toString();
                            imgselect.cropIndex = -1;
                            imgselect.isFb = true;
                            imgselect.imgPos = sidx;
                            imgselect.isDropBox = false;

                            db.addImageDetail(imgselect);

                            Utils.selectImageList.add(imgselect);

                            Utils.albumimage.get(idx).imageData.get(j).imgPos = -1;
                            Utils.albumimage.get(idx).count = 0;
                        }
                    }
                }

                // instaPhoto picks are also marked isFb true, and their imgPos is reset after
                // copying.
                int sizeinsta = Utils.instaPhoto.size();
                for (int idx = 0; idx < sizeinsta; idx++) {
                    int sidx = Utils.instaPhoto.get(idx).imgPos;

                    if (sidx >= 0) {
                        ImageSelect imgSelectInsta = new ImageSelect();

                        imgSelectInsta.indexId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(imgSelectInsta.indexId + 1);
                        imgSelectInsta.imgId = -1;
                        imgSelectInsta.imgUri = Utils.instaPhoto.get(idx)
                                .ImgUrl;
                        imgSelectInsta.cropIndex = -1;
                        imgSelectInsta.isFb = true;
                        imgSelectInsta.imgPos = sidx;
                        imgSelectInsta.isDropBox = false;

                        Utils.instaPhoto.get(idx).imgPos = -1;
                        db.addImageDetail(imgSelectInsta);
                        Utils.selectImageList.add(imgSelectInsta);
                    }
                }

                // dropPhoto picks are marked isDropBox true; their imgPos is not reset here, but
                // onPostExecute clears dropPhoto when the selection is not empty.
                int sizedropbox = Utils.dropPhoto.size();
                for (int idx = 0; idx < sizedropbox; idx++) {
                    int sidx = Utils.dropPhoto.get(idx).imgPos;

                    if (sidx >= 0) {
                        ImageSelect imgSelectDropbox = new ImageSelect();
                        imgSelectDropbox.indexId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(imgSelectDropbox.indexId + 1);

                        imgSelectDropbox.imgId = -1;
                        imgSelectDropbox.imgUri = Utils.dropPhoto.get(idx).ImgUrl;
                        imgSelectDropbox.cropIndex = -1;
                        imgSelectDropbox.isFb = false;
                        imgSelectDropbox.imgPos = sidx;
                        imgSelectDropbox.isDropBox = true;

                        db.addImageDetail(imgSelectDropbox);
                        Utils.selectImageList.add(imgSelectDropbox);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The test is on the whole list, which also holds entries added before this run.
            if (Utils.selectImageList.size() > 0) {

                // Clearing Utils.imageUri makes a later onResume of this screen fall into its
                // catch branch.
                if (Utils.imageUri.size() > 0)
                    Utils.imageUri.clear();

                if (Utils.dropPhoto.size() > 0)
                    Utils.dropPhoto.clear();

                if (Utils.arrlink.size() > 0)
                    Utils.arrlink.clear();

                if (Utils.arraySelList.size() > 0)
                    Utils.arraySelList.clear();

                if (db != null)
                    db.close();

                // Sorting runs in a second task, and the dialog stays up until that task ends.
                new removenullObject().execute();
            } else {
                if (pdSelection != null && pdSelection.isShowing()) {
                    pdSelection.dismiss();
                }
                // Lets Next start a new selection task.
                isNext = true;
                Toast.makeText(mContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class removenullObject extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            // Orders by imgPos, lowest first; for example 2, 0, 1 becomes 0, 1, 2, and
            // Collections.sort is stable, so equal imgPos values keep their order.
            Comparator<ImageSelect> compImgPos = new Comparator<ImageSelect>() {

                @Override
                public int compare(ImageSelect lhs, ImageSelect rhs) {
                    return Integer.valueOf(lhs.getImgPos()).compareTo(Integer.valueOf(rhs.getImgPos()));
                }
            };
            Collections.sort(Utils.selectImageList, compImgPos);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (pdSelection != null && pdSelection.isShowing()) {
                pdSelection.dismiss();
            }

            // Passes instaidx on, and CLEAR_TOP removes the activities above an existing
            // SelectImageActivity.
            Intent displayintent = new Intent(DisplayAlbumActivity.this, SelectImageActivity.class);
            displayintent.putExtra("instaidx", instaidx);
            displayintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(displayintent);
        }
    }

}
