/*
 * Hosts MyDraftsFragment in the framefragment container, under a toolbar titled "My Drafts" and
 * above an ad banner. onCreate sets up the shared ImageLoader before it builds the fragment,
 * because the fragment gets the loader in its constructor. The back button uses the default back
 * handling, and the Next button is hidden.
 */
package images.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import images.tovideo.fragment.MyDraftsFragment;
import images.tovideo.view.CustomTextView;

public class DraftActivity extends AppCompatActivity {

    CustomTextView toolbarTitle;
    ImageButton ivBtnBack, ivBtnNext;
    ImageLoader imageLoader;

    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_draft);

        initImageLoader();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The fragment is built with this activity and the loader that initImageLoader just set;
        // replace swaps out any fragment already in framefragment.
        MyDraftsFragment fragment = new MyDraftsFragment(this, imageLoader);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.framefragment, fragment);
        transaction.commit();


        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);

        toolbarTitle.setText("My Drafts");

        // The cast needs toolbar_title to sit in a Toolbar; CENTER gravity centres the title text.
        Toolbar.LayoutParams param = (Toolbar.LayoutParams) toolbarTitle.getLayoutParams();
        param.gravity = Gravity.CENTER;
        toolbarTitle.setLayoutParams(param);

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setVisibility(View.GONE);

    }

    private void initImageLoader() {
        // Same setup as the other screens: RGB_565 bitmaps, memory and disk caching, a 400 ms fade
        // and a weak memory cache.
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
