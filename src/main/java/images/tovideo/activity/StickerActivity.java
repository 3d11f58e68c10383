/*
 * Lists the image files in the app's assets sticker folder, sorted by name, in a three-column grid
 * through StickerListAdapter. The adapter displays each one through the shared Universal Image
 * Loader. Next hands the adapter's selected item back to the caller. The loader is set up first
 * because the adapter is built with it.
 */
package images.tovideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.adapter.StickerListAdapter;
import images.tovideo.view.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sticker picker of the video maker: the images in assets/stickers. Done returns RESULT_OK with
 * "sticker" = "assets://stickers/<file>" of the ticked sticker.
 */
public class StickerActivity extends AppCompatActivity {

    static final String STICKER_FOLDER = "stickers";

    ImageLoader imageLoader;
    StickerListAdapter stickerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // Must run before the adapter is created, since the adapter is given this loader.
        initImageLoader();

        CustomTextView toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.screens_sticker_title);
        Toolbar.LayoutParams param = (Toolbar.LayoutParams) toolbarTitle.getLayoutParams();
        param.gravity = Gravity.CENTER;
        toolbarTitle.setLayoutParams(param);

        ((ImageButton) findViewById(R.id.ivBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageButton) findViewById(R.id.ivBtnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sticker = stickerListAdapter.getSelectedItem();
                // With nothing ticked the screen stays open and shows a toast. No result is set,
                // so leaving by Back gives the caller RESULT_CANCELED.
                if (sticker.equals("")) {
                    Toast.makeText(StickerActivity.this, R.string.screens_sticker_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sticker", sticker);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        RecyclerView rvStickerList = (RecyclerView) findViewById(R.id.rvStickerList);
        // Three columns, filled row by row in the sorted order of getStickers.
        rvStickerList.setLayoutManager(new GridLayoutManager(this, 3));
        stickerListAdapter = new StickerListAdapter(this, imageLoader);
        rvStickerList.setAdapter(stickerListAdapter);
        stickerListAdapter.addAll(getStickers());
    }

    ArrayList<String> getStickers() {
        ArrayList<String> stickers = new ArrayList<String>();
        try {
            String[] files = getAssets().list(STICKER_FOLDER);
            if (files != null) {
                Arrays.sort(files);
                for (String file : files)
                    stickers.add("assets://" + STICKER_FOLDER + "/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4. Weakly held memory-cache entries can be
     * reclaimed under memory pressure. ImageLoader is a process-wide singleton, so whichever
     * screen calls init first sets the configuration; a later init with a new config is ignored by
     * the library.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();

        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }
}
