/*
 * Builds a birthday slideshow video from the selected images, which this screen reads as numbered
 * JPEGs 0.jpg, 1.jpg, … in the app folder's QyzxcTmp directory. The activity previews the slides
 * with a seek bar driven by a Timer and a chain of alpha animations, and menus set slide duration,
 * music, filter, theme overlay, stickers and transition themes. Saving asks for a story name, then
 * follows one of two routes. CreateVideoService makes a transition video and reports back through
 * OnProgressReceiver, or CreateImage renders each slide into frame_NNNNN.jpg and ProcessVideoAsync
 * runs FFmpeg on those frames. Most state is shared through static fields in Utils, MyApplication
 * and the static viewsList of stickers. Both routes end in the same delayed runnable, which opens
 * VideoViewActivity and exits the process.
 */
package com.veltefen.maker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.sydevo.editpack.IEditImageInfo;
import com.sydevo.editpack.PhotoEditorActivity;
import com.sydevo.previewpack.PreviewFilterLayoutMenu;
import com.sydevo.previewpack.PreviewMusicLayoutMenu;
import com.sydevo.previewpack.PreviewTimeLayoutMenu;
import com.sydevo.previewpack.PreviewVideoThemeLayoutMenu;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.video.sticker.SingleFingerView;
import com.video.sticker.StickerData;
import com.videolib.libffmpeg.FileUtils;
import com.videolib.libffmpeg.Util;

import images.tovideo.CreateVideoService;
import images.tovideo.activity.AudioSelectActivity;
import images.tovideo.activity.SelectImageActivity;
import images.tovideo.activity.StickerActivity;
import images.tovideo.activity.ThemeTabActivity;
import images.tovideo.activity.VideoViewActivity;
import images.tovideo.adapter.EffectAdapter;
import images.tovideo.application.MyApplication;
import images.tovideo.application.OnProgressReceiver;
import images.tovideo.drawtext.PhotoThumb;
import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.object.MusicData;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is Serializable because addPreviewVideoThemeLayoutView puts it into a Bundle with
 * putSerializable as the "listener". EffectAdapter.ResetTheme and OnProgressReceiver make it the
 * callback target of the transition-theme menu and of CreateVideoService.
 */
@SuppressWarnings("ThrowFromFinallyBlock")
public class VideoMakerActivity extends AppCompatActivity implements Serializable, EffectAdapter.ResetTheme, OnProgressReceiver {

