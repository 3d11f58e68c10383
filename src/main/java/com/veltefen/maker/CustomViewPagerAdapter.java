package com.veltefen.maker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import images.tovideo.drawtext.PhotoThumb;
import images.tovideo.utils.Utils;

/**
 * VideoMakerActivity's pager: one page per prepared slide <app folder>/QyzxcTmp/<i>.jpg, drawn
 * unscaled from the top left as the render draws it, with the chosen filter (Utils.filterIndex)
 * and the frame theme (Utils.themeName) on top. A tap opens the photo editor for that slide.
 * firstTime shows the bare slides without the theme; the activity sets it when it comes back
 * from the theme picker with no theme chosen.
 */
public class CustomViewPagerAdapter extends PagerAdapter {

    public boolean firstTime = false;

    VideoMakerActivity activity;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    String slideFolder;
    Bitmap themeBitmap;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            // The chosen filter, applied on the loader's thread before the page shows the slide.
            .postProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    if (Utils.filterIndex == -1)
                        return bitmap;
                    return new PhotoThumb(activity, bitmap).ApplyEfffectToImg(Utils.filterIndex, false);
                }
            })
            .build();

    public CustomViewPagerAdapter(VideoMakerActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(activity);
        slideFolder = Environment.getExternalStorageDirectory().getPath() + "/"
                + activity.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
    }

    @Override
    public int getCount() {
        return Utils.selectImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = inflater.inflate(R.layout.view_slide_page, container, false);
        ImageView ivSlide = (ImageView) page.findViewById(R.id.iv_slide);
        ImageView ivSlideTheme = (ImageView) page.findViewById(R.id.iv_slide_theme);

        // The photo editor rewrites the slide files, so a cached copy would be stale; this also
        // makes the activity's preview read the files again. The load is tied to the page's view:
        // the activity sets a new adapter again at once (onActivityResult, then onResume), and
        // the loader drops a load of the same file that is not tied to a view of its own.
        String uri = "file://" + slideFolder + "/" + position + ".jpg";
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
        imageLoader.displayImage(uri, ivSlide, options);

        if (!firstTime)
            ivSlideTheme.setImageBitmap(getThemeBitmap());

        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.callEditImage(position);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The theme frame, filtered and scaled to the pager, decoded once per adapter; null when no
     * theme is chosen or its file cannot be read.
     */
    Bitmap getThemeBitmap() {
        if (themeBitmap == null && Utils.themeName != null) {
            String path = Utils.themeName.replace("file://", "");
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bfo);
            bfo.inSampleSize = VideoMakerActivity.calculateInSampleSize(bfo, activity.layoutwidth, activity.layoutheight);
            bfo.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, bfo);
            if (bitmap != null) {
                if (Utils.filterIndex != -1)
                    bitmap = new PhotoThumb(activity, bitmap).ApplyEfffectToImg(Utils.filterIndex, false);
                themeBitmap = Bitmap.createScaledBitmap(bitmap, activity.layoutwidth, activity.layoutheight, false);
            }
        }
        return themeBitmap;
    }
}
