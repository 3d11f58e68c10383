/*
 * Main screen of a photo-to-video app: it checks storage permission, loads the FFmpeg binary,
 * prepares the app folder on external storage and fills a one-tab ViewPager. If permission is
 * missing, onCreate stops after the banner ad and alarm and asks for it; on grant the activity
 * restarts itself so that setup runs again. Setup cleans stale images and temp folders
 * synchronously, then copies bundled music and theme assets in a background AsyncTask. Each
 * onResume clears the selection lists shared through Utils, resets preference counters and loads a
 * fresh interstitial ad, which the click handlers show after starting other screens.
 */
package images.tovideo.imagealbumselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.videolib.libffmpeg.FFmpeg;
import com.videolib.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

import images.tovide.drawerview.BaseActivity;
import images.tovide.drawerview.GlobalMenuView;
import images.tovideo.activity.AlbumListActivity;
import images.tovideo.activity.GiftAppsListActivity;
import images.tovideo.activity.GiftThemeListActivity;
import images.tovideo.activity.IdeasSelectionActivity;
import images.tovideo.activity.SettingsActivity;
import images.tovideo.fragment.ViewPagerAdapter;
import images.tovideo.schedular.SAlarmReceiver;
import images.tovideo.utils.AdjustImagePreviewSize;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends BaseActivity implements GlobalMenuView.OnHeaderClickListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 185;
    private static final int ANIM_DURATION_TOOLBAR = 300;
    /**
     * Also used as the image loader's fade-in duration in milliseconds.
     */
    private static final int ANIM_DURATION_FAB = 400;
    /**
     * Request code for the video share chooser, checked in onActivityResult.
     */
    private static final int RESULT_FROM_SHAREDEFAULT = 98;
    /**
     * Static reference to this activity, set in onCreate and passed to the pager adapter and the
     * share toast.
     */
    static Context mainContext;
    Toolbar mToolBar;

    ImageLoader imageLoader;
    ImageButton ivBtnCreate;
    ViewPager pager;
    ViewPagerAdapter adapter;
    /**
     * Page count given to ViewPagerAdapter.
     */
    int Numboftabs = 1;
    /**
     * Recreated on every onResume, so the click handlers that show it rely on onResume having run
     * first.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Root of the app folder on external storage; onResume sets it, and each method that reads it
     * builds the same path itself when it is still null.
     */
    String folderPath = null;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is cleared again in onDestroy.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_view);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mainContext = this;
        // Runs before the permission check, so the alarm is set even when setup is skipped.
        new SAlarmReceiver().setAlarm(this);
        // When this is false a permission request is already pending and the rest of setup is
        // skipped until the activity is restarted.
        boolean permission=checkStoragePermission();
        if (permission) {

            // An unsupported device aborts setup here, leaving the toolbar, pager and asset
            // copying uninitialized.
            try {
                loadLib();
            } catch (FFmpegNotSupportedException e) {
                e.printStackTrace();
                return;
            }
            mToolBar = (Toolbar) findViewById(R.id.maintoolbar);
            // Every branch returns true, marking the item as handled; unknown ids are consumed
            // with no action.
            mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.action_settings) {
                        Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(i);
                        // The target screen is started first and the ad is shown only if it has
                        // finished loading, so a slow ad never blocks navigation.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } else if (id == R.id.action_tellasfriend) {
                        // Builds a plain-text share whose store link uses this app's package name;
                        // any failure to start the chooser is silently ignored.
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BirthDay Video App");
                            String shareMessage = "Create your Birthday Video By - https://play.google.com/store/apps/details?id=" + getPackageName();
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(sharingIntent, "Share Application"));
                        } catch (Exception e) {
                        }
                    } else if (id == R.id.action_followusfb) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/0000000000000000"));
                        startActivity(browserIntent);
                    } else if (id == R.id.action_followustwitter) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account"));
                        startActivity(browserIntent);
                    } else if (id == R.id.action_morebydev) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                        startActivity(browserIntent);
                    } else if (id == R.id.action_gifttheme) {
                        Intent i = new Intent(MainActivity.this, GiftThemeListActivity.class);
                        i.putExtra("ifFromDrawer", false);
                        startActivity(i);
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } else if (id == R.id.action_ideas) {
                        Intent i = new Intent(MainActivity.this, IdeasSelectionActivity.class);
                        startActivity(i);
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                    return true;
                }
            });
            mToolBar.inflateMenu(R.menu.select_album);

            // A square width of 0 means the preview sizes were never computed; the theme's action
            // bar height (or -1 if the attribute is absent) seeds the calculation.
            if (PreferenceManager.getSquareWidth() == 0) {
                int actionBarSize = obtainStyledAttributes(new int[]{
                        android.R.attr.actionBarSize
                }).getDimensionPixelSize(0, -1);
                AdjustImagePreviewSize.initParameters(actionBarSize);
            }
            // The image loader must exist before setViewPager, which hands it to the adapter.
            initImageLoader();
            FindByID();
            // run() is called directly, so this cleanup runs on the main thread; only the asset
            // copy inside it moves to a background thread.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Order matters: createimagesdir makes sure the app folder exists and drops
                    // its .jpg files before removeFrameImage also drops .png files from it.
                    createimagesdir();
                    removeFrameImage();
                    deleteTmpFile();
                    deleteTempFile();
                    new loadFromAssetTask().execute();
                }
            };
            task.run();
            setViewPager();

        }
    }

    /**
     * Opens the album list, animating from the create button, after clearing the temp folder.
     */
    View.OnClickListener onclickCreate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            deleteTempFile();
            int[] startingLocation = new int[2];
            ivBtnCreate.getLocationOnScreen(startingLocation);
            // Shifts x to the button's horizontal center; y stays at its top edge. With the button
            // at x=100 and 64 px wide, x becomes 132.
            startingLocation[0] += ivBtnCreate.getWidth() / 2;
            AlbumListActivity.startAlubmListFromLocation(startingLocation, MainActivity.this, 0);
            // Zero animations suppress the default transition so the album list can run its own
            // reveal from the given point.
            overridePendingTransition(0, 0);

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so the asset and cleanup methods see a non-null path.
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        // Resetting the picture count and all shared lists starts every return to this screen with
        // an empty selection.
        Utils.noOfPics = 0;
        if (Utils.imageUri.size() > 0) {
            Utils.imageUri.clear();
        }

        if (Utils.selectImageList.size() > 0) {
            Utils.selectImageList.clear();
        }

        if (Utils.editImageList.size() > 0) {
            Utils.editImageList.clear();
        }

        if (Utils.albumimage.size() > 0) {
            Utils.albumimage.clear();
        }

        if (Utils.instaPhoto.size() > 0) {
            Utils.instaPhoto.clear();
        }

        if (Utils.dropPhoto.size() > 0) {
            Utils.dropPhoto.clear();
        }

        if (Utils.arrlink.size() > 0) {
            Utils.arrlink.clear();
        }
        if (Utils.arraySelList.size() > 0) {
            Utils.arraySelList.clear();
        }

        // Zeroes the preference counters and turns music off, matching the cleared selection
        // state.
        PreferenceManager.setCounter(0);
        PreferenceManager.setCropIndex(0);
        PreferenceManager.setIndexId(0);
        PreferenceManager.setisMusic(false);
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequestequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestequest);
        // adapter is null when setup was skipped, for example while permission is pending.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the two buttons and, when launched with extra createmore equal to 1, goes straight to
     * the album list.
     */
    private void FindByID() {
        ivBtnCreate = (ImageButton) findViewById(R.id.ivBtnCreate);
        ivBtnCreate.setOnClickListener(onclickCreate);
        findViewById(R.id.ivBtnGiftMore).setOnClickListener(onclickActionGiftMore);
        if (getIntent() != null && getIntent().getIntExtra("createmore", 0) == 1) {
            startAlbumActivity();
        }
    }

    /**
     * Uses the screen width and height as the start point, so the album list animates from the
     * bottom-right corner.
     */
    void startAlbumActivity() {
        AlbumListActivity.startAlubmListFromLocation(new int[]{Utils.getScreenWidth(), Utils.getScreenHeight()}, MainActivity.this, 0);
        overridePendingTransition(0, 0);
    }

    private void setViewPager() {
        //This is our viewPager
        pager = (ViewPager) findViewById(R.id.viewpager);
        //Fragment Adapter
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Numboftabs, mainContext, imageLoader);
        //Adding adapter to pager
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
    }

    /**
     * Copies every file under the music assets into folderPath/music unless checkMusicExist
     * reports the folder as already filled.
     */
    private void loadFromAsstes() {
        if (checkMusicExist()) {
            return;
        }
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        // checkMusicExist has already created this folder when it was missing, so the copy has a
        // target directory.
        String Path = folderPath + "/music";
        String[] Files = null;
        try {
            Files = getAssets().list("music");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String FileName : Files) {
            createFileFromInputStream(FileName, Path);
        }
    }

    /**
     * Copies one music asset in 1024-byte chunks, leaving an existing file of the same name
     * untouched. The asset stream is opened before the existence check, so it is closed on that
     * early return too. IOExceptions are swallowed, so a failed write leaves whatever bytes were
     * already written.
     */
    private void createFileFromInputStream(String filename, String path) {
        try {
            InputStream inputStream = getAssets().open("music/" + filename);
            File FileStr = new File(path + "/" + filename);
            if (FileStr.exists()) {
                inputStream.close();
                return;
            }
            OutputStream outputStream = new FileOutputStream(path + "/" + filename);
            byte buffer[] = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Same flow as loadFromAsstes for the themes assets and the Themes folder, with an extra
     * .nomedia file to keep the folder out of media scans.
     */
    private void loadThemeFromAsstes() {
        if (checkThemeExist()) {
            return;
        }
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        String Path = folderPath + "/Themes";

        File requiredFile = new File(Path);
        File f = new File(requiredFile, ".nomedia");
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] Files = null;
        try {
            Files = getAssets().list("themes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String FileName : Files) {
            createThemeFileFromInputStream(FileName, Path);
        }
    }

    /**
     * Theme counterpart of createFileFromInputStream: same chunked copy, same skip-if-present
     * rule, same silent failure.
     */
    private void createThemeFileFromInputStream(String filename, String path) {
        try {
            InputStream inputStream = getAssets().open("themes/" + filename);
            File FileStr = new File(path + "/" + filename);
            if (FileStr.exists()) {
                inputStream.close();
                return;
            }
            OutputStream outputStream = new FileOutputStream(path + "/" + filename);
            byte buffer[] = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns true only when the music folder holds exactly two entries, the .nomedia file
     * included. A missing folder is created with a .nomedia file and reported as not filled. For
     * example, .nomedia plus one track gives a list length of 2 and returns true; .nomedia plus
     * two tracks gives 3 and returns false, so copying runs again and skips existing files.
     */
    private Boolean checkMusicExist() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        String Path = folderPath + "/music";
        File requiredFile = new File(Path);
        if (!requiredFile.exists()) {
            requiredFile.mkdirs();
            File f = new File(requiredFile, ".nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else if (requiredFile.list().length == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the Themes folder has any entry at all. A missing folder is created with
     * .nomedia and reported as empty; on a later launch that .nomedia file alone makes the list
     * length 1, so this returns true.
     */
    private Boolean checkThemeExist() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        String Path = folderPath + "/Themes";

        File requiredFile = new File(Path);
        if (!requiredFile.exists()) {
            requiredFile.mkdirs();
            File f = new File(requiredFile, ".nomedia");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else if (requiredFile.list().length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recursively removes the QyzxcTmp folder inside the app folder.
     */
    private void deleteTmpFile() {
        String tmpPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
        File f = new File(tmpPath);
        deleteTmpDir(f);

    }

    /**
     * Deletes depth-first: children go before their directory, since File.delete only removes
     * empty directories. The first failed child stops the walk and returns false, leaving the rest
     * in place. A plain file is deleted directly.
     */
    public static boolean deleteTmpDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteTmpDir(new File(dir, children[i]));

                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Recursively removes the Themes folder.
     */
    private void deleteThemeFile() {
        String ThemePath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/Themes";
        File f = new File(ThemePath);
        deleteThemeDir(f);
    }

    /**
     * Same depth-first delete as deleteTmpDir, stopping at the first failure.
     */
    public static boolean deleteThemeDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteThemeDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Removes the direct children of the top-level temp folder and then the folder itself; nested
     * folders are not walked into.
     */
    private void deleteTempFile() {
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/temp");
        if (tempFile.exists()) {
            File[] filelist = tempFile.listFiles();
            if (filelist != null) {
                for (File tmp : filelist) {
                    tmp.delete();
                }
            }
            tempFile.delete();
        }
    }

    /**
     * Deletes loose .jpg and .png files from the app folder root only; subfolders such as music
     * and Themes are not touched.
     */
    private void removeFrameImage() {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] filelist = dir.listFiles();
            if (filelist != null) {
                for (File tmp : filelist) {
                    if (tmp.getName().endsWith(".jpg") || tmp.getName().endsWith(".png")) {
                        tmp.delete();
                    }
                }
            }
        }
    }

    /**
     * Creates the app folder if missing, otherwise deletes the .jpg files at its top level.
     */
    private void createimagesdir() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        File f = new File(folderPath);
        if (!f.exists()) {
            f.mkdirs();
        } else {
            if (f.exists()) {
                // Traversing through all the files in Target Directory
                File[] fileNames = f.listFiles();
                if (fileNames != null) {
                    for (File tempFile : fileNames) {
                        if (tempFile.getName().endsWith(".jpg")) {
                            // deleting .jpg images
                            tempFile.delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Sends the user to the home screen and finishes this activity, rather than returning to any
     * earlier screen in the task.
     */
    @Override
    public void onBackPressed() {
        Intent exitintent = new Intent(Intent.ACTION_MAIN);
        exitintent.addCategory(Intent.CATEGORY_HOME);
        exitintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exitintent);
        finish();
    }

    /**
     * Configures the shared ImageLoader singleton that the pager adapter uses. RGB_565 stores 2
     * bytes per pixel instead of 4, halving memory for a 1000x1000 thumbnail from about 4 MB to 2
     * MB; the weak memory cache lets the garbage collector reclaim bitmaps, and disk caching keeps
     * them for reloads.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(ANIM_DURATION_FAB))
                .build();
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Places the create button two button-heights below and the toolbar 56 dp above their final
     * spots, then slides both back in after a 300 ms delay, the button with an overshoot.
     */
    private void startIntroAnimation() {
        ivBtnCreate.setTranslationY(2 * getResources().getDimensionPixelOffset(R.dimen.btn_fab_size));
        int actionBarSize = Utils.dpToPx(56);
        mToolBar.setTranslationY(-actionBarSize);
        mToolBar.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(300);
        ivBtnCreate.animate().translationY(0).setInterpolator(new OvershootInterpolator(1.f)).setStartDelay(300).setDuration(ANIM_DURATION_FAB).start();
    }

    /**
     * Callback that opens the album list from the screen corner.
     */
    public void onVideoCreat() {
        startAlbumActivity();
    }

    private String videoPath;

    /**
     * Shares a video through the system chooser using a FileProvider content URI. The authority
     * string must match a provider declared in the manifest, or getUriForFile throws.
     */
    public void openBottomSheetShare(String path) {
        videoPath = path;
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.veltefen.maker.provider", new File(videoPath));
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivityForResult(Intent.createChooser(share, "Share Video"), RESULT_FROM_SHAREDEFAULT);

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the video share request is handled; RESULT_OK shows a toast and any other result is
        // only logged.
        if (requestCode == RESULT_FROM_SHAREDEFAULT) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(mainContext, "Share Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("Share", "Unsccessfully ");
            }
        }
    }

    /**
     * On API 23 and above, runtime permission is needed: when write access is not granted this
     * starts the request and returns false, and the answer arrives in onRequestPermissionsResult.
     * Older versions grant it at install, so true is returned.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        PERMISSION_REQUEST_CODE);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // On grant, this instance finishes and a new one starts, so onCreate repeats with
                // permission in place. An empty result array, as when the request is interrupted,
                // is treated like a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this,
                            "permission denied",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Runs the music copy and then the theme copy off the main thread; nothing reads the result.
     */
    private class loadFromAssetTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            loadFromAsstes();
            loadThemeFromAsstes();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Asks FFmpeg to load its binary; the handlers only log messages. An unsupported device throws
     * instead, and onCreate catches it and ends setup.
     */
    private void loadLib() throws FFmpegNotSupportedException {
        FFmpeg.getInstance(MainActivity.this).loadBinary(new FFmpegLoadBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
                Log.e("ffmpeg", message);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(String message) {
                Log.e("ffmpeg", message);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * The header click only closes the drawer that BaseActivity provides.
     */
    @Override
    public void onGlobalMenuHeaderClick(final View v) {
        drawerLayout.closeDrawer(Gravity.START);

    }

    /**
     * Opens the gift apps list, then shows the interstitial ad if it is loaded.
     */
    View.OnClickListener onclickActionGiftMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MainActivity.this, GiftAppsListActivity.class);
            startActivity(i);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    };

}
