/*
 * Builds a horizontal strip of filter previews for VideoMakerActivity and records which filter is
 * chosen. getLayoutView inflates the container and fills it from one fixed image in the app's
 * external folder, drawing that image under each of nine named effects. Tapping a preview stores
 * its index in Utils.filterIndex, swaps the activity's submenu for its edit menu and asks the
 * activity to apply the change. The Context must be a VideoMakerActivity.
 */
package com.sydevo.previewpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;

import images.tovideo.drawtext.PhotoThumb;
import images.tovideo.utils.ImageHelper;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.io.File;

public class PreviewFilterLayoutMenu {

    Context cContext;
    LayoutInflater inflater;
    LinearLayout llhscontainer;

    public PreviewFilterLayoutMenu(Context context) {
        this.cContext = context;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View getLayoutView() {
        View mainview = inflater.inflate(R.layout.view_preview_filter, null);
        llhscontainer = (LinearLayout) mainview.findViewById(R.id.ll_hs_container);
        addFilterThumb();
        return mainview;
    }

    private void addFilterThumb() {
        // The source image is 0.jpg in the QyzxcTmp folder under the app folder on external
        // storage. If that file does not exist, no previews are added and the strip stays empty.
        String fpath = Environment.getExternalStorageDirectory().getPath() + "/" + cContext.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";
        File mfile = new File(fpath);
        if (mfile.exists()) {
            Bitmap mbmp = BitmapFactory.decodeFile(fpath);
            // Scales and center-crops the decoded image to 100 by 100 pixels, so each effect is
            // applied to a small bitmap.
            mbmp = ThumbnailUtils.extractThumbnail(mbmp, 100, 100);
            final PhotoThumb cPhotoThumb = new PhotoThumb(cContext, mbmp);
            final String[] thumbName = {"Original", "Grayscale", "Aamro", "Solarise",
                    "Gradient", "Posterise", "Rescale", "Exposure", "Vignette"};
            ((VideoMakerActivity) cContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loop index serves both as the effect index passed to ApplyEfffectToImg
                    // and as the click tag, so the order of thumbName must match the effect
                    // numbering. For example, the fourth entry, "Solarise", uses index 3.
                    for (int i = 0; i < thumbName.length; i++) {
                        LinearLayout llItem = new LinearLayout(cContext);
                        LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        llItem.setLayoutParams(fparam);
                        llItem.setGravity(Gravity.CENTER);
                        llItem.setPadding(Utils.dpToPx(5), 0, 0, 0);

                        View itemview = ((VideoMakerActivity) cContext).getLayoutInflater().inflate(R.layout.view_filter_thumb, null);
                        LinearLayout llThumb = (LinearLayout) itemview.findViewById(R.id.llThumb);
                        CustomTextView tvTitle = (CustomTextView) itemview.findViewById(R.id.tvTitle);
                        tvTitle.setText(thumbName[i]);
                        ImageView ivThumb = (ImageView) itemview.findViewById(R.id.ivThumb);
                        Bitmap mbmp = cPhotoThumb.ApplyEfffectToImg(i, true);
                        mbmp = ImageHelper.getRoundedCornerBitmap(mbmp, 10);

                        ivThumb.setImageBitmap(mbmp);
                        // The index is stored as a string, such as "3", and the click handler
                        // parses it back to an int.
                        llThumb.setTag(i + "");
                        llThumb.setOnClickListener(onclickFilterView);
                        llItem.addView(itemview);
                        llhscontainer.addView(llItem);
                    }
                }
            });
        }
    }

    View.OnClickListener onclickFilterView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.filterIndex = Integer.parseInt(v.getTag() + "");
            // Shows the activity's shared edit menu and hides its submenu, then asks the activity
            // to update for the newly selected filter.
            VideoMakerActivity.llEditMenu.setVisibility(View.VISIBLE);
            VideoMakerActivity.llSubMenu.setVisibility(View.GONE);
            ((VideoMakerActivity) cContext).applyFilterMenuUpdation();
        }
    };
}
