/*
 * Shows a three-tab pager of downloadable theme overlays picked from a notification message, and
 * downloads the chosen theme's image files to external storage. onCreate takes a theme keyword
 * from the message, then either fetches the theme names over a SOAP call into the static
 * themeNameArr or, when offline, builds the pager at once. A theme download is a chain of two
 * downloadThemeTask runs sharing the noOfImg counter: the first saves the thumbnail PNG and the
 * second the full-size PNG. After both succeed, a local broadcast carrying the pager position and
 * saved path is sent. setThemeSelection records the chosen theme's full-size file URI in Utils and
 * shows the Next button only once selPosition is not -1.
 */
package images.tovideo.theme.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.activity.AlbumListActivity;
import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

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

public class NotifyThemeListActivity extends AppCompatActivity {

    ViewPager pager;
    String themeName;
    ViewPageNotifyThemeAdapter adapter;

    ImageLoader imageLoader;
    Toolbar mToolBar;
    /**
     * Static, so it is shared by every instance; -1 means no theme is selected, and
     * setThemeSelection hides the Next button in that state.
     */
    public static int selPosition = -1;
    CustomTextView tvHeaderTitle;

    /**
     * Page count handed to the adapter; it has to match the three tab labels and the 0 to 2 page
     * indexes used by the tab listeners.
     */
    int Numboftabs = 3;
    Context mContext;

    ImageButton ivBtnBack, ivBtnNext;
    ProgressDialog pDialog;
    /**
     * Request code passed to AlbumListActivity when Next is pressed.
     */
    private static final int RESULT_FROM_ALBUM_ACTIVITY = 98;


    CustomTextView tvTabFirst, tvTabSecond, tvTabThird;
    View viewFirst, viewSecond, viewThird;

