/*
 * Shows a row of slide-time choices (2, 4, 6, 8 and a custom value) and reports the pick to the
 * host activity. getLayoutView inflates the row and wires one listener per option. Each preset
 * listener sets slidepersecond, multiplies it by slidelength to get vlength, repaints the row
 * through setTimeViewParameter and then calls callBackResult. The custom option instead opens a
 * dialog that checks a typed number before taking the same path. getLayoutView must run before any
 * method that touches the option views, and the context must be a VideoMakerActivity.
 */
package com.sydevo.previewpack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;

import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

public class PreviewTimeLayoutMenu {


    /**
     * Must be a VideoMakerActivity, because callBackResult casts it; it also supplies resources,
     * toasts and the dialog.
     */
    Context cContext;

    LayoutInflater inflater;
    CustomTextView tvSecTwo, tvSecFour, tvSecSix, tvSecEight, tvSecCustom;

    /**
     * slidepersecond holds the last chosen time per image and vlength is that time multiplied by
     * slidelength; callBackResult sends both together.
     */
    float slidepersecond, vlength;
    int slidelength;

    public PreviewTimeLayoutMenu(Context context) {
        cContext = context;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The image count is read once here, so images added or removed later do not change the
        // vlength the listeners compute.
        slidelength = Utils.selectImageList.size();
    }

    @SuppressLint("InflateParams")
    public View getLayoutView() {
        // Inflated with no parent, so the caller attaches the returned view; each call rebinds the
        // option fields to the new view's children.
        View view = inflater.inflate(R.layout.view_preview_time1, null);
        tvSecTwo = (CustomTextView) view.findViewById(R.id.tv_sec_two);
        tvSecTwo.setOnClickListener(onclickTwo);

        tvSecFour = (CustomTextView) view.findViewById(R.id.tv_sec_four);
        tvSecFour.setOnClickListener(onclickFour);

        tvSecSix = (CustomTextView) view.findViewById(R.id.tv_sec_six);
        tvSecSix.setOnClickListener(onclickSix);

        tvSecEight = (CustomTextView) view.findViewById(R.id.tv_sec_eight);
        tvSecEight.setOnClickListener(onclickEight);

        tvSecCustom = (CustomTextView) view.findViewById(R.id.tv_sec_custom);
        tvSecCustom.setOnClickListener(onclickCustom);

        return view;
    }


    /**
     * Passing true enables and false disables all five options together; the fields are set only
     * once getLayoutView has run.
     */
    void setEnableViewfalse(boolean enable) {

        tvSecTwo.setEnabled(enable);
        tvSecFour.setEnabled(enable);
        tvSecSix.setEnabled(enable);
        tvSecEight.setEnabled(enable);
        tvSecCustom.setEnabled(enable);
    }

    OnClickListener onclickTwo = new OnClickListener() {

        @Override
        public void onClick(View v) {
            slidepersecond = 2;

            // Worked example: with 5 selected images, picking 2 gives vlength 2 * 5 = 10.
            vlength = (slidepersecond * slidelength);
            setTimeViewParameter(slidepersecond, vlength);
            callBackResult();

        }
    };

    /**
     * Returns every option to the same default text colour and border drawable and resets the
     * custom label to "?", so only the option highlighted afterwards stands out.
     */
    void unselectview() {


        tvSecTwo.setTextColor(Color.parseColor("#333333"));
        tvSecFour.setTextColor(Color.parseColor("#333333"));
        tvSecSix.setTextColor(Color.parseColor("#333333"));
        tvSecEight.setTextColor(Color.parseColor("#333333"));
        tvSecCustom.setTextColor(Color.parseColor("#333333"));

        tvSecTwo.setBackgroundResource(R.drawable.preview_sec_borderblack);
        tvSecFour.setBackgroundResource(R.drawable.preview_sec_borderblack);
        tvSecSix.setBackgroundResource(R.drawable.preview_sec_borderblack);
        tvSecEight.setBackgroundResource(R.drawable.preview_sec_borderblack);
        tvSecCustom.setBackgroundResource(R.drawable.preview_sec_borderblack);
        tvSecCustom.setText("?");
    }

