/*
 * Lists the portrait gift themes, those whose names start with "p" in
 * GiftThemeListActivity.themeNameArr, putting themes that have no thumbnail file before those that
 * have one. Each entry's fixval is 1 or 99, and the list is sorted ascending by it. A local
 * "refreshadapter" broadcast sets one position to 99, sorts again and passes the whole list to the
 * adapter. The receiver is registered each time a view is made and unregistered in onDestroyView.
 */
package images.tovideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.activity.GiftThemeListActivity;
import images.tovideo.adapter.GiftThemesListAdapter;
import images.tovideo.object.GiftThemeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PortraitGiftFragment extends Fragment {


    RecyclerView recyclerView;
    GiftThemesListAdapter portraitAdapter;
    ArrayList<GiftThemeObject> portraitArr;
    Context mContext;
    ImageLoader imageLoder;

    public PortraitGiftFragment() {

    }

    public PortraitGiftFragment(Context activity, ImageLoader imageLoder) {

        mContext = activity;
        this.imageLoder = imageLoder;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mContext == null) mContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        setupRecyclerFeed(view);

        prepareAdapter();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("refreshadapter"));


        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * The "pos" extra indexes the current sorted list and defaults to 0; an out-of-range value is
     * ignored. Example: with p1(1), p4(1), p2(99), pos 0 sets p1 to 99, and the sort gives p4, p2,
     * p1, since p2 was already ahead of p1.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int currDownloadingPos = intent.getIntExtra("pos", 0);

            if (portraitArr != null && portraitArr.size() > currDownloadingPos) {
                portraitArr.get(currDownloadingPos).fixval = 99;
                Comparator<GiftThemeObject> cmp = new Comparator<GiftThemeObject>() {
                    @Override
                    public int compare(GiftThemeObject lhs, GiftThemeObject rhs) {
                        return Integer.valueOf(lhs.fixval).compareTo(Integer.valueOf(rhs.fixval));

                    }
                };
                // Collections.sort is stable, so themes with equal fixval keep their previous
                // relative order.
                Collections.sort(portraitArr, cmp);

                if (portraitAdapter != null) {
                    portraitAdapter.addAll(portraitArr);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupRecyclerFeed(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);

        LinearLayoutManager lsm = new LinearLayoutManager(mContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(lsm);


    }

    private void prepareAdapter() {

        portraitArr = new ArrayList<GiftThemeObject>();
        // When the name list is null, an empty list is still sorted and attached, so the adapter
        // always exists after onCreateView.
        if (GiftThemeListActivity.themeNameArr != null) {

            int maxcount = GiftThemeListActivity.themeNameArr.size();

            String dstPath = Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getResources().getString(R.string.app_folder_name) + "/Themes";

            for (int z = 0; z < maxcount; z++) {
                String key = GiftThemeListActivity.themeNameArr.get(z);
                // The check is case-sensitive; names starting with anything else are left out of
                // this list entirely.
                if (key.startsWith("p")) {
                    // A theme counts as present when key.png exists in the Themes folder; the
                    // file's contents are not checked.
                    File themeThumbFile = new File(dstPath, key + ".png");
                    GiftThemeObject tmpData = new GiftThemeObject();
                    tmpData.name = key;
                    if (themeThumbFile.exists()) {
                        tmpData.fixval = 99;
                    } else {
                        tmpData.fixval = 1;
                    }
                    portraitArr.add(tmpData);
                }
            }
        }

        Comparator<GiftThemeObject> cmp = new Comparator<GiftThemeObject>() {
            @Override
            public int compare(GiftThemeObject lhs, GiftThemeObject rhs) {
                return Integer.valueOf(lhs.fixval).compareTo(Integer.valueOf(rhs.fixval));

            }
        };
        Collections.sort(portraitArr, cmp);

        portraitAdapter = new GiftThemesListAdapter(mContext, portraitArr, imageLoder);

        recyclerView.setAdapter(portraitAdapter);

    }

}
