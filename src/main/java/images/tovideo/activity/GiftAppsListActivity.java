/*
 * Lists suggested apps fetched from a server, leaving out apps already installed on the device.
 * onCreate loads an ad, sets up the ImageLoader, the toolbar and an empty RecyclerView backed by
 * GiftBannerListAdapter. When Utils reports a connection, it shows a blocking dialog and starts
 * GetImagebenner. That task stores the package name in Constants, fetches "package,name" strings
 * through URLsearch into Constants.apppackagtenamelistbenner, builds packArr from the apps not
 * installed, and hands the list to the adapter on the UI thread. With no connection only a toast
 * is shown, and the list stays empty.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovide.drawerview.GlobalMenuAdapter;
import images.tovideo.adapter.GiftBannerListAdapter;
import images.tovideo.adsbanner.Constants;
import images.tovideo.adsbanner.URLsearch;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class GiftAppsListActivity extends Activity {

    ImageButton ivBtnBack, ivBtnNext;
    Context mContext;

    RecyclerView recyclerView;
    GiftBannerListAdapter giftBannerAdapter;

    CustomTextView toolbarTitle;

    ProgressDialog pDialog;

    /**
     * Filled on the worker thread in doInBackground and read in onPostExecute on the UI thread.
     */
    ArrayList<GlobalMenuAdapter.GlobalMenuItem> packArr;

    ImageLoader imageLoader;

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_giftapps_list);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mContext = GiftAppsListActivity.this;

        //init image loader
        initImageLoader();

        // initImageLoader must run first, because setupRecyclerFeed hands imageLoader to the
        // adapter.
        FindByID();


        setupRecyclerFeed();

        if (Utils.isInternetConnected(mContext)) {
            pDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // pDialog is created only on this branch, which is why onPostExecute checks it for
            // null.
            new GetImagebenner().execute();
        } else {
            Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }

    private void FindByID() {

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);

        toolbarTitle.setText("Apps Suggestion");

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setVisibility(View.GONE);

    }

    private void setupRecyclerFeed() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // bound before they scroll into view.
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        giftBannerAdapter = new GiftBannerListAdapter(mContext, imageLoader);

        recyclerView.setAdapter(giftBannerAdapter);
    }

    /**
     * Returns true when PackageManager finds the package; any exception, such as
     * NameNotFoundException for an app that is not installed, gives false.
     */
    private boolean checkPackageExist(String packegename) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packegename, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            // Clears the caches of the shared loader singleton, so other screens lose their cached
            // images too.
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();

        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }

    /**
     * Fetches the suggestion list on a worker thread and fills the adapter on the UI thread.
     */
    public class GetImagebenner extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            try {
                // Stored before the fetch starts; if getPackageName throws, a fixed name is used
                // instead.
                Constants.PACKAGE_NAME = mContext.getPackageName();
            } catch (Exception e) {
                Constants.PACKAGE_NAME = "com.veltefen.maker";
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Network call on the worker thread; a null result makes the task return false.
            Constants.apppackagtenamelistbenner = new URLsearch().get_app_packagename_listbanner();

            // A new list is built on each run, so rows from an earlier run do not carry over.
            packArr = new ArrayList<>();
            if (Constants.apppackagtenamelistbenner != null) {
                for (int i = 0; i < Constants.apppackagtenamelistbenner.length; i++) {
                    // Each entry is two comma-separated parts, with the package name first.
                    // Example: "a.b,Name" splits into ["a.b", "Name"].
                    String array[] = Constants.apppackagtenamelistbenner[i].toString().split(",");
                    // Apps that are already installed, and entries with no name, are skipped. The
                    // index i keeps each item's position in the full server list.
                    if (checkPackageExist(array[0]) == false && array.length > 1) {
                        GlobalMenuAdapter.GlobalMenuItem rowItem = new GlobalMenuAdapter.GlobalMenuItem(array[1], array[0], i);
                        packArr.add(rowItem);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed whatever the result, so the screen does not stay blocked.
            if (pDialog != null) {
                pDialog.dismiss();
            }

            // The adapter gets rows only when the fetch succeeded and at least one suggested app
            // is not installed; otherwise the list keeps its current contents.
            if (result && packArr.size() > 0) {
                giftBannerAdapter.setItems(packArr);
            }
        }
    }

}
