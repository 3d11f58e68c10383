/*
 * Builds the photo editor's bottom adjustment panel, where brightness, contrast and saturation
 * tabs share one SeekBar. getBottomDrawView must run first, because it fills the view fields that
 * every listener and callback uses. A tab click loads that tab's stored max and progress into the
 * bar and records the tab in progessSelection. A user drag stores the new value for that tab and
 * sends PhotoEditorActivity one ColorMatrix built from all three values. Done sends the three raw
 * values instead, so the Context must be a PhotoEditorActivity.
 */
package com.sydevo.editpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.veltefen.maker.R;

import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

public class AdjustmentLayoutMenu implements OnSeekBarChangeListener {

	Context cContext;
	LayoutInflater inflater;

	ImageButton ivbtnBrightness, ivbtnContrast, ivbtnSaturation;

	LinearLayout llBottomInnerView;

	SeekBar seekbarStroke;
	RelativeLayout rlSeekValue;
	TextView tvSeekValue;

	View viewBrightness, viewContrast, viewSaturation;

	/**
	 * Brightness and contrast run from 0 to 100. Saturation runs from 0 to 512 and starts at 256,
	 * which setSaturation maps to a factor of 1.0 and so leaves the image unchanged.
	 */
	int bMax = 100, bProgress = 0;
	int cMax = 100, cProgress = 0;
	int sMax = 512, sProgress = 256;

	/**
	 * 0 means brightness, 1 contrast and 2 saturation. setProgresVal treats any other value as
	 * saturation, while onProgressChanged stores nothing for it.
	 */
	int progessSelection = 0;