    /**
     * Highlights the preset whose value equals preslidePerSecond exactly, otherwise the custom
     * option. For example, 3.5 lights the custom option, while a typed 4 lights the four-second
     * preset. It stores vlength but leaves slidepersecond as it was, so an outside caller must set
     * that field itself before callBackResult.
     */
    public void setTimeViewParameter(float preslidePerSecond, float vlength) {

        if (preslidePerSecond == 2.0) {
            unselectview();
            tvSecTwo.setTextColor(cContext.getResources().getColor(R.color.primary_color));
            tvSecTwo.setBackgroundResource(R.drawable.preview_timesec_borderred);
        } else if (preslidePerSecond == 4.0) {
            unselectview();
            tvSecFour.setTextColor(cContext.getResources().getColor(R.color.primary_color));
            tvSecFour.setBackgroundResource(R.drawable.preview_timesec_borderred);
        } else if (preslidePerSecond == 6.0) {
            unselectview();
            tvSecSix.setTextColor(cContext.getResources().getColor(R.color.primary_color));
            tvSecSix.setBackgroundResource(R.drawable.preview_timesec_borderred);
        } else if (preslidePerSecond == 8.0) {
            unselectview();
            tvSecEight.setTextColor(cContext.getResources().getColor(R.color.primary_color));
            tvSecEight.setBackgroundResource(R.drawable.preview_timesec_borderred);
        } else {
            unselectview();
            tvSecCustom.setTextColor(cContext.getResources().getColor(R.color.primary_color));
            tvSecCustom.setBackgroundResource(R.drawable.preview_timesec_borderred);
            // Float concatenation prints Java's float form, so a custom 3 shows as "3.0" and 3.5
            // as "3.5".
            tvSecCustom.setText(preslidePerSecond + "");
        }

        this.vlength = vlength;

    }

    OnClickListener onclickFour = new OnClickListener() {

        @Override
        public void onClick(View v) {
            slidepersecond = 4;


            // Same steps as the two-second option; with 5 images this gives vlength 20.
            vlength = (slidepersecond * slidelength);
            setTimeViewParameter(slidepersecond, vlength);
            callBackResult();

        }
    };
    OnClickListener onclickSix = new OnClickListener() {

        @Override
        public void onClick(View v) {
            slidepersecond = 6;


            vlength = (slidepersecond * slidelength);
            setTimeViewParameter(slidepersecond, vlength);
            callBackResult();

        }
    };

    OnClickListener onclickEight = new OnClickListener() {

        @Override
        public void onClick(View v) {
            slidepersecond = 8;
            // With 5 images, eight seconds gives vlength 8 * 5 = 40.
            vlength = (slidepersecond * slidelength);
            setTimeViewParameter(slidepersecond, vlength);
            callBackResult();
        }
    };

    OnClickListener onclickCustom = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing is applied here; a value is taken only when the dialog's save button accepts
            // a valid number.
            openSlideDialog();

        }
    };


    //Reports the chosen slide time to VideoMakerActivity
    public void callBackResult() {
        ((VideoMakerActivity) cContext).setTimeMenuUpdation(slidepersecond, vlength, 0);
    }

    public void setRadioButton(int value) {

    }


    //OpenDialogBox for add slide Time
    private void openSlideDialog() {

        final Dialog dialog = new Dialog(cContext, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.setContentView(R.layout.dialog_ask_slidetime);

        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Starts from the dialog's current attributes so the animation style set above is kept,
        // then overrides only size and gravity.
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());

        // A screen width of at least 720, as Utils reports it, gets a fixed 320 dp dialog;
        // narrower screens get a dialog that fills the width.
        if (Utils.getScreenWidth() >= 720) {
            lWindowParams.width = Utils.dpToPx(320);
        } else {
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lWindowParams.gravity = Gravity.CENTER_HORIZONTAL;

        window.setAttributes(lWindowParams);


        final EditText edSlideTime = (EditText) dialog
                .findViewById(R.id.edSlideTime);

        CustomTextView tvCancel = (CustomTextView) dialog
                .findViewById(R.id.tvCancel);

        CustomTextView tvSave = (CustomTextView) dialog
                .findViewById(R.id.tvSave);

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                // Empty input is refused with a toast and the dialog stays open.
                if ((edSlideTime.getText() + "").equals("")) {
                    Toast.makeText(cContext, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    edSlideTime.setFocusable(true);
                    edSlideTime.setSelected(true);

                } else {
                    float dialogslide;
                    try {
                        dialogslide = Float.parseFloat(edSlideTime.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone point is no number; it is rejected as zero is.
                        dialogslide = 0;
                    }
                    // Zero, negative and unparsable input all end up here, and the dialog stays
                    // open for a new value.
                    if (dialogslide <= 0) {
                        Toast.makeText(cContext, "Minimum value Exceed.", Toast.LENGTH_SHORT).show();
                        edSlideTime.setFocusable(true);
                        edSlideTime.setSelected(true);

                    } else {
                        // A valid value follows the same path as the presets, then the dialog
                        // closes.
                        slidepersecond = dialogslide;
                        vlength = (slidepersecond * slidelength);
                        setTimeViewParameter(slidepersecond, vlength);
                        callBackResult();
                        dialog.dismiss();
                    }
                }

            }
        });


        dialog.show();

    }

    public void HideInnerBottomView() {
    }

    public void ShowInnerBottomView() {
    }


}
