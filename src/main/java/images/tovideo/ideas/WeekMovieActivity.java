/*
 * Shows the device's images added during the last seven days in a three-column grid and passes the
 * chosen ones to SelectImageActivity. prepareMedia queries MediaStore, keeps rows whose file still
 * exists, and stores them as one bucket in the shared Utils.imageUri list before attaching
 * WeekImageListAdapter, so setupRecyclerFeed must run first. The Next button runs getselection,
 * which rewrites the image database and Utils.selectImageList from that bucket's entries with a
 * non-negative imgPos, ordered by imgPos.
 */
package images.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.activity.SelectImageActivity;
import images.tovideo.adapter.WeekImageListAdapter;
import images.tovideo.object.AlbumImageSelect;
import images.tovideo.object.ImageSelect;
import images.tovideo.object.SelectBucketImage;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;
import images.tovideo.view.RevealBackgroundView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WeekMovieActivity extends Activity{

    RecyclerView recyclerView;
    Context pageContext;

    ImageLoader imageLoder;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack,ivBtnNext;
    RevealBackgroundView rbView;
    WeekImageListAdapter weekListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_album_list);

        pageContext = this;
        initImageLoader();

        rbView = (RevealBackgroundView)findViewById(R.id.vRevealBackground);
        rbView.setVisibility(View.GONE);

        toolbarTitle = (CustomTextView)findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Weekend Photos");

        ivBtnBack = (ImageButton)findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = (ImageButton)findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);

        setupRecyclerFeed();
        // Runs after setupRecyclerFeed because it sets the adapter on recyclerView.
        prepareMedia();
    }

    private void setupRecyclerFeed(){
        recyclerView = (RecyclerView) findViewById(R.id.rvAlbumList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(pageContext, 3);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void prepareMedia() {

        // Emptied first so the list holds only this query's bucket, which getselection reads at
        // index 0.
        if (Utils.imageUri.size() > 0) {
            Utils.imageUri.clear();
        }

        // Both bounds are in seconds because DATE_ADDED is stored in seconds; the window is seven
        // calendar days, 604,800 seconds unless a daylight-saving change falls inside it.
        long toda = System.currentTimeMillis()/1000;
        long lastweek = (getLastWeekDate()) / 1000;

        List<AlbumImageSelect> imgImageSelects;
        SelectBucketImage buckimage;
        final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA ,MediaStore.Images.Media.BUCKET_ID
                , MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

        // Rows are filtered by DATE_ADDED but ordered by DATE_TAKEN, newest taken first, so a
        // photo added yesterday but taken long ago sorts after recent shots.
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN +" DESC";

        final String[] arg = new String[]{lastweek+"",toda+""};

        // Inclusive on both ends: an image added exactly at lastweek or at the current second is
        // kept.
        String where = MediaStore.Images.Media.DATE_ADDED+">=? and "+MediaStore.Images.Media.DATE_ADDED+"<=?";

        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, arg, orderBy);

        if (imageCursor.getCount() < 0) {
            return;
        }

        // An empty result skips the block: no adapter is set, Utils.imageUri stays empty, and Next
        // then shows the "No Images..." toast.
        if (imageCursor.moveToFirst()) {
            buckimage = new SelectBucketImage();

            int idColumn = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);

            imgImageSelects = new ArrayList<>();

            do {

                int id = imageCursor.getInt(idColumn);

                Uri path = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                String filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Rows whose file no longer exists on disk are dropped, so the grid can hold fewer
                // items than the cursor.
                if (new File(filePath).exists()) {
                    // Defaults survive a failed parse: a null or non-numeric WIDTH or HEIGHT
                    // leaves width 0 and height 1, and parsing stops at the first failure, so a
                    // bad HEIGHT still keeps a parsed width.
                    int width = 0, height = 1;

                    try {
                        width = Integer.parseInt(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                        height = Integer.parseInt(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                    } catch (Exception e) {

                    }

                    AlbumImageSelect imgImageSelect = new AlbumImageSelect();
                    imgImageSelect.imgUri = path;
                    imgImageSelect.imgId = id;
                    // -1 marks an image as unselected; getselection keeps only entries with imgPos
                    // 0 or more.
                    imgImageSelect.imgPos = -1;
                    imgImageSelect.width = width;
                    imgImageSelect.height = height;

                    imgImageSelects.add(imgImageSelect);
                }

            } while (imageCursor.moveToNext());

            // All results go into a single bucket with id "0".
            buckimage.bucketid = "0";
            buckimage.imgUri = new ArrayList<>();
            buckimage.imgUri.addAll(imgImageSelects);
            Utils.imageUri.add(buckimage);

            weekListAdapter = new WeekImageListAdapter(pageContext, imageLoder);
            recyclerView.setAdapter(weekListAdapter);
        }
        imageCursor.close();

    }

    /**
     * Returns milliseconds for the same wall-clock time seven calendar days ago; across a
     * daylight-saving change this differs from now by 167 or 169 hours rather than 168.
     */
    private long getLastWeekDate() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return calendar.getTime().getTime();
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    View.OnClickListener onclickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getselection();
        }
    };

    /**
     * Rebuilds the stored selection from the only bucket, then opens SelectImageActivity or shows
     * a toast; each branch dismisses the dialog.
     */
    private void getselection() {
        final ProgressDialog pd = new ProgressDialog(pageContext,R.style.AppDialogTheme);
        pd.setMessage("Preparing...");
        pd.setCancelable(false);
        pd.show();
        AssetsDataBaseHelper helper = null;
        ImageSelect item ;
        try {
            helper = new AssetsDataBaseHelper(getApplicationContext());
            // Previous stored image details are removed first; an IOException is only printed and
            // the method goes on.
            helper.deleteAll();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (Utils.selectImageList.size() > 0) {
                Utils.selectImageList.clear();
            }

            // With no bucket at all the user sees "No Images..."; with a bucket but nothing
            // chosen, "Select At Least One Image".
            if (Utils.imageUri.size() > 0) {
                int position = 0;
                int size = Utils.imageUri.get(position).imgUri.size();
                for (int i = 0; i < size; i++) {
                    int pos = Utils.imageUri.get(position).imgUri.get(i).imgPos;
                    if (pos >= 0) {

                        item = new ImageSelect();
                        // Each chosen image takes the next value of a persisted counter: starting
                        // at 12 with two chosen gives 12 and 13 and stores 14.
                        int getIndex=PreferenceManager.getIndexId();
                        item.indexId=getIndex;
                        PreferenceManager.setIndexId(getIndex+1);
                        // The media-store id and the content URI string are copied from the grid
                        // entry; cropIndex starts at -1.
                        item.imgId = Utils.imageUri.get(position).imgUri.get(i).imgId;
                        item.imgUri = Utils.imageUri.get(position).imgUri.get(i).imgUri.toString();
                        item.cropIndex = -1;
                        item.isFb = false;
                        item.imgPos=pos;
                        item.isDropBox = false;
                        helper.addImageDetail(item);
                        Utils.selectImageList.add(item);
                    }
                }

                if (Utils.selectImageList.size() > 0) {
                    if (Utils.imageUri.size() > 0) {
                        // The bucket is discarded once a selection exists, leaving the choice only
                        // in Utils.selectImageList.
                        Utils.imageUri.clear();
                    }

                    Comparator comp = new Comparator<ImageSelect>() {
                        @Override
                        public int compare(ImageSelect s1, ImageSelect s2) {
                            return Integer.valueOf(s1.getImgPos()).compareTo(Integer.valueOf(s2.getImgPos()));
                        }
                    };
                    // Orders by imgPos ascending, e.g. 4, 2, 9 become 2, 4, 9; the stable sort
                    // keeps ties in scan order.
                    Collections.sort(Utils.selectImageList, comp);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Intent intent = new Intent(WeekMovieActivity.this, SelectImageActivity.class);
                    // Clear-top brings an existing SelectImageActivity instance in this task to
                    // the front, closing activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(pageContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(pageContext, "No Images...", Toast.LENGTH_SHORT).show();
            }
        }
        catch (ArrayIndexOutOfBoundsException ex){

        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
    /**
     * Same loader settings as the Instagram screen: memory and disk cache, RGB_565, a 400 ms fade
     * and a weak memory cache; both init the one ImageLoader singleton.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config  = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
        imageLoder = ImageLoader.getInstance();
        imageLoder.init(config);

    }
}
