/*
 * Lets the user pick Instagram photos for a movie and passes the chosen ones to
 * SelectImageActivity. onCreate copies the date range and type from intent extras into Utils
 * statics and builds the grid. updateUI then either fetches thumbnails with a stored token or
 * starts authorization, and the listener's onSuccess runs loadImageData to fill the shared
 * Utils.instaPhoto list. The Next button runs getselection, which rewrites the image database and
 * Utils.selectImageList from entries with a non-negative imgPos, sorted by that position.
 */
package images.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.dina.oauth.instagram.InstagramApp;

import com.veltefen.maker.R;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.activity.SelectImageActivity;
import images.tovideo.adapter.FbImageListAdapter;
import images.tovideo.instagram.InstaImageDetail;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;
import images.tovideo.view.RevealBackgroundView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class InstaMovieMakerActivity extends Activity{

    RecyclerView recyclerView;
    Context pageContext;
    public static final String APIURL = "https://api.instagram.com/v1";
    static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    public static String CALLBACKURL = "instagram://connect";
    private InstagramApp mApp;
    ImageLoader imageLoder;
    /**
     * Created only when a token already exists and stays null on the authorize path, so
     * onPostExecute checks for null before dismissing.
     */
    ProgressDialog pd = null;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack, ivBtnNext;
    RevealBackgroundView rbView;
    FbImageListAdapter instaListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both extras must be present as numeric strings, since Long.parseLong throws
        // NumberFormatException on null or non-digits and onCreate would stop here.
        Utils.startDate = Long.parseLong(getIntent().getStringExtra("sdate"));
        Utils.endDate = Long.parseLong(getIntent().getStringExtra("edate"));
        Utils.condition = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_album_list);

        pageContext = this;
        initImageLoader();

        rbView = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        rbView.setVisibility(View.GONE);

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Instagram Photos");

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);

        setupRecyclerFeed();
        updateUI();
    }

    private void setupRecyclerFeed(){
        recyclerView = (RecyclerView) findViewById(R.id.rvAlbumList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(pageContext, 3);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void updateUI() {

        // For "all" the client is built with 0L, 0L and a false final flag; any other type passes
        // Utils.startDate, Utils.endDate and true.
        if (Utils.condition.equals("all")) {
            mApp = new InstagramApp(this, CLIENT_ID, CLIENT_SECRET, CALLBACKURL,false,0L,0L,false);
        } else {
            mApp = new InstagramApp(this, CLIENT_ID, CLIENT_SECRET, CALLBACKURL,false,Utils.startDate,Utils.endDate,true);
        }
        mApp.setListener(listener);

        // With a stored token the thumbnail fetch starts at once behind a non-cancelable dialog;
        // without one, authorize is called and no dialog is shown.
        if (mApp.hasAccessToken()) {
            pd = new ProgressDialog(InstaMovieMakerActivity.this,R.style.AppDialogTheme);
            pd.setCancelable(false);
            pd.setMessage("Connecting to Instagram...");
            pd.show();
            mApp.fetchThumeurl();
        } else {
            mApp.authorize();
        }
    }

    View.OnClickListener onclickNext=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getselection();
        }
    };

    View.OnClickListener onclickBack=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills Utils.instaPhoto from the client's lists: onPreExecute clears it on the UI thread,
     * doInBackground builds entries, and onPostExecute dismisses the dialog and attaches the
     * adapter on the UI thread.
     */
    class loadImageData extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Utils.instaPhoto.size()>0)
            {
                Utils.instaPhoto.clear();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Iterates by lowimglist's length and reads thmlist at the same index, so thmlist must
            // hold at least as many entries or get throws IndexOutOfBoundsException.
            int size =mApp.lowimglist.size();
            for (int i=0;i<size;i++)
            {
                InstaImageDetail item=new InstaImageDetail();
                item.ImgUrl=mApp.lowimglist.get(i);
                item.ImgPicture=mApp.thmlist.get(i);

                // The first 16 photos start out selected
                if(i<=15){
                    // Selected positions are numbered from 1: index 0 gets 1, index 15 gets 16,
                    // and index 16 onward gets -1, which getselection treats as unselected.
                    item.imgPos=i+1;
                }else{
                    item.imgPos=-1;
                }
                Utils.instaPhoto.add(item);

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Set to 16 regardless of how many photos loaded; with 5 photos only positions 1 to 5
            // exist, yet the counter is still 16.
            PreferenceManager.setCounter(16);
            instaListAdapter = new FbImageListAdapter(InstaMovieMakerActivity.this, imageLoder);
            recyclerView.setAdapter(instaListAdapter);
            PreferenceManager.setInstaUserName("" + mApp.getUserName());
        }
    }

    InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

        @Override
        public void onSuccess() {
            new loadImageData().execute();
        }

        @Override
        public void onFail(String error) {
            InstaMovieMakerActivity.this.finish();
        }
    };

    /**
     * Rebuilds the stored selection from Utils.instaPhoto, then either opens SelectImageActivity
     * or shows a toast; the dialog is dismissed on both branches.
     */
    private void getselection() {
        final ProgressDialog pd = new ProgressDialog(pageContext,R.style.AppDialogTheme);

        pd.setMessage("Preparing...");
        pd.setCancelable(false);
        pd.show();
        AssetsDataBaseHelper helper = null;
        ImageSelect item;
        try {
            helper = new AssetsDataBaseHelper(getApplicationContext());
            // Earlier stored image details are removed before new ones are added; an IOException
            // is only printed and the method continues.
            helper.deleteAll();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try{
            if (Utils.selectImageList.size() > 0) {
                Utils.selectImageList.clear();
            }

            int size = Utils.instaPhoto.size();
            for (int i = 0; i < size; i++) {
                int pos = Utils.instaPhoto.get(i).imgPos;
                if (pos >= 0){
                    item = new ImageSelect();
                    // Index ids come from a persisted counter advanced once per chosen photo:
                    // starting at 7 with three chosen gives ids 7, 8, 9 and leaves 10 stored.
                    int getIndex=PreferenceManager.getIndexId();
                    item.indexId=getIndex;
                    PreferenceManager.setIndexId(getIndex+1);
                    // A remote photo has no media-store id, so imgId and cropIndex are -1, the URL
                    // string is kept as imgUri, and isFb is set true.
                    item.imgId =-1;
                    item.imgUri = Utils.instaPhoto.get(i).ImgUrl.toString();
                    item.cropIndex =-1;
                    item.isFb =true;
                    item.imgPos=pos;
                    item.isDropBox = false;
                    helper.addImageDetail(item);
                    Utils.selectImageList.add(item);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex){

        }

        if (Utils.selectImageList.size() > 0) {
            if (Utils.instaPhoto.size() > 0) {
                Utils.instaPhoto.clear();
            }

            Comparator comp = new Comparator<ImageSelect>() {
                @Override
                public int compare(ImageSelect s1, ImageSelect s2) {
                    return Integer.valueOf(s1.getImgPos()).compareTo(Integer.valueOf(s2.getImgPos()));
                }
            };
            // Sorts ascending by imgPos, so positions 3, 1, 2 come out as 1, 2, 3; equal positions
            // keep their order because Collections.sort is stable.
            Collections.sort(Utils.selectImageList, comp);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Intent intent = new Intent(InstaMovieMakerActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx",2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(pageContext,"Select At Least One Image",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures the shared ImageLoader singleton: memory and disk caching, RGB_565 bitmaps at 2
     * bytes per pixel instead of 4, a 400 ms fade-in, and a weak-reference memory cache.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config  = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
        imageLoder = ImageLoader.getInstance();
        imageLoder.init(config);
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
