/*
 * Plays one video file, whose path comes in the "videourl" extra, with a seek bar, elapsed and
 * total time labels, and buttons to play or pause, share, delete and go back. While the video
 * plays, a runnable on the shared handler reads the player position every 100 ms and moves the
 * bar; pause, completion, error, delete and back remove it, and dragging the bar seeks the player.
 * Leaving goes to MainActivity. If the caller passed "vmaker" and the video has not failed, back
 * first passes through a chain of rate-us, share-app or make-another-video dialogs, chosen by
 * counters kept in PreferenceManager. A banner ad and an interstitial are loaded in onCreate, and
 * the interstitial is shown after share or back only if it has finished loading.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    Toolbar mToolBar;
    CustomTextView tvSeekLeft, tvSeekRight;
    SeekBar seekVideo;
    /**
     * Path read from the "videourl" extra. The same string is used for playback, for the
     * FileProvider share URI, for deleting the file, and to match the MediaStore row.
     */
    String videoPath;
    RelativeLayout rlScreenView;
    ImageButton ivBtnBack, ivBtnShare, ivBtnDelete, ivBtnPreview;
    VideoView videoview;
    /**
     * Created on the thread that builds the activity. It runs the 100 ms seekrunnable polling and
     * the delayed return to MainActivity after a delete.
     */
    Handler handler = new Handler();
    Context mContext;
    Context ctx;

    ProgressDialog pd = null;

    /**
     * Total length in milliseconds, taken from the prepared player. It is also the seek bar
     * maximum, so bar progress and player position use the same unit.
     */
    int duration = 0;
    /**
     * Cleared by the error listener and set again when the player prepares. onBackPressed only
     * takes the dialog path while it is true.
     */
    boolean isVgood = true;
    /**
     * Value of the "fromactivity" extra. It is null when the extra is absent, which is why the
     * back check compares the literal against it.
     */
    String fromActivity = "";
    InterstitialAd mInterstitialAd;
    /**
     * Request codes for startActivityForResult: 99 tags the Play Store launch from the rating
     * dialog and the app share from the share dialog, 98 tags the video's share chooser.
     */
    private static final int RESULT_FROM_SHARE = 99, RESULT_FROM_SHAREDEFAULT = 98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this activity is shown. onDestroy clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");
        ctx = this;
        fromActivity = getIntent().getStringExtra("fromactivity");

        setContentView(R.layout.activity_view_share);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        mContext = this;
        mToolBar = (Toolbar) findViewById(R.id.maintoolbar);
        // FindByID must run before setvideoview and initVideoView, because both use the views it
        // looks up.
        FindByID();
        setvideoview();
        initVideoView();

        // The interstitial loads once here. Share and back show it only if isLoaded() is already
        // true at that moment, and never wait for it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Both the video container and the preview button get onclickPreview, so tapping anywhere on
     * the video toggles play and pause.
     */
    private void FindByID() {
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnShare = (ImageButton) findViewById(R.id.ivBtnShare);
        ivBtnShare.setOnClickListener(onclickShare);

        ivBtnDelete = (ImageButton) findViewById(R.id.ivBtnDelete);
        ivBtnDelete.setOnClickListener(onclickDelete);

        rlScreenView = (RelativeLayout) findViewById(R.id.rlScreenView);
        rlScreenView.setOnClickListener(onclickPreview);

        videoview = (VideoView) findViewById(R.id.vvScreen);

        ivBtnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
        ivBtnPreview.setOnClickListener(onclickPreview);

        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        seekVideo.setOnSeekBarChangeListener(this);

        tvSeekLeft = (CustomTextView) findViewById(R.id.tvSeekLeft);
        tvSeekRight = (CustomTextView) findViewById(R.id.tvSeekRight);
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener onclickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Playback and polling stop, and suspend releases the player's resources, before the
            // confirm dialog appears. The player stays suspended whichever button is pressed.
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                }
                handler.removeCallbacks(seekrunnable);
                videoview.suspend();
            }

            // Declared final so the positive-button listener can use it after this method returns.
            final File videoFile = new File(videoPath);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, R.style.AppDialogTheme);
            alertDialogBuilder.setMessage("Are you sure to delete this video?");
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the file is already gone, no delete is tried, but the dialog
                            // still closes and MainActivity still opens after the delay.
                            if (videoFile.exists()) {
                                try {
                                    // A file that cannot be removed is reported, and the user
                                    // stays on the video.
                                    if (!videoFile.delete()) {
                                        Toast.makeText(mContext, "Video could not be deleted.", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        return;
                                    }
                                    // Removes the MediaStore video row whose DATA column equals
                                    // the path, so gallery queries stop returning the removed
                                    // file. Any exception here is swallowed, and navigation still
                                    // goes ahead.
                                    Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    String where = MediaStore.Video.Media.DATA + "=?";
                                    String[] selevtionargs = new String[]{videoPath};
                                    getContentResolver().delete(contentUri, where, selevtionargs);
                                } catch (Exception ignored) {
                                }
                            }
                            dialog.dismiss();
                            // After 2000 ms, runnable opens MainActivity and finishes this
                            // activity.
                            handler.postDelayed(runnable, 2000);
                        }
                    });
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            Dialog dialog = alertDialogBuilder.create();
            dialog.show();

            // Screens at least 720 px wide get a fixed 320 dp dialog. Narrower screens get a
            // full-width dialog whose horizontal margin is a fraction of screen width; for
            // example, if dpToPx(8) returns 12 on a 480 px screen, the margin is 12 / 480 = 0.025.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            if (Utils.getScreenWidth() >= 720) {
                lp.width = Utils.dpToPx(320);
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }
    };

    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // Removes any further pending copy of itself, so MainActivity is started only once
            // even if it was posted more than once.
            handler.removeCallbacks(runnable);
            Intent in = new Intent(VideoViewActivity.this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and closes the activities above
            // it. finish then removes this screen as well.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
        }
    };

    View.OnClickListener onclickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                }
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // The authority string must match a FileProvider declared for the app; otherwise
            // getUriForFile throws. The content URI lets the receiving app read the file without a
            // raw file path.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.veltefen.maker.provider", new File(videoPath));

            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Request code 98 makes onActivityResult show a toast on RESULT_OK and log otherwise.
            startActivityForResult(Intent.createChooser(shareIntent, "Share Video"), RESULT_FROM_SHAREDEFAULT);

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    };

    View.OnClickListener onclickPreview = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Toggle: pausing shows the play icon and stops polling. Starting hides the button and
            // begins polling 100 ms later.
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                    ivBtnPreview.setVisibility(View.VISIBLE);
                    ivBtnPreview.setImageResource(R.drawable.video_play);
                    handler.removeCallbacks(seekrunnable);
                } else {
                    videoview.start();
                    ivBtnPreview.setImageResource(R.drawable.video_pause);
                    ivBtnPreview.setVisibility(View.GONE);
                    handler.postDelayed(seekrunnable, 100);
                }
            }
        }
    };

    private void initVideoView() {
        // Playback setup only starts here. The listeners below fire later on the main thread.
        videoview.setVideoPath(videoPath);

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Start, seek to 1000 ms, then pause, so the frame at one second shows as a still
                // preview instead of a blank view.
                videoview.start();
                videoview.seekTo(1000);
                videoview.pause();

                ivBtnPreview.setImageResource(R.drawable.video_play);
                seekVideo.setProgress(0);
                tvSeekLeft.setText("00:00");
                duration = mediaPlayer.getDuration();
                seekVideo.setMax(duration);
                try {
                    // Example: a duration of 95000 ms shows as "01:35".
                    tvSeekRight.setText("" + formatTimeUnit(duration));
                } catch (Exception e) {
                }
                isVgood = true;

            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Marks the video as failed, so back skips the rate dialogs and goes straight to
                // MainActivity.
                isVgood = false;
                Toast.makeText(mContext, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                try {

                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                }

                // Returning true tells MediaPlayer the error is handled, so the completion
                // listener is not called afterwards.
                return true;
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion returns to the same one-second still frame used after prepare, and
                // resets the bar, elapsed label and play icon for replay.
                videoview.start();
                videoview.seekTo(1000);
                videoview.pause();
                ivBtnPreview.setVisibility(View.VISIBLE);
                ivBtnPreview.setImageResource(R.drawable.video_play);
                seekVideo.setProgress(0);
                tvSeekLeft.setText("00:00");
                handler.removeCallbacks(seekrunnable);
            }
        });
    }

    /**
     * Makes the video container a square as wide as the screen. The VideoView gets MATCH_PARENT
     * params pinned to all four parent edges, so it fills that square.
     */
    private void setvideoview() {
        LinearLayout.LayoutParams lp_img =
                new LinearLayout.LayoutParams(Utils.getScreenWidth(),
                        Utils.getScreenWidth());
        rlScreenView.setLayoutParams(lp_img);

        RelativeLayout.LayoutParams rel_lp = new RelativeLayout.LayoutParams(
                Utils.getScreenWidth(), Utils.getScreenWidth());

        rel_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rel_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rel_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rel_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoview.setLayoutParams(rel_lp);

    }

    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 100 ms only while the video is playing. Once playback
            // stops, the next run posts nothing and polling ends by itself.
            if (videoview != null)
                if (videoview.isPlaying()) {
                    int time = videoview.getCurrentPosition();
                    // This setProgress reaches onProgressChanged with fromUser false, so polling
                    // never causes a seek.
                    seekVideo.setProgress(time);
                    try {
                        tvSeekLeft.setText("" + formatTimeUnit(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    handler.postDelayed(seekrunnable, 100);
                }
        }
    };

    /**
     * Minutes are not wrapped at 60: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so
     * "02:05"; 3725000 ms gives "62:05". Seconds are always 0 to 59.
     */
    public static String formatTimeUnit(long timeInMilliseconds)
            throws ParseException {
        // minutes and seconds in digital format
        return (String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(timeInMilliseconds))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a return from the Play Store or the app share, MainActivity is opened whatever the
        // result code is.
        if (requestCode == RESULT_FROM_SHARE) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (requestCode == RESULT_FROM_SHAREDEFAULT) {
            // The result code depends on what the chooser returns, so a share that went ahead can
            // still land in the log branch.
            if (resultCode == RESULT_OK) {
                Toast.makeText(mContext, "Share Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("Share", "Unsccessfully ");
            }
        }
    }

    /**
     * The default back behaviour is never called. The activity leaves either through MainActivity
     * with CLEAR_TOP, or through whichever dialog openRateusDialog opens.
     */
    @Override
    public void onBackPressed() {
        if (videoview != null)
            if (videoview.isPlaying()) {
                videoview.pause();
                seekVideo.setProgress(0);
            }
        try {
            handler.removeCallbacks(seekrunnable);
        } catch (Exception e) {
        }

        // Writing the literal first keeps a null fromActivity from throwing. Such callers take the
        // direct path.
        if ("vmaker".equals(fromActivity) && isVgood) {
            openRateusDialog();
        } else {

            if (videoview != null)
                videoview.suspend();

            // On the direct path, the interstitial, if loaded, is shown after MainActivity is
            // started.
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

    }

    /**
     * Set only when onPause actually paused a playing video. onResume therefore restarts only
     * playback the system interrupted, not a video the user had paused.
     */
    boolean ispause = false;

    protected void onPause() {
        super.onPause();

        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
                ispause = true;
                handler.removeCallbacks(seekrunnable);
                ivBtnPreview.setImageResource(R.drawable.video_play);
            }
        }

    }

    /**
     * Resumes playback and polling, hiding the play button the same way onclickPreview does when
     * it starts.
     */
    protected void onResume() {
        super.onResume();
        if (videoview != null) {
            if (ispause) {
                ispause = false;
                videoview.start();
                ivBtnPreview.setImageResource(R.drawable.video_pause);
                ivBtnPreview.setVisibility(View.GONE);
                handler.postDelayed(seekrunnable, 100);
            }
        }
    }

    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player and update the elapsed label. Progress moved by
        // the polling runnable is ignored here.
        if (fromUser) {
            videoview.seekTo(progress);
            try {
                tvSeekLeft.setText("" + formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The stored counter goes up on each call, but dialogs depend on its value before the
     * increment. Counter values 0, 5, 10 and so on give mode 0 and lead to the rate or share
     * dialog; 1 to 4 give the make-more dialog instead.
     */
    private void openRateusDialog() {
        int counter = PreferenceManager.getVideoCounter();
        int mode = counter % 5;
        PreferenceManager.setVideoCounter(++counter);
        if (mode == 0) {
            // Rate and share dialogs share the yes and no counters. The rate dialog shows until
            // yes passes 2 or no passes 3, and after that the share dialog takes over.
            if (PreferenceManager.getRateYesCounter() > 2) {
                shareappDialog();
            } else if (PreferenceManager.getRateNoCounter() > 3) {
                shareappDialog();
            } else {
                // Unlike the share dialog, this one stays cancelable. Dismissing it with back or
                // an outside tap just closes it and leaves the user on the video.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_rate_us);
                android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                if (Utils.getScreenWidth() >= 720) {
                    lp.width = Utils.dpToPx(320);
                } else {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                }
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                window.setAttributes(lp);

                CustomTextView tvheader = (CustomTextView) dialog
                        .findViewById(R.id.tvHeader);
                tvheader.setText("Rate our App?");
                CustomTextView tvno = (CustomTextView) dialog
                        .findViewById(R.id.tvCancel);
                tvno.setText("NOT NOW");
                CustomTextView tvyes = (CustomTextView) dialog
                        .findViewById(R.id.tvSave);
                tvyes.setText("YES");

                tvno.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A NOT NOW adds to the no counter, which later moves the user to the
                        // share dialog and finally to no dialog at all.
                        PreferenceManager
                                .setRateNoCounter(PreferenceManager.getRateNoCounter() + 1);
                        dialog.dismiss();
                        Intent i = new Intent(VideoViewActivity.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                });

                tvyes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Each YES adds to the yes counter. The store opens with request code 99,
                        // so onActivityResult opens MainActivity when the user comes back.
                        PreferenceManager
                                .setRateYesCounter(PreferenceManager.getRateYesCounter() + 1);
                        Uri uri = Uri.parse("market://details?id="
                                + getPackageName());
                        Intent goToMarket = new Intent(
                                Intent.ACTION_VIEW, uri);
                        try {
                            startActivityForResult(goToMarket, RESULT_FROM_SHARE);
                        } catch (ActivityNotFoundException e) {
                            // With no store app on the device, the store's web page opens instead.
                            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName()));
                            startActivityForResult(goToMarket, RESULT_FROM_SHARE);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            // Offers to start another video. Both answers lead to MainActivity.
            if (fromActivity.equals("vmaker")) {
                openMoreVideoDialog();
            } else {
                Intent in = new Intent(VideoViewActivity.this, MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        }

    }

    /**
     * Dialog with two choices, both ending in MainActivity with CLEAR_TOP and NEW_TASK. Only YES
     * adds the "createmore" extra, with value 1.
     */
    private void openMoreVideoDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_ask_morecreate);
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if (Utils.getScreenWidth() >= 720) {
            lp.width = Utils.dpToPx(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        CustomTextView tvheader = (CustomTextView) dialog
                .findViewById(R.id.tvHeader);
        CustomTextView tvno = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        tvno.setText("NOT NOW");
        CustomTextView tvyes = (CustomTextView) dialog.findViewById(R.id.tvSave);
        tvyes.setText("YES");

        tvno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent in = new Intent(VideoViewActivity.this, MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        tvyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent in = new Intent(VideoViewActivity.this, MainActivity.class);
                // The extra is added only on YES, so MainActivity can tell the two answers apart.
                in.putExtra("createmore", 1);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        dialog.show();

    }

    /**
     * Last step of the ladder: once yes passes 4 or no passes 6, the activity just finishes with
     * no dialog. For example, at a no count of 4 the dialog shows; two more NOT NOWs bring it to
     * 6, and it still shows; a third makes 7, and every later mode-0 back only finishes.
     */
    private void shareappDialog() {

        if (PreferenceManager.getRateYesCounter() > 4) {
            finish();
        } else if (PreferenceManager.getRateNoCounter() > 6) {
            finish();
        } else {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_rate_us);
            // Not cancelable, so the user must choose one of the buttons to leave.
            dialog.setCancelable(false);
            android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            if (Utils.getScreenWidth() >= 720) {
                lp.width = Utils.dpToPx(320);
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);

            CustomTextView tvheader = (CustomTextView) dialog
                    .findViewById(R.id.tvHeader);
            tvheader.setText("Share App to Friend ?");
            CustomTextView tvno = (CustomTextView) dialog.findViewById(R.id.tvCancel);
            CustomTextView tvyes = (CustomTextView) dialog.findViewById(R.id.tvSave);

            tvno.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PreferenceManager
                            .setRateNoCounter(PreferenceManager.getRateNoCounter() + 1);
                    dialog.dismiss();
                    Intent in = new Intent(VideoViewActivity.this, MainActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            });
            tvyes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // YES counts toward the yes threshold and opens a plain-text chooser with
                    // request code 99. onActivityResult then opens MainActivity when the user
                    // comes back.
                    PreferenceManager
                            .setRateYesCounter(PreferenceManager.getRateYesCounter() + 1);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Create your Birthday Video By - "
                            + "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivityForResult(Intent.createChooser(shareIntent, "Share Application"), RESULT_FROM_SHARE);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles clicks only for the video container: if it is tapped while the video plays, the
     * preview button is shown again. Other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == rlScreenView) {
            if (videoview.isPlaying()) {
                ivBtnPreview.setVisibility(View.VISIBLE);
            }
        }

    }
}
