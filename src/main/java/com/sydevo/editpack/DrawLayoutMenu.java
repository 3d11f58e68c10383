/*
 * Builds the drawing tool's bottom panel and ties its controls to one DrawingView. The colour bar
 * sets the paint colour, the stroke seekbar sets the width, undo removes the last stroke and Done
 * passes a copy of the strokes to the hosting PhotoEditorActivity. getBottomDrawView must be
 * called before any other method here, because it inflates the panel and fills the view fields
 * that the tab listeners and the show and hide methods use. It picks a landscape or portrait
 * layout from the image mode and opens on the colour tab.
 */
package com.sydevo.editpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.veltefen.maker.R;

import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

/**
 * Bottom panel of the drawing tool: a colour tab (colour bar), a size tab (stroke width), undo of
 * the last stroke, and Done, which hands the strokes to PhotoEditorActivity.onDrawDoneClick. It
 * must be built with that activity; Back there drops the strokes not confirmed with Done.
 */
public class DrawLayoutMenu implements OnSeekBarChangeListener {

    Context cContext;
    LayoutInflater inflater;
    DrawingView drawingView;

    ImageButton ivbtnColor;
    CustomTextView tvStroke;
    View viewColor, viewStroke;
    LinearLayout llBottomInnerView;
    ColorSeekBar seekbarColor;
    SeekBar seekbarStroke;

    // Stroke width in dp is the progress plus 1.
    int sMax = 19, sProgress = 3;

    /**
     * position is the index of the photo being edited.
     */
    public DrawLayoutMenu(Context context, DrawingView drawingView, int position) {
        this.cContext = context;
        this.drawingView = drawingView;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getBottomDrawView() {
        View view;
        // Only the exact string "landscape" selects the landscape layout; any other mode gets the
        // portrait one.
        if (PreferenceManager.getImageMode().equals("landscape")) {
            view = inflater.inflate(R.layout.view_bottom_land_draw, null);
        } else {
            view = inflater.inflate(R.layout.view_bottom_draw, null);
        }

        ivbtnColor = (ImageButton) view.findViewById(R.id.ivbtn_color);
        ivbtnColor.setOnClickListener(onclickColor);
        tvStroke = (CustomTextView) view.findViewById(R.id.tv_stroke);
        tvStroke.setOnClickListener(onclickStroke);
        viewColor = view.findViewById(R.id.view_color);
        viewStroke = view.findViewById(R.id.view_stroke);
        llBottomInnerView = (LinearLayout) view.findViewById(R.id.ll_bottom_innerview);

        seekbarColor = (ColorSeekBar) view.findViewById(R.id.colorSlider);
        // A 12 dp bar; the thumb radius, already 12 dp by default, stays the same.
        seekbarColor.setBarHeight(12);
        seekbarColor.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                drawingView.setPaintColor(color);
            }
        });
        seekbarStroke = (SeekBar) view.findViewById(R.id.seekbar_stroke);
        // Progress runs 0 to 19, so widths run 1 to 20 dp; starting at 3 gives 4 dp.
        seekbarStroke.setMax(sMax);
        // The progress is set before the listener is attached, so onProgressChanged is not called
        // for it, and the starting width has to be applied separately below.
        seekbarStroke.setProgress(sProgress);
        seekbarStroke.setOnSeekBarChangeListener(this);

        // The drawing starts with what the panel shows.
        drawingView.setPaintColor(seekbarColor.getColor());
        drawingView.setStrokeWidth(Utils.dpToPx(sProgress + 1));

        view.findViewById(R.id.tv_undo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only strokes already finished, newest first, and does nothing when none
                // are left.
                drawingView.undo();
            }
        });
        ImageButton ivbtnDone = (ImageButton) view.findViewById(R.id.ivbtn_done);
        ivbtnDone.setOnClickListener(onclickDone);

        // Opens on the colour tab; this comes last because the listener uses views looked up
        // above.
        onclickColor.onClick(ivbtnColor);
        return view;
    }

    /**
     * These listeners are created with the object but read the view fields only when run, which
     * happens after getBottomDrawView has filled them.
     */
    OnClickListener onclickColor = new OnClickListener() {
        @Override
        public void onClick(View v) {
            unselecttaboption();
            ivbtnColor.setBackgroundResource(R.drawable.ic_photo_colorred);
            viewColor.setVisibility(View.VISIBLE);
            seekbarColor.setVisibility(View.VISIBLE);
            seekbarStroke.setVisibility(View.GONE);
            FadeOutAnimation();
        }
    };

    OnClickListener onclickStroke = new OnClickListener() {
        @Override
        public void onClick(View v) {
            unselecttaboption();
            tvStroke.setTextColor(cContext.getResources().getColor(R.color.primary_color));
            viewStroke.setVisibility(View.VISIBLE);
            seekbarColor.setVisibility(View.GONE);
            seekbarStroke.setVisibility(View.VISIBLE);
            FadeOutAnimation();
        }
    };

    /**
     * The context must be the PhotoEditorActivity, or this cast throws.
     */
    OnClickListener onclickDone = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((PhotoEditorActivity) cContext).onDrawDoneClick(drawingView.getPathArr());
        }
    };

    /**
     * Returns both tabs to their idle look before the caller highlights one.
     */
    private void unselecttaboption() {
        ivbtnColor.setBackgroundResource(R.drawable.ic_photo_colorblack);
        tvStroke.setTextColor(cContext.getResources().getColor(android.R.color.black));
        viewColor.setVisibility(View.GONE);
        viewStroke.setVisibility(View.GONE);
    }

    void FadeOutAnimation() {
        // Restarts the inner panel fully transparent and fades it in over 400 ms on each tab
        // switch; setListener(null) clears any listener left on the view's shared animator.
        llBottomInnerView.setAlpha(0.0f);
        llBottomInnerView.animate().alpha(1.0f).setDuration(400).setListener(null);
    }

    public void ShowInnerBottomView() {
        llBottomInnerView.setVisibility(View.VISIBLE);
    }

    public void HideInnerBottomView() {
        llBottomInnerView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        sProgress = progress;
        // The width is converted from dp to px on every change, whether or not the user made it.
        drawingView.setStrokeWidth(Utils.dpToPx(sProgress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
