/*
 * Hosts a one-tab audio picker in a ViewPager and, when launched with a nonzero "mindex" extra, a
 * toolbar search that sends every change of the query text as a local broadcast with action
 * "searchmusic" and the text under "message". The "mindex" value also goes to
 * ViewPagerAudioAdapter, and leaving by the system back or ivBtnBack returns RESULT_CANCELED.
 */
package images.tovideo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import images.tovideo.fragment.ViewPagerAudioAdapter;

public class AudioSelectActivity extends AppCompatActivity {

    ViewPager pager;
    ViewPagerAudioAdapter adapter;
    Context mContext;
    Toolbar mToolBar;
    /**
     * Page count handed to the adapter; with 1 the pager holds a single page.
     */
    int Numboftabs = 1;
    ImageButton ivBtnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_list);
        mContext = this;
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // set an OnMenuItemClickListener to handle menu item clicks
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handle the menu item
                if (item.getItemId() == R.id.action_search) {
                    // The SearchView is styled and given its listener again each time the search
                    // item is clicked.
                    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mToolBar.getMenu().findItem(R.id.action_search));
                    SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                    theTextArea.setHintTextColor(Color.WHITE);
                    theTextArea.setTextColor(Color.WHITE);
                    searchView.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.primary_color));
                    searchView.setQueryHint("Search Music");
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {

                            // Sent on every change, not only on submit, so receivers get the whole
                            // current query each time.
                            Intent intentAction = new Intent("searchmusic");
                            intentAction.putExtra("message", s + "");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentAction);

                            // Returning false leaves the SearchView's default handling in place.
                            return false;
                        }
                    });
                }
                return true;
            }
        });
        FindBYID();
        // 0 clears the menu so no search item is offered; any other value replaces it with the
        // select_music menu.
        int  idx= getIntent().getIntExtra("mindex",0);
        if (idx == 0) {
            if (mToolBar.getMenu() != null)
                mToolBar.getMenu().clear();
        }
        else{
            if (mToolBar.getMenu() != null)
                mToolBar.getMenu().clear();
            mToolBar.inflateMenu(R.menu.select_music);
        }
        setViewPager(idx);

    }

    private void FindBYID() {
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
    }

    private void setViewPager(int idx) {
        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPagerAudioAdapter(getSupportFragmentManager(), Numboftabs, mContext,idx);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so back always ends this screen with
        // RESULT_CANCELED.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