    Context vContext;
    ImageButton ivbtnPreview, ivbtnminimize;
    ImageView ivframe,ivPreviewTheme;
    FrameLayout flPreview , flSticker;
    Bitmap previewBitmap;
    /**
     * submenuOpen is 1 while a time, music, filter or video-theme menu fills llSubMenu and 0
     * otherwise; back and minimize read it to decide what to close. layoutwidth and layoutheight
     * both come from the square width in prepareViewPager.
     */
    int submenuOpen = 0 , seekaddval , layoutwidth, layoutheight;
    SeekBar seekPlayer;
    CustomTextView tvSeekPlayer;
    /**
     * Despite its name this is seconds per slide: vMaxLength multiplies it by the image count, and
     * animate shows each image for slidePerSecond * 1000 ms.
     */
    float slidePerSecond;
    /**
     * Static, so these refer to the menus of the most recently created instance.
     */
    public static LinearLayout llEditMenu,llSubMenu;
    int radioSelect = 0;
    /**
     * Total video length in seconds, for example 2.0 s per slide times 5 images gives 10.0.
     */
    float vMaxLength;
    ViewPager mViewPager;
    Toolbar mToolbar;
    MediaPlayer mPlayer = null;
    /**
     * audioPath stays null until music is chosen; addPreviewMusicLayoutView only fills the music
     * view when it is set.
     */
    String audioPath = null, audioName = null;
    /**
     * Both values are in milliseconds: mDuration comes from MediaPlayer.getDuration and
     * startAudioProgress is the chosen start offset into the track.
     */
    int mDuration, startAudioProgress;
    PreviewMusicLayoutMenu previewmusicLayout;
    /**
     * timeRe finds FFmpeg progress tokens such as "time=00:00:05.20" on stderr. The unescaped dot
     * before the hundredths matches any character.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d", outputPath, folderpath;
    /**
     * last keeps the most recent parsed progress so lines without a time token can return it.
     */
    int last = 0;
    double percen = 0.0;
    /**
     * seekindex is the seek bar position in milliseconds during preview. lastimageidx holds the
     * slide being animated, and -1 stops the animation chain.
     */
    int seekindex = 0 , lastimageidx = -1;
    /**
     * Total seconds used as the denominator when FFmpeg's reported time is turned into a
     * percentage.
     */
    private float toatalSecond;
    /**
     * Static list of the stickers placed on the preview; CreateImage draws every entry into each
     * rendered frame, in list order.
     */
    public static ArrayList<StickerData> viewsList = new ArrayList<>();
    public static ImageView ivPreview;
    /**
     * Number of slides CreateImage walks through, taken from Utils.selectImageList.
     */
    int length;
    ProgressDialog pd;
    File videoIp;
    /**
     * Directory of the numbered slide images; previewPlay and the CreateImage constructor set it,
     * and both getImage methods read path/<index>.jpg from it.
     */
    String path;
    public static long mDeleteFileCount;
    Timer mTimer;
    public static int instaidx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_movie);

        // Index passed by the caller, 0 when the extra is absent.
        instaidx =  getIntent().getIntExtra("instaidx", 0);
        vContext = this;

        // FindById has to run before prepareViewPager, which sizes flPreview and flSticker, and
        // initImageLoader before it, because the pager adapter receives imageLoader.
        FindById();
        initImageLoader();

        prepareViewPager();
        seekPlayer.setProgress(0);

        // In landscape image mode the minimize button stays hidden.
        if (PreferenceManager.getImageMode().equals("landscape"))
            ivbtnminimize.setVisibility(View.GONE);

        // Default of 2 s per slide: with 6 images vMaxLength is 12.0, the label reads "00:12" and
        // the seek bar maximum becomes 12000.
        slidePerSecond = 2.0f;
        vMaxLength = (slidePerSecond) * Utils.selectImageList.size();
        setTimeMenuUpdation(slidePerSecond, vMaxLength, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the preview here cancels the timer and pauses the music while the screen is not
        // visible.
        if (isPlay) {
            previewStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty edit list is rebuilt with one default entry per selected image.
        if (Utils.editImageList.size() <= 0) {
            prepareEditData();
        }

        // With no images selected the screen cannot show anything, so it returns to MainActivity
        // and finishes.
        if(Utils.selectImageList.size() <= 0) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        if (mViewPager != null) {
            // A new adapter starts on the first page; the page shown before stays, such as the one
            // onActivityResult returns to after an edit.
            int currentItem = mViewPager.getCurrentItem();
            CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
            mViewPager.setAdapter(mCustomViewPagerAdapter);
            mViewPager.setCurrentItem(currentItem);
        }
    }

    private void FindById() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        ((ImageButton)findViewById(R.id.ivBtnBack)).setOnClickListener(onclickBack);

        ImageButton ivBtnNext = (ImageButton)findViewById(R.id.ivBtnNext);
        ivBtnNext.setImageResource(R.drawable.ic_select_photo);
        ivBtnNext.setOnClickListener(onclickNext);

        CustomTextView tvTitle = (CustomTextView)findViewById(R.id.toolbar_title);
        // The title shows the image count, for example "Preview (5)".
        tvTitle.setText("Preview (" + Utils.selectImageList.size() +")");

        ivframe = (ImageView) findViewById(R.id.ivframe);

        flPreview = (FrameLayout) findViewById(R.id.fl_preview);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        ivPreviewTheme = (ImageView)findViewById(R.id.iv_preview_theme);

        seekPlayer = (SeekBar) findViewById(R.id.seekbar_player);
        // Returning true consumes every touch, so the user cannot drag the seek bar; it only
        // mirrors the timer during preview.
        seekPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        tvSeekPlayer = (CustomTextView) findViewById(R.id.tv_seek_player);

        llEditMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        llSubMenu = (LinearLayout) findViewById(R.id.ll_sub_menu);
        ivbtnminimize = (ImageButton) findViewById(R.id.ivbtn_minimize);
        ivbtnminimize.setOnClickListener(onclickMiniMize);

        ImageButton ivbtnTime = (ImageButton) findViewById(R.id.ivbtn_preview_time);
        ivbtnTime.setOnClickListener(onclickTime);

        ImageButton ivbtnMusic = (ImageButton) findViewById(R.id.ivbtn_preview_music);
        ivbtnMusic.setOnClickListener(onclickMusic);

        ImageButton ivbtnFilter = (ImageButton) findViewById(R.id.ivbtn_preview_filter);
        ivbtnFilter.setOnClickListener(onclickFilter);

        ImageButton ivbtnTheme = (ImageButton) findViewById(R.id.ivbtn_preview_theme);
        ivbtnTheme.setOnClickListener(onclickThemes);

        ImageButton ivbtnSticker = (ImageButton) findViewById(R.id.ivbtn_preview_sticker);
        ivbtnSticker.setOnClickListener(onclickSticker);

        ImageButton ivbtnVideoTheme = (ImageButton) findViewById(R.id.ivbtn_preview_video_theme);
        ivbtnVideoTheme.setOnClickListener(onclickVideoTheme);

        ivbtnPreview = (ImageButton) findViewById(R.id.ivbtn_preview);
        ivbtnPreview.setOnClickListener(onclickPreview);

        flSticker = (FrameLayout) findViewById(R.id.fl_sticker);
        // Opening the music menu and then pressing minimize builds the music menu once, which
        // loads the default song on the first pass, and then closes it again. Minimize finds
        // submenuOpen == 1, resets it to 0 and shows the edit menu.
        ivbtnMusic.performClick();
        ivbtnminimize.performClick();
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
            // The preview is stopped first so the timer and music do not keep running under the
            // name dialog.
            if(isPlay)
            {
                previewStop();
            }
            openStoryNameDialog();
        }
    };

    boolean isPlay = false;
    View.OnClickListener onclickPreview = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles: a running preview is stopped and the edit menu comes back, otherwise
            // playback starts with both menus hidden.
            if (isPlay) {
                previewStop();
                llSubMenu.setVisibility(View.GONE);
                llEditMenu.setVisibility(View.VISIBLE);
                ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
            } else {
                previewPlay();
                llSubMenu.setVisibility(View.GONE);
                llEditMenu.setVisibility(View.GONE);
                ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
            }
        }
    };

    View.OnClickListener onclickMiniMize = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isPlay) {
                previewStop();
            }

            // With a submenu open, minimize closes it and returns to the edit menu; otherwise it
            // toggles the edit menu and swaps the icon between minimize and maximize.
            if (submenuOpen == 1) {
                submenuOpen = 0;
                llSubMenu.setVisibility(View.GONE);
                llEditMenu.setVisibility(View.VISIBLE);
                ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
                if (PreferenceManager.getImageMode().equals("landscape"))
                    ivbtnminimize.setVisibility(View.GONE);
            } else
            {
                if (PreferenceManager.getImageMode().equals("landscape"))
                    ivbtnminimize.setVisibility(View.GONE);

                if(llEditMenu.getVisibility() == View.GONE)
                {
                    llEditMenu.setVisibility(View.VISIBLE);
                    ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
                }
                else
                {
                    llEditMenu.setVisibility(View.GONE);
                    ivbtnminimize.setImageResource(R.drawable.ic_preview_menumaximize);
                }
            }
        }
    };

    View.OnClickListener onclickTime = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A submenu is about to open, so the minimize button turns into a close button for it.
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewTimeLayoutView();
        }
    };

    View.OnClickListener onclickMusic = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewMusicLayoutView();
        }
    };

    View.OnClickListener onclickFilter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewFilterLayoutView();
        }
    };

    View.OnClickListener onclickThemes = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The result comes back through onActivityResult with RESULT_FROM_THEMES.
            Intent intent = new Intent(VideoMakerActivity.this.vContext, ThemeTabActivity.class);
            startActivityForResult(intent, RESULT_FROM_THEMES);
        }
    };

    View.OnClickListener onclickSticker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chosen sticker comes back through onActivityResult with RESULT_FROM_STICKER.
            Intent intent = new Intent(VideoMakerActivity.this.vContext, StickerActivity.class);
            startActivityForResult(intent, RESULT_FROM_STICKER);

        }
    };

    View.OnClickListener onclickVideoTheme = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewVideoThemeLayoutView();
        }
    };

    void previewStop() {

        mToolbar.setVisibility(View.VISIBLE);

        // The sticker layer goes back to top-centered to match the ViewPager's gravity;
        // previewPlay centers it over flPreview instead.
        flSticker.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth, layoutheight, Gravity.CENTER_HORIZONTAL));
        if(!PreferenceManager.getImageMode().equals("landscape"))
            ivbtnminimize.setVisibility(View.VISIBLE);
        llSubMenu.setVisibility(View.GONE);
        llEditMenu.setVisibility(View.VISIBLE);
        seekPlayer.setProgress(seekPlayer.getMax());
        flPreview.setVisibility(View.GONE);
        ivbtnPreview.setBackgroundResource(R.drawable.preview_play);
        // Resetting lastimageidx to -1 makes both animation listeners in animate stop loading and
        // showing further slides.
        lastimageidx = -1;

        // Music is only paused and rewound when it is playing, so the next play starts from the
        // chosen offset rather than where it stopped.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.seekTo(startAudioProgress);
            }
        }
        isPlay = false;

        if(mTimer != null)
            mTimer.cancel();

        seekPlayer.setProgress(0);
        // A fresh adapter rebuilds the pages that previewPlay removed with removeAllViews.
        CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
        mViewPager.setAdapter(mCustomViewPagerAdapter);

        // previewBitmap is recycled here, so it must not be displayed again after a stop: the
        // preview lets go of it, as the next preview shows its frame before its first slide loads.
        ivPreview.setImageBitmap(null);
        if (previewBitmap != null)
            previewBitmap.recycle();
    }

    void previewPlay() {


        mToolbar.setVisibility(View.GONE);
        // The pager's pages are dropped while flPreview shows the slideshow; previewStop attaches
        // a new adapter.
        mViewPager.removeAllViews();
        ivbtnminimize.setVisibility(View.GONE);
        ivbtnPreview.setBackgroundResource(R.drawable.preview_stop);
        flPreview.setVisibility(View.VISIBLE);
        // Slides are read from QyzxcTmp under the app folder, as 0.jpg, 1.jpg and so on.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name)+"/QyzxcTmp";

        // Centered so the stickers overlay flPreview, which prepareViewPager gives CENTER gravity.
        flSticker.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth, layoutheight, Gravity.CENTER));

        // Loading slide 0 starts the chain: its callback sets the theme overlay and calls
        // setImage(0), which starts the animation that fetches and shows the following slides.
        getImage(0);

        // A position of 0 means this player has not played yet, so it is first moved to the chosen
        // start offset.
        if (mPlayer != null) {
            if (mPlayer.getCurrentPosition() == 0)
                mPlayer.seekTo(startAudioProgress);

            mPlayer.start();
        }

        // Total length in milliseconds, for example 10.0 s gives 10000.
        final int seekval = Math.round(vMaxLength * 1000.0f);

        // Integer step per 100 ms tick, about 100 so the bar tracks milliseconds: 10000 / (10000 /
        // 100) = 100, and 1050 / (1050 / 100) = 1050 / 10 = 105, which reaches 1050 in 10 ticks.
        seekaddval = seekval / (seekval / 100);
        seekPlayer.setMax(seekval);

        seekindex = 0;
        seekPlayer.setProgress(0);
        isPlay = true;

        mTimer = new Timer();
        // TimerTask runs on the timer's own thread, so the seek bar update is handed to the UI
        // thread; the first tick comes after 100 ms, then every 100 ms.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        seekindex = seekindex + seekaddval;
                        seekPlayer.setProgress(seekindex);

                        // The timer is cancelled once seekindex equals seekval, for example after
                        // 100 ticks of 100 for 10000.
                        if (seekindex == seekval) {
                            seekPlayer.setProgress(seekPlayer.getMax());
                            if (mTimer != null)
                                mTimer.cancel();
                        }
                    }
                });

            }
        }, 100, 100);
    }


    /**
     * Stores the slide duration, total length and selected radio index. It updates the time label,
     * the seek bar maximum and the progress denominator together. The label truncates to whole
     * seconds, so 12.5 s shows "00:12" while the seek bar maximum becomes 12500.
     */
    public void setTimeMenuUpdation(float vslidepersecond, float vmaxlength, int radiopos) {
        slidePerSecond = vslidepersecond;
        vMaxLength = vmaxlength;
        radioSelect = radiopos;
        try {
            tvSeekPlayer.setText(formatTimeUnit(((long) vMaxLength) * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        seekPlayer.setMax(Math.round(vMaxLength * 1000.0f));

        toatalSecond = vMaxLength;
    }

    @SuppressLint("DefaultLocale")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    void addPreviewTimeLayoutView() {
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        PreviewTimeLayoutMenu mPreviewTimeMenu = new PreviewTimeLayoutMenu(this);
        View mPreviewTimeMenuView = mPreviewTimeMenu.getLayoutView();
        mPreviewTimeMenuView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llSubMenu.removeAllViews();
        llSubMenu.addView(mPreviewTimeMenuView);
        // Hands the current slide duration and total length to the time menu after its view is
        // placed in llSubMenu.
        mPreviewTimeMenu.setTimeViewParameter(slidePerSecond, vMaxLength);

    }

    void addPreviewFilterLayoutView() {
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        llSubMenu.removeAllViews();
        PreviewFilterLayoutMenu mPreviewFilterMenu = new PreviewFilterLayoutMenu(this);
        llSubMenu.addView(mPreviewFilterMenu.getLayoutView());
    }

    void addPreviewVideoThemeLayoutView() {
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        llSubMenu.removeAllViews();
        PreviewVideoThemeLayoutMenu mPreviewVideoThemeMenu = new PreviewVideoThemeLayoutMenu(this);
        // The activity itself travels in the Bundle as "listener", which needs the Serializable
        // interface on the class.
        Bundle arguments = new Bundle();
        arguments.putSerializable("listener", this);
        mPreviewVideoThemeMenu.setArguments(arguments);
        llSubMenu.addView(mPreviewVideoThemeMenu.getLayoutView());
    }

    boolean isVideoTheme = false;

    /**
     * A transition theme was tapped: its frames are made from the slides, QyzxcTmp/0.jpg, 1.jpg, ….
     */
    @Override
    public void reset_theme() {
        // From now on processVideoCreate sends the video to CreateVideoService instead of the
        // FFmpeg frame route.
        isVideoTheme = true;
        // The list is rebuilt from the index each call, so it always holds one path per selected
        // image, for example 3 images give 0.jpg, 1.jpg and 2.jpg.
        MyApplication.selectedImages.clear();
        for (int i = 0; i < Utils.selectImageList.size(); i++)
            MyApplication.selectedImages.add(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/" + i + ".jpg");
    }

    /**
     * Replacing the adapter builds every page again, so the pager reflects a filter change.
     */
    public void applyFilterMenuUpdation() {
        if (mViewPager != null) {
            CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
            mViewPager.setAdapter(mCustomViewPagerAdapter);
        }
    }

    /**
     * Request codes for startActivityForResult, matched one by one in onActivityResult.
     */
    public static final int RESULT_FROM_MUSIC = 97;
    public static final int RESULT_FROM_THEMES = 98;
    public static final int RESULT_FROM_EDIT = 99;
    public static final int RESULT_FROM_STICKER = 96;
    /**
     * The default song is offered only the first time the music menu is built.
     */
    boolean isFirst = true;
    void addPreviewMusicLayoutView() {
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        llSubMenu.removeAllViews();
        previewmusicLayout = new PreviewMusicLayoutMenu(this);
        View viewPreviewMusicLayout = previewmusicLayout.getLayoutView();
        viewPreviewMusicLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // An already chosen track, its start offset and its length are shown in the new menu.
        if (audioPath != null) {
            previewmusicLayout.setMusicView(audioPath, audioName, startAudioProgress, mDuration);
        }

        if (isFirst) {
            isFirst = false;
            // Looks for music/birthday-1.mp3 in the app folder and selects it only if the file
            // exists. previewmusicLayout is already assigned at this point, so the prepared
            // listener can update it.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/birthday-1.mp3";
            File ftmp = new File(path);
            if (ftmp.exists())
                setSelectedMusic(path, "Birthday-1");
        }

        llSubMenu.addView(viewPreviewMusicLayout);
    }

    public void callMusicIntent(int mindex) {
        Intent mIntent = new Intent(this, AudioSelectActivity.class);
        mIntent.putExtra("mindex", mindex);
        startActivityForResult(mIntent, RESULT_FROM_MUSIC);
    }

    /**
     * Any earlier player is released first, so only one MediaPlayer is held. prepare() runs
     * synchronously; its exceptions are only printed and the new player object is kept.
     */
    public void setSelectedMusic(final String mediapath, final String name) {
        audioPath = mediapath;
        audioName = name;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mediapath);
            mPlayer.prepare();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mDuration = mPlayer.getDuration();
                startAudioProgress = 0;
                if (previewmusicLayout != null) {
                    previewmusicLayout.setMusicView(mediapath, name, startAudioProgress, mDuration);
                }
            }
        });

        // When the track ends the player is rewound to the chosen offset, so the next start()
        // plays from there.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mPlayer.seekTo(startAudioProgress);
            }
        });

        // This flag makes ProcessVideoAsync choose an FFmpeg command with an audio input.
        PreferenceManager.setisMusic(true);
    }

    public void downloadMusic(String url) {
    }

    /**
     * Start offset in milliseconds; ProcessVideoAsync passes it to FFmpeg as whole seconds.
     */
    public void setMusicStartPosition(int progress) {
        startAudioProgress = progress;
    }

    /**
     * Clearing the path and the flag makes the next encode video-only.
     */
    public void removeMusic() {
        audioPath = null;
        audioName = null;
        startAudioProgress = 0;
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
        PreferenceManager.setisMusic(false);
    }

    void removePreviewLayoutView() {
        llSubMenu.removeAllViews();
        llEditMenu.setVisibility(View.VISIBLE);
        llSubMenu.setVisibility(View.GONE);
    }

    void prepareViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Both sides use the square width, so the pager, the preview and every rendered frame are
        // square, for example 720 by 720.
        layoutwidth = PreferenceManager.getSquareWidth();
        layoutheight = PreferenceManager.getSquareWidth();
        mViewPager.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth,layoutheight, Gravity.CENTER_HORIZONTAL));
        CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
        mViewPager.setAdapter(mCustomViewPagerAdapter);

        // flPreview is made visible, sized and centered, then hidden again; previewPlay shows it
        // when playback starts.
        flPreview.setVisibility(View.VISIBLE);
        flPreview.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth, layoutheight, Gravity.CENTER));
        flPreview.setVisibility(View.GONE);
        flSticker.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth, layoutheight, Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void onBackPressed() {
        // Back works in three levels: a running preview is stopped first, then an open submenu is
        // closed, and only then does the screen leave.
        if(isPlay) {
            previewStop();
            llSubMenu.setVisibility(View.GONE);
            llSubMenu.removeAllViews();
            llEditMenu.setVisibility(View.VISIBLE);
            if(PreferenceManager.getImageMode().equals("landscape"))
                ivbtnminimize.setVisibility(View.GONE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
        }
        else if(submenuOpen == 1) {
            removePreviewLayoutView();
            if(PreferenceManager.getImageMode().equals("landscape"))
                ivbtnminimize.setVisibility(View.GONE);

            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
            submenuOpen = 0;
            if (previewmusicLayout != null) {
                previewmusicLayout = null;
            }
        }
        else {
            // Leaving clears the theme and deletes the slide folder, .tmp and the .video.txt log
            // before returning to image selection with the back stack cleared.
            Utils.themeName = null;
            deleteTempFile("QyzxcTmp");
            deleteTempFile(".tmp");
            deleteTempFile(".video.txt");
            Intent i = new Intent(this, SelectImageActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    ImageLoader imageLoader = null;

    private void initImageLoader() {
        // The library singleton is configured once per activity instance with memory and disk
        // caching, RGB_565 bitmaps at 2 bytes per pixel, a weak memory cache and a 400 ms fade-in.
        if (imageLoader == null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();

            ImageLoaderConfiguration imageloaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imageloaderConfig);
        }
    }

    void FadeOutAnimation(View mView) {
        mView.setAlpha(1f);
        mView.animate().alpha(0f).setDuration(600).setListener(null);
    }

    void FadeInAnimation(View mView) {
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(300).setListener(null);
    }

    /**
     * The editor gets the slide index and viewsave 1; the "position" extra it returns brings the
     * pager back to that slide.
     */
    public void callEditImage(int position) {
        Intent intent = new Intent(this.vContext, PhotoEditorActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("viewsave", 1);
        startActivityForResult(intent, RESULT_FROM_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // After an edit the pages are rebuilt and the pager moves to the slide named by the
        // returned "position" extra.
        if (requestCode == RESULT_FROM_EDIT) {

            if (mViewPager != null) {
                CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
                mViewPager.setAdapter(mCustomViewPagerAdapter);
                mViewPager.setCurrentItem(data.getIntExtra("position", 0));
            }

        } else if (requestCode == RESULT_FROM_THEMES) {

            // Both branches rebuild the pages; when Utils.themename is null the new adapter gets
            // firstTime set to true before it is attached.
            if (Utils.themename != null) {

                if (mViewPager != null) {
                    CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
                    mViewPager.setAdapter(mCustomViewPagerAdapter);
                }
            } else {
                if (mViewPager != null) {
                    CustomViewPagerAdapter mCustomViewPagerAdapter = new CustomViewPagerAdapter(this, imageLoader);
                    mCustomViewPagerAdapter.firstTime = true;
                    mViewPager.setAdapter(mCustomViewPagerAdapter);
                }
            }
        } else if (requestCode == RESULT_FROM_MUSIC) {
            // Music is only changed when the picker returns RESULT_OK, with the "audiopath" and
            // "audioname" extras.
            if (resultCode == RESULT_OK) {
                setSelectedMusic(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
            }

        } else if (requestCode == RESULT_FROM_STICKER )
        {
            if (resultCode == RESULT_OK) {
                String filepath = data.getStringExtra("sticker");
                InputStream inputstream;


                try {
                    inputstream = getAssets().open(filepath.replace("assets://",""));
                    Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
                    inputstream.close();

                    LayoutInflater inflater;
                    inflater = LayoutInflater.from(this);
                    // Inflating with flSticker as root attaches the new sticker to it and returns
                    // flSticker, so the sticker is its last child.
                    FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, flSticker);
                    SingleFingerView rawsticker = (SingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
                    // The tag is the list size before adding, so the first sticker is "0", the
                    // second "1" and so on, matching its index in viewsList.
                    rawsticker.setTag("" + viewsList.size());
                    rawsticker.setViewTag("" + viewsList.size());
                    StickerData mStickerData = new StickerData(rawsticker, viewsList.size());
                    viewsList.add(mStickerData);

                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    rawsticker.setDrawable(bd);

                    // Every sticker's controls are hidden, then only the newest one shows them.
                    for (int i=0; i<viewsList.size(); i++) {
                        viewsList.get(i).singlefview.hidePushView();
                    }

                    rawsticker.showPushView();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the slide that getImage last loaded. A null previewBitmap marks the end, since
     * getImage stores null for an index past the last slide. With 3 images, setImage(3) finds null
     * and stops the preview. Otherwise the bitmap is shown and its display animation is started.
     */
    void setImage(final int imgidx) {

        if (previewBitmap == null) {
            flPreview.setVisibility(View.GONE);
            previewStop();
            llSubMenu.setVisibility(View.GONE);
            llEditMenu.setVisibility(View.VISIBLE);
            return;
        }
        flPreview.setVisibility(View.VISIBLE);
        ivPreview.setImageBitmap(previewBitmap);
        animate(ivPreview, imgidx, true);
    }

    void getImage(final int position) {
        // The runnable is run directly with run(), so it executes on the calling thread; only the
        // image load itself is asynchronous.
        Runnable task = new Runnable() {
            public void run() {

                // An index past the last slide stores null, which setImage reads as the end of the
                // preview.
                if (position >= Utils.selectImageList.size()) {
                    previewBitmap = null;
                } else {
                    String fname = "file://" + path + "/" + position + ".jpg";
                    // A failed or cancelled load leaves previewBitmap as it was; a completed one
                    // goes to ImageLoaderCallBack.
                    imageLoader.loadImage(fname, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            ImageLoaderCallBack(bitmap, position);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                    });
                }
            }
        };
        task.run();
    }

    /**
     * Stores the loaded slide, decoding it from the file with a sample size when the loader gave
     * no bitmap, and applies the filter when Utils.filterIndex is not -1. For slide 0 it also sets
     * the theme overlay and starts the slideshow; for later slides it only keeps the bitmap for
     * setImage when the current slide ends.
     */
    void ImageLoaderCallBack(Bitmap bitmap, int imgidx) {
        String fname = "file://" + path + "/" + imgidx + ".jpg";
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fname.replace("file://",""), options);
            options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(fname.replace("file://",""), options);
        }

        previewBitmap = bitmap;

        if (Utils.filterIndex != -1) {
            PhotoThumb mPhotoThumb = new PhotoThumb(this, bitmap);
            previewBitmap = mPhotoThumb.ApplyEfffectToImg(Utils.filterIndex, false);
        }
        if (imgidx == 0) {

            // The theme overlay is decoded at a reduced size, filtered when a filter is active,
            // and stretched to the square; without a theme the overlay is cleared.
            if (Utils.themeName != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(Utils.themeName.replace("file://",""), options);
                options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
                options.inJustDecodeBounds = false;
                Bitmap themeBitmap = BitmapFactory.decodeFile(Utils.themeName.replace("file://",""), options);

                if (Utils.filterIndex != -1) {
                    PhotoThumb mPhotoThumb = new PhotoThumb(vContext, themeBitmap);

                    themeBitmap = mPhotoThumb.ApplyEfffectToImg(Utils.filterIndex, false);

                    ivPreviewTheme.setImageBitmap(Bitmap.createScaledBitmap(themeBitmap, layoutwidth, layoutheight, false));

                }
                else
                    ivPreviewTheme.setImageBitmap(Bitmap.createScaledBitmap(themeBitmap, layoutwidth, layoutheight, false));
            }
            else
                ivPreviewTheme.setImageBitmap(null);

            setImage(0);
        }
    }

    /**
     * Largest power of two that keeps both halved dimensions above the request. For 3000 by 2000
     * toward 720 by 720, halves are 1500 and 1000; at 1 both exceed 720, so it doubles to 2; 750
     * and 500 fail the test, so 2 is returned and the decode is 1500 by 1000. An image already
     * within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private void animate(final ImageView imageView, final int imgidx, final boolean forever) {

        // Display time per slide in milliseconds, for example 2.0 s gives 2000.
        int imgDisplayDuration = (int) (slidePerSecond * 1000.0f);

        lastimageidx = imgidx;
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        // The fade-in has zero duration, so the slide appears at once; the fade-out waits the
        // display time and then takes 1 ms.
        fadeIn.setDuration(0);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(imgDisplayDuration + 0);
        fadeOut.setDuration(1);

        // Passing false lets each child keep its own interpolator.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (lastimageidx != -1) {
                    int newidx = imgidx + 1;
                    setImage(newidx);
                }
            }

            // While a slide is showing, the next one is loaded ahead; when its animation ends
            // setImage shows whatever was loaded. previewStop sets lastimageidx to -1, which
            // breaks the chain in both callbacks.
            @Override
            public void onAnimationStart(Animation animation) {
                if (lastimageidx != -1) {
                    int newidx = imgidx + 1;
                    getImage(newidx);
                }
            }
        });
    }

    private void openStoryNameDialog() {
        final Dialog mDailog = new Dialog(this, R.style.AppDialogTheme);
        mDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDailog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDailog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        mDailog.setContentView(R.layout.dialog_story_caption);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDailog.getWindow();
        lp.copyFrom(window.getAttributes());
        // On screens at least 720 px wide the dialog is 320 dp wide; narrower screens get full
        // width with an 8 dp margin, divided by the screen width because horizontalMargin is a
        // fraction of the width.
        if (Utils.getScreenWidth() >= 720) {
            lp.width = Utils.dpToPx(320);
        }
        else
        {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText edName = (EditText) mDailog.findViewById(R.id.edStoryName);

        long ln = System.currentTimeMillis();
        // The default name is "Birthday Video " followed by month abbreviation, day, year, hours,
        // minutes and seconds separated by spaces, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy HH mm ss");
        Calendar mcal = Calendar.getInstance();
        mcal.setTimeInMillis(ln);
        String stname = "Birthday Video " + format.format(mcal.getTime()).toString();
        edName.setText(stname);
        // Selecting the whole default name lets typing replace it.
        edName.selectAll();
        edName.requestFocus();
        mDailog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final ImageView iv = (ImageView) mDailog.findViewById(R.id.ivStoryThumb);

        String mImageUri = "";
        if (Utils.selectImageList.get(0).isDropBox)
            mImageUri = "file://" + Utils.selectImageList.get(0).imgUri;
        else
            mImageUri = Utils.selectImageList.get(0).imgUri;

        imageLoader.displayImage(mImageUri, iv);

        CustomTextView btncancel = (CustomTextView) mDailog.findViewById(R.id.tvCancel);
        final CustomTextView btnSave = (CustomTextView) mDailog.findViewById(R.id.tvSave);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDailog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition-image list is cleared on every Save tap; reset_theme fills it
                // again in processVideoCreate when a transition theme is active.
                MyApplication.selectedImages.clear();
                boolean focus = false;

                String stName = edName.getText() + "";


                // An empty name and a name whose .mp4 already exists in the app folder both keep
                // the dialog open with a toast.
                if (stName.equals("")) {
                    Toast.makeText(vContext, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                } else {

                    // folderpath, set here, is also where CreateImage writes the frames and
                    // ProcessVideoAsync reads them.
                    folderpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
                    File f = new File(folderpath, stName + ".mp4");
                    if (f.exists()) {
                        Toast.makeText(vContext, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                        edName.setFocusable(true);
                        edName.setSelected(true);
                    } else
                        focus = true;
                }

                // Only a valid new name hides the keyboard, closes the dialog and starts the
                // encode.
                if (focus) {
                    mDailog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    mDailog.dismiss();
                    processVideoCreate(stName);
                }
            }
        });

        mDailog.show();
    }

    private void processVideoCreate(String stName) {
        // The dialog cannot be cancelled; its message is updated with the percentage during
        // encoding.
        pd = new ProgressDialog(vContext, R.style.AppDialogTheme);
        pd.setMessage("Creating Birthday Video...");
        pd.setCancelable(false);
        pd.show();

        // The preview player is released before encoding; FFmpeg reads the music file from
        // audioPath itself.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        outputPath = folderpath;
        File f = new File(outputPath);
        if (!f.exists())
            f.mkdirs();
        // The video goes into the app folder as <story name>.mp4, and the folder is created first
        // if missing.
        outputPath = f.getAbsolutePath() + "/" + stName + ".mp4";
        if (isVideoTheme) {
            // The transition frames are joined by CreateVideoService, which reports to this screen.
            MyApplication application = MyApplication.getInstance();
            // Save cleared MyApplication.selectedImages, so the list of transition frames is built
            // again before the service starts.
            reset_theme();
            application.setSecond(slidePerSecond);
            if (PreferenceManager.getisMusic()) {
                MusicData musicData = new MusicData();
                musicData.track_data = audioPath;
                musicData.track_duration = mDuration;
                application.setMusicData(musicData);
            }
            application.setOnProgressReceiver(this);
            startService(new Intent(this, CreateVideoService.class));
        } else
            new CreateImage().prepareImage();


    }

    /**
     * Shared counters for CreateImage: frameNumber is the next frame file number and processCnt
     * the slide being rendered.
     */
    int frameNumber = 1;
    int processCnt = 0;
    /**
     * Renders the slides one after another into square frames. Each step goes prepareImage, then
     * an asynchronous load in getImage, then ImageLoaderCallBack, then callFurtherLoop, which
     * loads the next slide or, after the last, starts SaveExtraBitmap. A slide is loaded only once
     * the previous one has been written.
     */
    public class CreateImage
    {
        /**
         * previewbitmap holds the composed frame of the current slide; themebitmap is the square
         * overlay prepared once in the constructor.
         */
        Bitmap previewbitmap = null;
        Bitmap themebitmap = null;


        /**
         * Resets the shared frame counter (frameNumber = 1) and the image index (processCnt = 0)
         * for a fresh render. A chosen theme is decoded, optionally filtered, and scaled to the
         * square once for all frames.
         */
        public CreateImage() {

            length = Utils.selectImageList.size();
            frameNumber = 1;
            processCnt = 0;

            String folderpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name);
            // Points the activity's path field at the slide folder, which both getImage methods
            // read.
            path = folderpath + "/QyzxcTmp";

            if (Utils.themeName != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(Utils.themeName.replace("file://",""), options);
                options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
                options.inJustDecodeBounds = false;
                themebitmap = BitmapFactory.decodeFile(Utils.themeName.replace("file://",""), options);

                if (Utils.filterIndex != -1) {
                    PhotoThumb mPhotoThumb = new PhotoThumb(vContext, themebitmap);
                    themebitmap = Bitmap.createScaledBitmap(mPhotoThumb.ApplyEfffectToImg(Utils.filterIndex, false), layoutwidth, layoutheight, false);
                }
                else
                    themebitmap = Bitmap.createScaledBitmap(themebitmap, layoutwidth, layoutheight, false);
            }
        }

        void prepareImage() {
            getImage(processCnt);
        }

        private void callFurtherLoop() {
            // Without a composed frame nothing is written and the loop moves to the next slide.
            if (previewbitmap == null) {
                processCnt++;
                if (processCnt < length)
                    prepareImage();
                else
                    new SaveExtraBitmap().execute();
            } else {
                File folder = new File(folderpath);
                if (!folder.exists())
                    folder.mkdirs();
                // Five-digit zero padding with US digits, for example frameNumber 7 gives
                // frame_00007.jpg, matching FFmpeg's frame_%5d.jpg input pattern.
                File fstore = new File(folder, "frame_" + String.format(Locale.US, "%05d", frameNumber) + ".jpg");

                // frameNumber grows only when a frame is actually written. The frame_NNNNN
                // numbering therefore stays gapless even when a source image fails to load. The
                // numbered image input stops at the first missing number.
                frameNumber++;
                try {
                    FileOutputStream fos = new FileOutputStream(fstore);
                    // JPEG quality 70; a write error is printed and the loop still goes on.
                    previewbitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.flush();
                    fos.close();
                    fos = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                processCnt++;
                if (processCnt < length)

                    prepareImage();
                else
                    new SaveExtraBitmap().execute();
            }
        }

        public void getImage(final int position) {
            String fname = "file://" + path + "/" + position + ".jpg";
            // All three outcomes go to ImageLoaderCallBack; cancelled and failed loads pass null,
            // which makes it decode the file directly, so the loop keeps moving.
            imageLoader.loadImage(fname, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    ImageLoaderCallBack(null, position);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    ImageLoaderCallBack(bitmap, position);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ImageLoaderCallBack(null, position);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
            });
        }

        /**
         * Falls back to a direct sampled decode, applies the filter when one is set, then composes
         * the frame on an ARGB_8888 square canvas. The slide goes first at the top-left, unscaled,
         * then each sticker, then the theme overlay on top. callFurtherLoop runs at the end even
         * when nothing was drawn.
         */
        public void ImageLoaderCallBack(Bitmap bitmap, int imgidx) {
            String fname = "file://" + path + "/" + imgidx + ".jpg";
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fname.replace("file://",""), options);
                options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(fname.replace("file://",""), options);
            }

            if (Utils.filterIndex != -1) {
                PhotoThumb mPhotoThumb = new PhotoThumb(vContext, bitmap);
                bitmap = mPhotoThumb.ApplyEfffectToImg(Utils.filterIndex, false);
            }

            if (bitmap != null) {
                previewbitmap = Bitmap.createBitmap(layoutwidth, layoutheight, Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(previewbitmap);
                mCanvas.drawBitmap(bitmap, 0, 0, null);

                int vSzie = viewsList.size();

                if (vSzie != 0) {
                    for (int j = 0; j < vSzie; j++) {
                        SingleFingerView sticker_iv = viewsList.get(j).singlefview;

                        // Each sticker's bitmap is scaled to its on-screen size, rotated by its
                        // rotation truncated to whole degrees, and drawn with its top-left at the
                        // sticker's image position.
                        int imageX = (int) sticker_iv.getImageX();
                        int imageY = (int) sticker_iv.getImageY();
                        int width = sticker_iv.getImageWidth();
                        int height = sticker_iv.getImageHeight();
                        int angle = (int) sticker_iv.getRotation();
                        BitmapDrawable drawable = (BitmapDrawable) sticker_iv.getBitmapDrawable();
                        if (drawable.getBitmap() != null) {
                            Bitmap b = drawable.getBitmap();
                            mCanvas.drawBitmap(Sticker(b, angle, width, height), imageX, imageY, null);
                        }
                    }
                }
                if (themebitmap != null) {
                    mCanvas.drawBitmap(themebitmap, 0, 0, null);
                }
            }
            callFurtherLoop();
        }

        /**
         * Runs off the UI thread, then on the UI thread clears caches and starts
         * ProcessVideoAsync, so encoding begins only after every frame exists.
         */
        class SaveExtraBitmap extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File folder = new File(folderpath);
                    File fstore = null;
                    if (folder.exists())
                        fstore = new File(folder, "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg");

                    try {
                        FileOutputStream fos = new FileOutputStream(fstore);
                        String path1 = folderpath + "/frame_00001.jpg";
                        Bitmap savebitmap = BitmapFactory.decodeFile(path1);
                        savebitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                        fos.flush();
                        fos.close();
                        fos = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (Exception e) {

                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // In onPostExecute, on the UI thread, the edit list is cleared, the preview bitmap
                // recycled and both image caches emptied before the encode starts.
                Utils.editImageList.clear();

                if (previewBitmap != null)
                    previewBitmap.recycle();

                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                }

                new ProcessVideoAsync().execute();
            }
        }
    }

    /**
     * Builds the FFmpeg argument list from the music settings, runs it as a process and turns its
     * stderr into progress. When done it removes the frames and temporary files and schedules the
     * jump to the player.
     */
    class ProcessVideoAsync extends AsyncTask<Void, Void, Boolean> {

        String[] args = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            if(!PreferenceManager.getisMusic())
            {
                // Video-only encode. "-r 1/<slidePerSecond>" makes each input image last
                // slidePerSecond seconds; 2.0 gives "1/2.0", one image every 2 s. The output is
                // written at 2 fps. The input starts at frame_00001; frame_00000 is
                // SaveExtraBitmap's copy of it and would show the first slide twice.
                args = new String[]{FileUtils.getFFmpeg(VideoMakerActivity.this), "-y", "-r",
                        "1/"+slidePerSecond, "-start_number", "1", "-i", folderpath + "/frame_%5d.jpg", "-vcodec",
                        "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset","ultrafast",outputPath};
            }
            else
            {
                    // Video length in milliseconds from the rounded seconds, for example 10.4 s
                    // gives 10000.
                    int toatalTime = Math.round(vMaxLength)*1000;
                    // Remaining audio after the start offset, for example 30000 - 5000 = 25000 ms.
                    mDuration = mDuration - startAudioProgress;

                    // When the remaining audio is shorter than the video, no -shortest is passed
                    // and the video runs its full length. Otherwise -shortest ends the output with
                    // the shorter stream. -ss before the audio input skips to the offset in whole
                    // seconds, so 5500 ms becomes "5". Each -map takes the first stream of one
                    // input.
                    if(mDuration < toatalTime)
                    {
                        String startMusicPosition = ""+(startAudioProgress/1000);
                        args = new String[]{FileUtils.getFFmpeg(VideoMakerActivity.this), "-y", "-r",
                                "1/"+slidePerSecond, "-start_number", "1", "-i",
                                folderpath + "/frame_%5d.jpg",
                                "-ss", startMusicPosition, "-i", audioPath, "-map", "0:0", "-map",
                                "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt",
                                "yuv420p", "-strict","experimental","-preset","ultrafast",outputPath};
                    }
                    else
                    {
                        String startMusicPosition = ""+(startAudioProgress/1000);
                        args = new String[]{FileUtils.getFFmpeg(VideoMakerActivity.this), "-y", "-r",
                                "1/" + slidePerSecond, "-start_number", "1", "-i", folderpath + "/frame_%5d.jpg",
                                "-ss", startMusicPosition, "-i",
                                audioPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264",
                                "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p",
                                "-strict","experimental","-shortest","-preset","ultrafast",outputPath
                        };
                    }

            }

            // Asks for a garbage collection before starting the encoder process.
            System.gc();
            Process process = null;
            try {

                // The argument array is executed directly, with no shell in between.
                process = Runtime.getRuntime().exec(args);


                // FFmpeg writes its progress to stderr. Lines are read and parsed until
                // Util.isProcessCompleted reports the process finished, and the process is
                // destroyed in finally.
                while (!Util.isProcessCompleted(process)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e("process", line);
                        durationToprogtess(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Util.destroyProcess(process);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Every .jpg and .png in the app folder is deleted, which takes the rendered frames.
            // Then the temporary folders and log go, the counter resets and the new video is
            // scanned so the media library can list it.
            removeFrameImage(folderpath);
            deleteTempFile("QyzxcTmp");
            deleteTempFile(".tmp");
            deleteTempFile(".video.txt");
            PreferenceManager.setCounter(0);

            MediaScannerConnection.scanFile(vContext, new String[]{outputPath}, new String[]{"mp4"}, null);
            // The player opens after a 2 s delay through the shared runnable.
            handler.postDelayed(runnable, 2000);
        }
    }

    /**
     * Turns an FFmpeg line into a percentage of toatalSecond. For "time=00:00:05.20" the value
     * splits into 00, 00 and 05.20, giving 5.2 s; with toatalSecond 10 the progress is 52, and
     * updateInMili(5.2) updates the dialog. A line without "time=" returns the last progress.
     */
    private int durationToprogtess(String string) {
        Matcher matcher;
        int progress = 0;
        Pattern pattern = Pattern.compile(timeRe);
        matcher = pattern.matcher(string);

        if (!TextUtils.isEmpty(string) && string.contains("time=")) {
            while (matcher.find()) {
                String duration = matcher.group();
                String value = duration.substring(duration.lastIndexOf('=') + 1);
                String hms[] = value.split(":");
                float totalSecond = Float.valueOf(hms[0]) * 60 * 60 + Float.valueOf(hms[1]) * 60 + Float.valueOf(hms[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                progress = (int) (totalSecond * 100 / toatalSecond);
                updateInMili(totalSecond);

            }
            last = progress;
        } else {
            Log.e("time", "not contain time " + string);
            progress = last;
        }
        return progress;
    }

    /**
     * Called from the encoding thread, so the dialog text is changed through a Handler on the main
     * looper. For example 5.2 of 10 s gives 52, shown as 54%, and 98.5% is shown as 100%.
     */
    private void updateInMili(final float totalSecond) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                percen = totalSecond * 100.0 / toatalSecond;
                if (percen + 2 > 100) {// add 2% to the shown progress, capped at 100%
                    percen = 100;
                } else {
                    percen = percen + 2;
                }
                pd.setMessage("Creating Birthday Video... " + String.format("%.0f", percen) + "%");
            }
        });
    }

    /**
     * The handler is created with the activity, so it posts to the thread that built it.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Shared finish for both encoding routes: the dialog closes, VideoViewActivity opens
            // with the output path as "videourl" and "fromactivity" set to "vmaker", the activity
            // finishes and System.exit(0) ends the whole process.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            handler.removeCallbacks(runnable);

            Intent intent = new Intent(vContext, VideoViewActivity.class);
            intent.putExtra("videourl", outputPath);
            intent.putExtra("fromactivity", "vmaker");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        }
    };

    // The frames are made when the theme is tapped; the dialog follows the video.
    @Override
    public void onImageProgressFrameUpdate(float value) {
    }

    @Override
    public void onVideoProgressFrameUpdate(float value) {
        // Progress from CreateVideoService as a percentage with no decimals.
        pd.setMessage("Creating Birthday Video... " + String.format("%.0f", value) + "%");
    }

    @Override
    public void onProgressFinish(String outputPath) {
        // The service's output path replaces the one built in processVideoCreate before the player
        // is opened.
        this.outputPath = outputPath;
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Deletes only .jpg and .png files directly inside the folder, not in subfolders.
     */
    private void removeFrameImage(String path) {
        File f = new File(path);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Appends one line to the hidden .video.txt in the app folder, creating the folder and file
     * when missing; back and the end of encoding delete that file.
     */
    public void appendVideoLog(String logmessage) {

        String outputdir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File dir = new File(outputdir);
        if (!dir.exists())
            dir.mkdir();

        File logFile = new File(dir, ".video.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {

            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("" + logmessage);
            buf.newLine();
            buf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * One default entry per selected image keeps the edit list aligned by index with
     * Utils.selectImageList: no matrix or paths, brightness 0, contrast 0, saturation 256.
     */
    void prepareEditData() {
        Utils.editImageList = new ArrayList<IEditImageInfo>();
        for (int i = 0; i < Utils.selectImageList.size(); i++) {
            IEditImageInfo mImageInfo = new IEditImageInfo();
            mImageInfo.matrix = null;
            mImageInfo.patharr = null;
            mImageInfo.brightness = 0;
            mImageInfo.contrast = 0;
            mImageInfo.saturation = 256;
            Utils.editImageList.add(mImageInfo);
        }
    }

    /**
     * Deletes the QyzxcTmp slide folder under the app folder.
     */
    private void deleteTempFile() {
        String folderpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        String path = folderpath + "/QyzxcTmp";
        File dir = new File(path);
        deleteTempDir(dir);
    }

    /**
     * Deletes the file or folder with the given name under the app folder.
     */
    private void deleteTempFile(String string) {
        String folderpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        String path = folderpath + "/" + string;
        File dir = new File(path);
        deleteTempDir(dir);
    }

    /**
     * Depth-first delete: children go before their directory, and the first failure returns false
     * and leaves the rest. A path that does not exist is not a directory, so delete() returns
     * false for it.
     */
    public static boolean deleteTempDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteTempDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    protected void onDestroy() {
        // Clears both image caches when the screen is destroyed.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }

    /**
     * Scales the sticker to its on-screen size with filtering, then rotates it; the rotated bitmap
     * grows to enclose the turned image, so 100 by 50 at 90 degrees becomes 50 by 100.
     */
    public Bitmap Sticker(Bitmap b, int angle, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        b = Bitmap.createScaledBitmap(b, width, height, true);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),matrix, true);
    }

}