    /**
     * Filled by load_theme_from_url before setViewPager runs. It is replaced with a new list only
     * on the online path, so offline it keeps whatever an earlier run left in it.
     */
    public static ArrayList<ThemeListObject> themeNameArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gifttheme_list);
        mContext = this;
        // The image loader is set up before the pager, whose adapter is given it in setViewPager.
        if (imageLoader == null)
            initImageLoader();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        FindByID();
        // The theme keyword is the second-to-last word of the message, which must therefore have
        // at least two words.
        if (getIntent() != null & getIntent().getExtras() != null) {
            // Runs of whitespace are collapsed first, so "Create   story with love themes" splits
            // into six words and gives "love".
            String msgstring = getIntent().getStringExtra("message").replaceAll("\\s+", " ");
            String[] themesplt = msgstring.split(" ");
            themeName = themesplt[themesplt.length - 2].toLowerCase();
            Utils.notifymessege = msgstring;
        } else {
            // This default has a double space, so split(" ") yields an empty item at index 1; the
            // second-to-last item is still "birthday", and the full text is what lands in
            // Utils.notifymessege.
            String msgstring = "Create  story with birthday themes";
            String[] themesplt = msgstring.split(" ");
            themeName = themesplt[themesplt.length - 2].toLowerCase();
            Utils.notifymessege = msgstring;
        }

        // Online, the pager is built only in load_theme_from_url.onPostExecute, after the list
        // request ends, whether it succeeds or not. The non-cancelable dialog blocks the screen
        // until then.
        if (Utils.isInternetConnected(mContext)) {

            pDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
            // A fresh list keeps names from an earlier visit from being mixed in, since the field
            // is static.
            themeNameArr = new ArrayList<ThemeListObject>();
            new load_theme_from_url().execute();
        } else {
            // Offline, the pager is built straight away with the list left as it was.
            setViewPager();
            Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resets all three tabs to black with hidden underlines. Each caller then highlights one tab,
     * so exactly one stays marked.
     */
    private void setTabSelection() {
        tvTabFirst.setTextColor(Color.BLACK);
        viewFirst.setVisibility(View.INVISIBLE);

        tvTabSecond.setTextColor(Color.BLACK);
        viewSecond.setVisibility(View.INVISIBLE);

        tvTabThird.setTextColor(Color.BLACK);
        viewThird.setVisibility(View.INVISIBLE);

    }

    private void FindByID() {
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);
        tvHeaderTitle = (CustomTextView) findViewById(R.id.tvHeader);
        tvHeaderTitle.setText("Themes");

        tvTabFirst = (CustomTextView) findViewById(R.id.tvTabFirst);
        tvTabFirst.setOnClickListener(onclickFirstTab);
        tvTabSecond = (CustomTextView) findViewById(R.id.tvTabSecond);
        tvTabSecond.setOnClickListener(onclickSecondTab);
        tvTabThird = (CustomTextView) findViewById(R.id.tvTabThird);
        tvTabThird.setOnClickListener(onclickThirdTab);

        viewFirst = findViewById(R.id.vFirstUnderline);
        viewSecond = findViewById(R.id.vSecondUnderline);
        viewThird = findViewById(R.id.vThirdUnderline);
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    View.OnClickListener onclickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the Next button's on-screen position, with x moved to its horizontal centre,
            // to AlbumListActivity. For example, a button at x=600 that is 120 px wide sends
            // x=660.
            int[] location = new int[2];
            ivBtnNext.getLocationOnScreen(location);
            location[0] += ivBtnNext.getWidth() / 2;
            AlbumListActivity.startAlubmListFromLocationAdd(location, NotifyThemeListActivity.this,
                    RESULT_FROM_ALBUM_ACTIVITY, 11);
            // Zero animation resources switch off the default window transition.
            NotifyThemeListActivity.this.overridePendingTransition(0, 0);
        }
    };
    View.OnClickListener onclickFirstTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab taps and page swipes both use the same reset-then-highlight pattern, so the tab
            // bar and the pager stay in step.
            setTabSelection();
            tvTabFirst.setTextColor(getResources().getColor(R.color.primary_color));
            viewFirst.setVisibility(View.VISIBLE);
            pager.setCurrentItem(0);
        }
    };
    View.OnClickListener onclickSecondTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTabSelection();
            tvTabSecond.setTextColor(getResources().getColor(R.color.primary_color));
            viewSecond.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1);
        }
    };
    View.OnClickListener onclickThirdTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTabSelection();
            tvTabThird.setTextColor(getResources().getColor(R.color.primary_color));
            viewThird.setVisibility(View.VISIBLE);
            pager.setCurrentItem(2);
        }
    };


    private void setViewPager() {
        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets the shared imageLoader, which must already be set up by
        // initImageLoader.
        adapter = new ViewPageNotifyThemeAdapter(getSupportFragmentManager(), Numboftabs, mContext, imageLoader);
        pager.setAdapter(adapter);
        // The first tab is highlighted by hand, because setting page 0 on a new adapter does not
        // pass through onPageSelected below.
        setTabSelection();
        pager.setCurrentItem(0);
        tvTabFirst.setTextColor(getResources().getColor(R.color.primary_color));
        viewFirst.setVisibility(View.VISIBLE);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes. notifyDataSetChanged asks the
                // adapter to refresh its pages each time a page is selected.
                setTabSelection();
                if (position == 0) {
                    tvTabFirst.setTextColor(getResources().getColor(R.color.primary_color));
                    viewFirst.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else if (position == 1) {
                    tvTabSecond.setTextColor(getResources().getColor(R.color.primary_color));
                    viewSecond.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else if (position == 2) {
                    tvTabThird.setTextColor(getResources().getColor(R.color.primary_color));
                    viewThird.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears both the disk and memory caches of the loader when the screen closes, then drops
        // the reference.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }

    }

    private void initImageLoader() {

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and each image fades in over
        // 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))

                .build();

        // WeakMemoryCache holds bitmaps through weak references, so the garbage collector can
        // reclaim them under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }


    public void setThemeSelection(String nthemeName) {
        // The video maker lays the chosen theme's full-size PNG (the name without "thumb_") over the slides.
        Utils.themeName = nthemeName == null ? null : "file://" + Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/Themes/" + nthemeName.replace("thumb_", "") + ".png";
        // Only selPosition decides the Next button's visibility; the name passed in does not.
        if (selPosition == -1) {
            ivBtnNext.setVisibility(View.GONE);
        } else {
            ivBtnNext.setVisibility(View.VISIBLE);
        }
    }


    public void downloadTheme(String themename, int position) {
        if (Utils.isInternetConnected(mContext)) {
            // Resets the counter so the chain starts with the thumbnail download.
            noOfImg = 0;
            new downloadThemeTask(themename, position).execute();
        } else {
            Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Step counter shared by the chained downloadThemeTask runs. It is 0 for the thumbnail and 1
     * for the full-size image, and onPostExecute sets it back to 0 once the second step succeeds.
     */
    int noOfImg = 0;

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the prefix
     * test. Adding the separator makes a sibling folder such as "Themes2" fail the test.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Handles one step of a two-step download. Each successful step starts a new task for the next
     * one, because an AsyncTask instance can only be executed once.
     */
    class downloadThemeTask extends AsyncTask<Void, Integer, Boolean> {
        String themename;
        int position;


        public downloadThemeTask(String themename, int position) {
            // The name is lowercased for both the URL and the file path, so a name with a "P" or
            // "L" prefix is later sorted by its lowercase first letter.
            this.themename = themename.toLowerCase();
            this.position = position;
        }

        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each step shows its own horizontal dialog; onPostExecute dismisses it before any
            // follow-up step starts.
            mProgressDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            mProgressDialog.setMessage("Downloading Themes..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String urlstring = "";
            String extrenal_path = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + mContext.getResources().getString(R.string.app_folder_name)
                    + "/Themes";

            String filePathtoOpen = null;
            // noOfImg is only ever 0 or 1 while a task runs, set by downloadTheme and
            // onPostExecute. Any other value leaves filePathtoOpen null, which makes the File
            // constructor below throw, and the catch then returns false.
            switch (noOfImg) {
                case 0:
                    File dir_clip = new File(extrenal_path);
                    // The folder and its ".nomedia" marker are created only when the folder is
                    // missing. The marker keeps Android's media scanner from listing the theme
                    // images in galleries.
                    if (!dir_clip.exists()) {
                        dir_clip.mkdirs();
                        File noMedia = new File(extrenal_path, ".nomedia");
                        try {
                            noMedia.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    urlstring = "http://www.theme-files.example/vm/themes/"
                            + themename + ".png";
                    filePathtoOpen = extrenal_path + "/"
                            + themename + ".png";
                    break;
                // The second step strips "thumb_", so "thumb_love1" fetches and saves "love1.png"
                // next to "thumb_love1.png".
                case 1:
                    urlstring = "http://www.theme-files.example/vm/themes/" + themename.replace("thumb_", "")
                            + ".png";
                    filePathtoOpen = extrenal_path + "/"
                            + themename.replace("thumb_", "") + ".png";

                    break;
                default:
                    break;
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                // Refuses to write when the theme name would put the file outside the Themes
                // folder, for example a name containing "../".
                if (!isInsideDir(new File(extrenal_path), new File(filePathtoOpen)))
                    return false;
                URL url = new URL(urlstring);

                // Content length is read from this connection to scale the progress bar. The bytes
                // themselves come from the stream that url.openStream opens below.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());

                output = new FileOutputStream(filePathtoOpen);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Copies in 1 KB chunks. Progress is total times 100 divided by the length, held
                // in a long so the product cannot overflow; 51200 of 204800 bytes gives 25. When
                // the server sends no length, getContentLength returns -1 and no progress is
                // published.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception ex) {
                // Closes what was opened and deletes the partial file, which the next theme list
                // would take for a downloaded theme.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                }
                // The partial file is deleted only if the output stream was opened, since that is
                // the only case in which a file was created.
                if (output != null)
                    new File(filePathtoOpen).delete();
                return false;
            }

            return true;
        }

        /**
         * Runs on the UI thread, so the dialog can be updated here.
         */
        protected void onProgressUpdate(Integer... progress) {
            if (mProgressDialog != null)
                mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // After the thumbnail step, noOfImg becomes 1 and a new task fetches the full-size
                // file for the same name and position.
                if (noOfImg < 1) {
                    noOfImg++;
                    new downloadThemeTask(themename, position).execute();
                } else {
                    noOfImg = 0;
                    Intent intent = null;
                    // The broadcast action is chosen by the lowercased name's first letter: "p"
                    // sends "prefreshadapter", "l" sends "lrefreshadapter", and anything else
                    // sends "nrefreshadapter".
                    if (themename.startsWith("p")) {
                        intent = new Intent("prefreshadapter");
                    } else if (themename.startsWith("l")) {
                        intent = new Intent("lrefreshadapter");
                    } else {
                        intent = new Intent("nrefreshadapter");
                    }
                    intent.putExtra("pos", position);
                    // The path sent is the first-step file, the name as given with any "thumb_"
                    // kept, not the full-size image.
                    String thmpath = Environment.getExternalStorageDirectory().getPath()
                            + "/"
                            + mContext.getResources().getString(R.string.app_folder_name)
                            + "/Themes/" + themename + ".png";
                    intent.putExtra("themeurl", "" + thmpath);
                    // LocalBroadcastManager delivers only to receivers registered inside this
                    // app's process.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            } else {
                // A failed step ends the chain without resetting noOfImg; downloadTheme resets it
                // to 0 before the next attempt.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                Toast.makeText(mContext, "File Download Error",
                        Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Requests the theme names matching themeName and turns each one into a ThemeListObject
     * appended to themeNameArr, so it must run after that list is created.
     */
    class load_theme_from_url extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            // ksoap2 request: the first argument is the namespace and the second the method name.
            // The SOAPAction string below joins them with "/".
            SoapObject request = new SoapObject("ns_songlist",
                    "get_themelist_bythemename");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            PropertyInfo pi;

            pi = new PropertyInfo();
            // The service receives the theme keyword parsed in onCreate as its "name" parameter.
            pi.setName("name");
            pi.setValue("" + themeName);
            pi.setType(String.class);
            request.addProperty(pi);

            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            // dotNet is set to true above, which makes ksoap2 shape the request for an ASP.NET
            // .asmx service like this one.
            HttpTransportSE ht = new HttpTransportSE("http://www.theme-files.example/vm/ws_songlist.asmx");
            try {
                // Network and parse errors return false, so onPostExecute shows the error toast
                // and still builds the pager.
                ht.call("ns_songlist/get_themelist_bythemename",
                        envelope);
            } catch (SocketTimeoutException e1) {
                return false;

            } catch (IOException e1) {
                return false;
            } catch (XmlPullParserException e1) {
                return false;
            }
            try {
                // Each property of the response is taken as one theme name. This loop's local
                // themeName shadows the field that was sent in the request.
                SoapObject resultsRequestSOAP = (SoapObject) envelope
                        .getResponse();
                if (resultsRequestSOAP != null) {

                    for (int i = 0; i < resultsRequestSOAP.getPropertyCount(); i++) {

                        String themeName = ""
                                + resultsRequestSOAP.getProperty(i).toString();
                        ThemeListObject themeLisobj = new ThemeListObject();
                        themeLisobj.themeName = themeName;
                        String extrenal_path = Environment.getExternalStorageDirectory().getPath()
                                + "/"
                                + mContext.getResources().getString(R.string.app_folder_name)
                                + "/Themes/";


                        // A file already saved under the Themes folder with this name is used from
                        // disk and marked as not needing a download. Otherwise the remote PNG URL
                        // is stored and isDownload is true.
                        File tempFil = new File(extrenal_path + "" + themeName + ".png");
                        if (tempFil.exists()) {
                            themeLisobj.themeUrl = tempFil.getAbsolutePath();
                            themeLisobj.isDownload = false;
                        } else {
                            themeLisobj.themeUrl = "http://www.theme-files.example/vm/themes/" + themeName + ".png";
                            themeLisobj.isDownload = true;
                        }
                        themeNameArr.add(themeLisobj);

                    }
                    // Reports success only for a non-null response, even one with no properties. A
                    // null response falls through to return false.
                    return true;
                }
            } catch (SoapFault e) {
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;

        }// end of dobackgroud

        /**
         * Runs on the UI thread after doInBackground, so the dialog and views can be touched here.
         */
        protected void onPostExecute(Boolean result) {
            // dismiss the loading dialog once the theme list request finished
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();

            }
            // A false result only adds a toast; any entries added before the failure stay in
            // themeNameArr.
            if (!result) {
                Toast.makeText(mContext,
                        "Error in Downloading File...", Toast.LENGTH_SHORT)
                        .show();
            }
            // The pager is built whether or not the list loaded, so the screen always gets its
            // tabs.
            setViewPager();

        }

    }

}
