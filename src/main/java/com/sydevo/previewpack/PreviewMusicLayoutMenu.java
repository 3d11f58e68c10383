/*
 * Drives the music panel of VideoMakerActivity's preview: a menu for picking music, and a view
 * that shows the chosen track with a seek bar for its start time. getLayoutView inflates the panel
 * with the menu showing. The activity calls setMusicView after a track is picked, which switches
 * to the track view, and the remove button switches back to the menu. Seek bar changes move a time
 * label under the thumb and report the position to the activity. The Context must be a
 * VideoMakerActivity.
 */
package com.sydevo.previewpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;

import images.tovideo.view.CustomTextView;
import images.tovideo.view.MySeekBar;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class PreviewMusicLayoutMenu implements SeekBar.OnSeekBarChangeListener {

    Context cContext;
    LayoutInflater inflater;
    LinearLayout llMusicMenu, llMusicView;
    CustomTextView tvMusicName, tvThumbView;
    MySeekBar seekMusic;
    RelativeLayout.LayoutParams tvThumbViewParams;

    public PreviewMusicLayoutMenu(Context context) {
        this.cContext = context;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View getLayoutView() {
        View mainview = inflater.inflate(R.layout.view_preview_music, null);
        llMusicMenu = (LinearLayout) mainview.findViewById(R.id.ll_music_menu);
        llMusicView = (LinearLayout) mainview.findViewById(R.id.ll_music_view);
        ImageButton ivbtnMyMusic = (ImageButton) mainview.findViewById(R.id.ivbtn_preview_music_offline);
        ivbtnMyMusic.setOnClickListener(onclickMyMusic);
        ImageButton ivbtnFindMusic = (ImageButton) mainview.findViewById(R.id.ivbtn_preview_music_online);
        ivbtnFindMusic.setOnClickListener(onclickFindMusic);

        tvMusicName = (CustomTextView) mainview.findViewById(R.id.tv_music_name);
        tvThumbView = (CustomTextView) mainview.findViewById(R.id.tv_thumb_view);

        // The label's layout params are kept so their margins can be changed in place on every
        // progress update.
        tvThumbViewParams = (RelativeLayout.LayoutParams) tvThumbView.getLayoutParams();

        ImageButton ivBtnRemove = (ImageButton) mainview.findViewById(R.id.btn_remove_music);
        ivBtnRemove.setOnClickListener(onclickRemoveMusic);

        seekMusic = (MySeekBar) mainview.findViewById(R.id.seek_music);
        seekMusic.setOnSeekBarChangeListener(this);

        // HidePanel hides both panels, so each caller then shows only the one it wants.
        HidePanel();
        llMusicMenu.setVisibility(View.VISIBLE);
        return mainview;
    }

    void HidePanel() {
        llMusicMenu.setVisibility(View.GONE);
        llMusicView.setVisibility(View.GONE);
    }

    public void ShowInnerBottomView() {

    }

    public void HideInnerBottomView() {

    }

    /**
     * The two pick buttons differ only in the code they pass to callMusicIntent: 1 here, and 0 for
     * the find button.
     */
    View.OnClickListener onclickMyMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((VideoMakerActivity) cContext).callMusicIntent(1);
        }
    };
    View.OnClickListener onclickFindMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((VideoMakerActivity) cContext).callMusicIntent(0);
        }
    };
    View.OnClickListener onclickRemoveMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HidePanel();
            llMusicMenu.setVisibility(View.VISIBLE);
            ((VideoMakerActivity) cContext).removeMusic();
        }
    };

    public void setMusicView(String musicPath, String musicName, final int startTime, int duration) {
        HidePanel();
        llMusicView.setVisibility(View.VISIBLE);
        tvMusicName.setText(musicName + "");

        // The max is set before the progress, so a start time up to the duration is not clamped to
        // the previous max. When the value changes, the seek bar calls onProgressChanged, which
        // reports the new position to the activity.
        seekMusic.setMax(duration);
        seekMusic.setProgress(startTime);

        // The label is positioned again 100 ms later by rthumbset, posted to a handler on the
        // looper of the thread that built this object.
        handler.postDelayed(rthumbset, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes alike, because fromUser is never
        // checked.
        tvThumbViewParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        //change progress bar thumb position with value
        Rect bounds = seekBar.getThumb().getBounds();
        // Centers the label under the thumb. For example, a thumb center of 200 and a label width
        // of 60 give a left margin of 170.
        tvThumbViewParams.setMargins(bounds.centerX() - (tvThumbView.getWidth() / 2), 0, 0, 0);
        tvThumbView.setLayoutParams(tvThumbViewParams);
        try {
            tvThumbView.setText(formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((VideoMakerActivity) cContext).setMusicStartPosition(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    final Handler handler = new Handler();
    Runnable rthumbset = new Runnable() {
        @Override
        public void run() {
            tvThumbViewParams.addRule(RelativeLayout.BELOW, seekMusic.getId());
            Rect bounds = seekMusic.getThumb().getBounds();
            tvThumbViewParams.setMargins(bounds.centerX() - (tvThumbView.getWidth() / 2), 0, 0, 0);
            tvThumbView.setLayoutParams(tvThumbViewParams);
            try {
                tvThumbView.setText(formatTimeUnit(seekMusic.getProgress()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Removes any further queued runs of this runnable, so rapid repeated setMusicView
            // calls position the label only once.
            handler.removeCallbacks(rthumbset);
        }
    };

    /**
     * Treats the value as milliseconds and prints whole minutes and the remaining seconds: 125000
     * gives 2 minutes and 5 seconds, shown as "02:05". Minutes are not wrapped into hours, so
     * 3600000 gives "60:00".
     */
    public static String formatTimeUnit(long millisec) throws ParseException {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisec),
                TimeUnit.MILLISECONDS.toSeconds(millisec) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisec)));
    }
}