	public AdjustmentLayoutMenu(Context context) {

		this.cContext = context;
		inflater = (LayoutInflater) cContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * The selected tab's value and range are pushed to the bar. The null check covers calls made
	 * before getBottomDrawView has built the views.
	 */
	void setProgresVal(int bP, int cP, int sP) {
		this.bProgress = bP;
		this.cProgress = cP;
		this.sProgress = sP;

		if (seekbarStroke != null) {
			// setMax runs before setProgress so a saturation value such as 400 is not clamped to
			// the previous tab's max of 100.
			seekbarStroke.setMax(progessSelection == 0 ? bMax : progessSelection == 1 ? cMax : sMax);
			seekbarStroke.setProgress(progessSelection == 0 ? bProgress : progessSelection == 1 ? cProgress : sProgress);

			tvSeekValue.setText("" + seekbarStroke.getProgress());

			Rect b = seekbarStroke.getThumb().getBounds();

			int viewW = b.left;

			rlSeekValue.setX(viewW);

		}

	}

	@SuppressLint("InflateParams")
	public View getBottomDrawView() {
		View view = null;
		// Landscape and portrait use separate layouts, but both must contain every id looked up
		// below.
		if (PreferenceManager.getImageMode().equals("landscape")) {

			view = inflater.inflate(R.layout.view_bottom_land_adjustment, null);

		} else {
			view = inflater.inflate(R.layout.view_bottom_adjustment, null);
		}

		ivbtnBrightness = (ImageButton) view
				.findViewById(R.id.ivbtn_brightness);
		ivbtnBrightness.setOnClickListener(onclickBrightness);

		ivbtnContrast = (ImageButton) view.findViewById(R.id.ivbtn_contrast);
		ivbtnContrast.setOnClickListener(onclickContrast);

		ivbtnSaturation = (ImageButton) view
				.findViewById(R.id.ivbtn_saturation);
		ivbtnSaturation.setOnClickListener(onclickSaturation);

		viewBrightness = (View) view.findViewById(R.id.view_brightness);
		viewContrast = (View) view.findViewById(R.id.view_contrast);
		viewSaturation = (View) view.findViewById(R.id.view_saturation);

		llBottomInnerView = (LinearLayout) view
				.findViewById(R.id.ll_bottom_innerview);

		seekbarStroke = (SeekBar) view.findViewById(R.id.seekbar_stroke);
		seekbarStroke.setOnSeekBarChangeListener(this);
		seekbarStroke.setProgress(bProgress);
		seekbarStroke.setMax(bMax);

		rlSeekValue = (RelativeLayout) view.findViewById(R.id.rl_seek_value);
		tvSeekValue = (TextView) view.findViewById(R.id.tv_seek_value);
		tvSeekValue.setText("" + seekbarStroke.getProgress());
		Rect b = seekbarStroke.getThumb().getBounds();
		int viewW = b.left;

		rlSeekValue.setX(viewW);
		// The value bubble stays hidden until a drag starts, and onStartTrackingTouch shows it
		// only outside landscape mode.
		rlSeekValue.setVisibility(View.GONE);

		// Brightness starts selected, which matches the initial progessSelection of 0.
		unselecttaboption();
		ivbtnBrightness
				.setBackgroundResource(R.drawable.ic_photo_brightnessred);
		viewBrightness.setVisibility(View.VISIBLE);

		ImageButton ivbtnDone = (ImageButton) view
				.findViewById(R.id.ivbtn_done);
		ivbtnDone.setOnClickListener(onclickDone);

		return view;
	}

	OnClickListener onclickBrightness = new OnClickListener() {

		@Override
		public void onClick(View v) {

			unselecttaboption();
			ivbtnBrightness
					.setBackgroundResource(R.drawable.ic_photo_brightnessred);
			viewBrightness.setVisibility(View.VISIBLE);

			seekbarStroke.setMax(bMax);
			seekbarStroke.setProgress(bProgress);

			Rect b = seekbarStroke.getThumb().getBounds();

			// The bubble is placed 16 dp to the right of the thumb's left edge.
			int viewW = b.left + Utils.dpToPx(16);

			rlSeekValue.setX(viewW);

			tvSeekValue.setText("" + bProgress);
			rlSeekValue.setVisibility(View.GONE);

			FadeOutAnimation();

			// The tab index is updated only after the bar is loaded. The setProgress calls above
			// pass fromUser as false, so onProgressChanged ignores them and builds no matrix.
			progessSelection = 0;
		}
	};

	OnClickListener onclickContrast = new OnClickListener() {

		@Override
		public void onClick(View v) {
			unselecttaboption();
			ivbtnContrast
					.setBackgroundResource(R.drawable.ic_photo_contrastred);
			viewContrast.setVisibility(View.VISIBLE);

			seekbarStroke.setMax(cMax);
			seekbarStroke.setProgress(cProgress);

			Rect b = seekbarStroke.getThumb().getBounds();

			int viewW = b.left;

			rlSeekValue.setX(viewW);

			tvSeekValue.setText("" + cProgress);
			rlSeekValue.setVisibility(View.GONE);

			FadeOutAnimation();

			progessSelection = 1;

		}
	};
	OnClickListener onclickSaturation = new OnClickListener() {

		@Override
		public void onClick(View v) {
			unselecttaboption();
			ivbtnSaturation
					.setBackgroundResource(R.drawable.ic_photo_saturationred);
			viewSaturation.setVisibility(View.VISIBLE);

			seekbarStroke.setMax(sMax);
			seekbarStroke.setProgress(sProgress);

			Rect b = seekbarStroke.getThumb().getBounds();

			int viewW = b.left;

			rlSeekValue.setX(viewW);

			tvSeekValue.setText("" + sProgress);
			rlSeekValue.setVisibility(View.GONE);

			FadeOutAnimation();
			progessSelection = 2;
		}
	};

	/**
	 * Done passes the raw slider values, not the combined matrix, so the activity can rebuild or
	 * store the result itself.
	 */
	OnClickListener onclickDone = new OnClickListener() {

		@Override
		public void onClick(View v) {

			((PhotoEditorActivity) cContext).onAdjustmentDoneClick(bProgress,
					cProgress, sProgress);

		}
	};

	private void unselecttaboption() {

		ivbtnBrightness.setBackgroundResource(R.drawable.ic_photo_brigtnessblack);
		ivbtnContrast.setBackgroundResource(R.drawable.ic_photo_contrastblack);
		ivbtnSaturation
				.setBackgroundResource(R.drawable.ic_photo_saturationblack);

		viewBrightness.setVisibility(View.GONE);
		viewContrast.setVisibility(View.GONE);
		viewSaturation.setVisibility(View.GONE);

	}

	/**
	 * Alpha is set to 0 and then animated to 1 over 400 ms, so the inner view fades in. Clearing
	 * the listener stops a listener left on this view's animator from firing.
	 */
	void FadeOutAnimation() {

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
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags apply a change. Tab clicks and setProgresVal set the progress from code, so
		// they never rebuild the matrix.
		if (fromUser) {
			Rect b = seekBar.getThumb().getBounds();

			int viewW = b.left + Utils.dpToPx(20);

			rlSeekValue.setX(viewW);

			tvSeekValue.setText("" + progress);
			if (progessSelection == 0) {
				bProgress = progress;
			} else if (progessSelection == 1) {
				cProgress = progress;
			} else if (progessSelection == 2) {
				sProgress = progress;
			}

			// The matrix is rebuilt from all three stored values on each drag, so changing one tab
			// keeps the other two adjustments. postConcat applies brightness first, then contrast,
			// then saturation.
			ColorMatrix mBrightnessMatrix = new ColorMatrix();
			mBrightnessMatrix.postConcat(setBrightness(bProgress));
			// Integer division turns 0 to 100 into steps from 0 to 5. For example, 45 / 20 = 2
			// gives a multiplier of 3, and any value from 0 to 19 gives 0, which leaves contrast
			// unchanged.
			mBrightnessMatrix.postConcat(setContrast(cProgress / 20));
			mBrightnessMatrix.postConcat(setSaturation(sProgress));

			((PhotoEditorActivity) cContext)
					.onColorAdjustmentChange(mBrightnessMatrix);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The bubble is shown during a drag only in portrait mode. onStopTrackingTouch hides it in
		// both modes.
		if (!PreferenceManager.getImageMode().equals("landscape")) {
			rlSeekValue.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		rlSeekValue.setVisibility(View.GONE);

	}

	public ColorMatrix setBrightness(int value) {
		// The progress is added unscaled to each of R, G and B on the 0 to 255 scale, so 50
		// lightens every channel by 50.
		float changeValue = value * (1);

		return new ColorMatrix(new float[] { 1, 0, 0, 0, changeValue, 0, 1, 0,
				0, changeValue, 0, 0, 1, 0, changeValue, 0, 0, 0, 1, 0 });
	}

	public ColorMatrix setContrast(int value) {

		float contrastVal = value + 1f;
		// The offset keeps mid-gray at 127.5 fixed. With contrastVal 3 the offset is (0.5 - 1.5) *
		// 255 = -255, and 127.5 * 3 - 255 = 127.5.
		float offset = (0.5f + 0.5f * (-contrastVal)) * 255.f;

		return new ColorMatrix(new float[] { contrastVal, 0, 0, 0, offset, 0,
				contrastVal, 0, 0, offset, 0, 0, contrastVal, 0, offset, 0, 0,
				0, 1, 0 });
	}

	public ColorMatrix setSaturation(int value) {
		ColorMatrix matrix = new ColorMatrix();
		// Dividing by 256 gives 0 for grayscale, 1.0 at 256 for no change and 2.0 at 512 for
		// doubled saturation.
		float saturation = value / 256f;
		matrix.setSaturation(saturation);

		return matrix;

	}

}
