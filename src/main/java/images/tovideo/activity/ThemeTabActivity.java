/*
 * Pages between two theme lists with a ViewPager under a header of two text labels, each with an
 * underline. Tapping a label moves the pager, and every page change recolours the header. The
 * header therefore follows the pager whether it moves by tap or by swipe. The adapter is
 * subclassed so that page 1 becomes the recommended fragment while page 0 stays the adapter's own.
 * The image loader is set up first because both pages receive it.
 */
package images.tovideo.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.fragment.RecommedateThemeFragment;
import images.tovideo.fragment.ViewPagerThemeAdapter;
import images.tovideo.view.CustomTextView;

/**
 * Theme picker of the video maker, two tabs: all themes (AllThemeFragment) and the themes
 * recommended for the user's time zone (RecommedateThemeFragment). A pick sets Utils.themeName
 * and finishes with RESULT_OK from the fragment; Back finishes with RESULT_CANCELED.
 */
public class ThemeTabActivity extends AppCompatActivity {

    ImageLoader imageLoader;
    ViewPager pager;
    CustomTextView tvTabAll, tvTabRecommended;
    View viewAll, viewRecommended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_tab);
        // Runs before the adapter is built below, which is handed this loader.
        initImageLoader();

        tvTabAll = (CustomTextView) findViewById(R.id.tvTabAll);
        tvTabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pager is assigned further down in onCreate. The click only runs after onCreate
                // returns, by which time the field is set.
                pager.setCurrentItem(0);
            }
        });
        tvTabRecommended = (CustomTextView) findViewById(R.id.tvTabRecommended);
        tvTabRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        viewAll = findViewById(R.id.vAllUnderline);
        viewRecommended = findViewById(R.id.vRecommendedUnderline);

        pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter's own page is the full list; the second page is the recommended list.
        pager.setAdapter(new ViewPagerThemeAdapter(getSupportFragmentManager(), 2, this, imageLoader) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 1, that is page 0, falls through to the base adapter's
                // list of all themes.
                if (position == 1)
                    return new RecommedateThemeFragment(ThemeTabActivity.this, imageLoader);
                return super.getItem(position);
            }
        });
        // Fires for swipes and for the setCurrentItem calls from the labels, so both kinds of move
        // reach setTabSelection.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelection(position);
            }
        });
        // The pager reports no page selection for its first page, so the header is set by hand for
        // page 0.
        setTabSelection(0);
    }

    /**
     * Gives the tab at position the primary colour and a visible underline and turns the other one
     * black. INVISIBLE, not GONE, keeps the underline's space, so the labels do not shift. Any
     * position other than 0 or 1 would leave both tabs unmarked.
     */
    private void setTabSelection(int position) {
        int pcolor = getResources().getColor(R.color.primary_color);
        tvTabAll.setTextColor(position == 0 ? pcolor : Color.BLACK);
        viewAll.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        tvTabRecommended.setTextColor(position == 1 ? pcolor : Color.BLACK);
        viewRecommended.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same setup as the sticker screen. The loader is a process-wide singleton, so only the first
     * init call in the process sets the configuration.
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
