/*
 * Fetches a list of birthday theme names from a SOAP web service on a background task and then
 * builds a one-tab ViewPager whose adapter receives the activity's image loader. The names go into
 * a shared static list that is created fresh before each fetch. The public downloadTheme method
 * downloads two PNG files per theme by chaining two tasks: the name as given, then the name with
 * "thumb_" removed. The noOfImg field carries the step between the tasks. After the second file is
 * saved, a local "refreshadapter" broadcast carries the list position. The image loader is
 * configured in onCreate and its caches are cleared in onDestroy.
 */
package images.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import images.tovideo.fragment.ViewPageGiftThemeAdapter;
import images.tovideo.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GiftThemeListActivity extends AppCompatActivity {
    Toolbar mToolBar;
    /**
     * Public and static, so code outside this activity can read it. onCreate replaces it with an
     * empty list only when online; offline it keeps the previous run's contents, or null if it was
     * never set.
     */
    public static ArrayList<String> themeNameArr;
    ProgressDialog pDialog;
    Context mContext;
    ViewPageGiftThemeAdapter adapter;
    ViewPager pager;
    ImageLoader imageLoader;
    boolean ifFromDrawer = false;
    /**
     * Passed to the adapter as its tab count.
     */
    int Numboftabs = 1;
    ImageButton ivBtnBack;
    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gifttheme_list);
        mContext = this;
        // On a new activity the field is still null, so the loader is always configured here,
        // before setViewPager hands it to the adapter.
        if (imageLoader == null) {
            initImageLoader();
        }
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        FindByID();
        // The extra is stored in the static Utils field, not in the local ifFromDrawer field, and
        // it defaults to false when absent.
        Utils.isFromDrawer = getIntent().getBooleanExtra("ifFromDrawer", false);
        // Online, the pager is built later in onPostExecute, whether or not the fetch succeeds.
        // Offline, it is built at once and no fetch runs.
        if (Utils.isInternetConnected(mContext)){
            pDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
            // The list must exist before execute, because doInBackground appends to it from the
            // worker thread.
            themeNameArr = new ArrayList<String>();
            new load_theme_from_url().execute();
        } else {
            setViewPager();
            Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void FindByID() {
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
    }

    private void setViewPager() {
        // Assign the ViewPager view object to pager
        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPageGiftThemeAdapter(getSupportFragmentManager(),
                Numboftabs, mContext, imageLoader);
        pager.setAdapter(adapter);
    }
    /**
     * Makes one SOAP 1.1 call and fills themeNameArr. It reports true only when the call completed
     * and returned a non-null response.
     */
    class load_theme_from_url extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends one string property, name=birthday. The dotNet flag makes the envelope use the
         * .NET-style encoding the service expects. Any timeout, I/O or XML parse error returns
         * false before a response is read.
         */
        protected Boolean doInBackground(Void... params) {
            SoapObject objThemelist = new SoapObject("ns_songlist",
                    "get_videoappsthemeslist");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            PropertyInfo prop_name = new PropertyInfo();
            prop_name.setName("name");
            prop_name.setValue("birthday");
            prop_name.setType(String.class);
            objThemelist.addProperty(prop_name);

            envelope.setOutputSoapObject(objThemelist);
            envelope.dotNet = true;
            String url = "http://www.appserver.example/vm/ws_songlist.asmx";
            String SOAP_ACTION = "ns_songlist/get_videoappsthemeslist";
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
            } catch (SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                return false;
            } catch (XmlPullParserException e) {
                return false;
            }
            SoapObject response = null;
            try {
                response = (SoapObject) envelope.getResponse();
                if (response != null) {
                    // Each response property becomes one string entry, in response order. If
                    // reading fails partway, the entries already added stay in the list even
                    // though false is returned.
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        String strDetails = "";
                        strDetails += response.getProperty(i).toString();
                        themeNameArr.add(strDetails);
                    }
                } else {
                    return false;
                }
            } catch (SoapFault e) {
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread. It builds the pager even after a failure, so the screen still
         * appears, with whatever themeNameArr holds.
         */
        protected void onPostExecute(Boolean result) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            if (!result)
                Toast.makeText(mContext, "Error in Downloading File...", Toast.LENGTH_SHORT).show();
            setViewPager();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both caches are emptied, so images cached during this visit are not reused on the next
        // one.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }
    }
    /**
     * Defaults: cache in memory and on disk, and decode as RGB_565, which uses 2 bytes per pixel
     * instead of 4 for ARGB_8888. Images fade in over 400 ms. The weak memory cache lets the
     * garbage collector reclaim bitmaps under memory pressure. ImageLoader.getInstance returns a
     * process-wide singleton, and init configures it.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(

                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public void downloadTheme(String themeName, int position) {
        if (Utils.isInternetConnected(mContext)) {
            // Resets the step so every new download starts with the file named exactly as passed.
            noOfImg = 0;
            new downloadThemeTask(themeName,position).execute();
        } else {
            Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Step counter shared by chained downloadThemeTask instances: 0 fetches the name as given, 1
     * fetches the name without "thumb_".
     */
    int noOfImg = 0;
    class downloadThemeTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;
        String themename;
        int position;
        public downloadThemeTask(String themeName, int position) {
            // Lower-cased once, so both the server URL and the local file name use the same form.
            this.themename = themeName.toLowerCase();
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            mProgressDialog.setMessage("Downloading Themes..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            InputStream input = null;
            OutputStream output = null;
            int count;
            String urlString = "", path = "";
            // Resolves to <external storage>/<app folder name>/Themes.
            String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" +
                mContext.getResources().getString(R.string.app_folder_name) + "/Themes";
            switch (noOfImg) {
                case 0:
                    // Only step 0 creates the folder, and only if it is missing. The empty
                    // .nomedia file tells the Android media scanner to skip the folder; a failure
                    // to create it is ignored.
                    File mFolder = new File(dirPath);
                    if (!mFolder.exists()) {
                        mFolder.mkdirs();
                        File noMedia = new File(dirPath, ".nomedia");
                        try {
                            noMedia.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    // For example, "Thumb_Rose" becomes thumb_rose.png on the server and
                    // Themes/thumb_rose.png locally. Step 1 then fetches and saves rose.png.
                    urlString = "http://www.appserver.example/vm/birthdaythemes/" + themename + ".png";
                    path = dirPath + "/" + themename + ".png";
                    break;

                case 1:
                    urlString = "http://www.appserver.example/vm/birthdaythemes/" + themename.replace("thumb_", "") + ".png";
                    path = dirPath + "/" + themename.replace("thumb_", "") + ".png";
                    break;
            }
            try {
                File outFile = new File(path);
                // Appending the separator means a sibling folder such as "Themes2" does not pass
                // the prefix test. A name like "../x" resolves to the app folder's x.png, fails
                // the test, and returns false before any network access.
                String baseDir = new File(dirPath).getCanonicalPath() + File.separator;
                if (!outFile.getCanonicalPath().startsWith(baseDir)) {
                    return false;
                }
                URL url = new URL(urlString);
                // This connection is only used to read the content length. The bytes come from a
                // second stream opened by url.openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                output = new FileOutputStream(outFile);
                // Reads in 1024-byte chunks.
                byte data[] = new byte[1024];

                long total = 0;

                // Percent = total * 100 / length. For 512000 bytes, after 256000 bytes it
                // publishes 50. total is long, so total * 100 cannot overflow an int on large
                // files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // updating progress bar
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return true;
            } catch (Exception e) {
                // A failed download closes its streams and deletes the file it had begun.
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (IOException e1) {
                }
                // output is non-null only after the FileOutputStream was created, so only then can
                // a partial file exist.
                if (output != null)
                    new File(path).delete();
                return false;
            }
        }
        /**
         * Runs on the UI thread with the latest published percentage.
         */
        protected void onProgressUpdate(Integer... progress) {
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Each task dismisses its own dialog. After step 0, the counter moves to 1 and a new
            // task, with a new dialog, fetches the second file for the same theme and position.
            // After step 1, the counter returns to 0 and the broadcast is sent. A failure stops
            // the chain, and the counter keeps its value until downloadTheme resets it.
            if (result) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (noOfImg < 1) {
                    noOfImg++;
                    new downloadThemeTask(themename, position).execute();
                } else {
                    noOfImg = 0;
                    Intent intent = new Intent("refreshadapter");
                    intent.putExtra("pos", position);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
