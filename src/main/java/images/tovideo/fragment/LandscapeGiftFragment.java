/*
 * Shows the landscape gift themes taken from GiftThemeListActivity.themeNameArr, keeping only
 * names that start with "l". Each kept theme is marked 99 when Themes/<name>.png exists in the app
 * folder and 1 otherwise, and the list is sorted on that mark before going to the adapter.
 * onCreateView builds the RecyclerView, the list and adapter, then registers for the local
 * broadcast "refreshadapter", which onDestroyView unregisters. The receiver marks the theme at the
 * broadcast position as 99, re-sorts, and hands the list to the adapter again.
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

public class LandscapeGiftFragment extends Fragment {


    /**
     * Comes from the constructor, or from ImageLoader.getInstance() in onCreateView when the empty
     * constructor was used.
     */
    ImageLoader imageLoder;
    Context mContext;
    RecyclerView recyclerView;
    GiftThemesListAdapter landsacpeAdapter;
    ArrayList<GiftThemeObject> landsacpeArr;
    /**
     * Leaves the context and image loader null; onCreateView fills both in.
     */
    public LandscapeGiftFragment(){

    }


    public LandscapeGiftFragment(Context context, ImageLoader imgLoader){
        mContext = context;
        imageLoder = imgLoader;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (mContext == null) mContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        // setupRecyclerFeed must run first, since prepareAdapter sets its adapter on the
        // RecyclerView that step finds.
        setupRecyclerFeed(view);
        prepareAdapter();
        // Registered after the adapter exists, because the receiver calls addAll on it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,new IntentFilter("refreshadapter"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view holds one
        // registration.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupRecyclerFeed(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext){

                /*
                 * Lays out extra space beyond the visible area.
                 */
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Rebuilds landsacpeArr from themeNameArr on each call; when themeNameArr is null the adapter
     * still gets an empty list.
     */
    private void prepareAdapter() {

        landsacpeArr = new ArrayList<GiftThemeObject>();

        if(GiftThemeListActivity.themeNameArr != null) {

            int themecount = GiftThemeListActivity.themeNameArr.size();
            String mFolder = Environment.getExternalStorageDirectory().getPath()+"/"+ mContext.getResources().getString(R.string.app_folder_name)+"/Themes";

            for(int k=0;k<themecount;k++){
                String temp = GiftThemeListActivity.themeNameArr.get(k);
                if (temp.startsWith("l")) {
                    File file;
                    // Example: theme l_abc is looked up as Themes/l_abc.png under the app folder.
                    file = new File(mFolder,temp+".png");
                    GiftThemeObject themeObject = new GiftThemeObject();
                    themeObject.name = temp;
                    if(file.exists()){
                        themeObject.fixval = 99;
                    }else{
                        themeObject.fixval = 1;
                    }
                    landsacpeArr.add(themeObject);
                }
            }
        }
        // Sorts ascending, so themes marked 1 come before those marked 99; Collections.sort is
        // stable, so themes with the same mark keep their themeNameArr order.
        Comparator<GiftThemeObject> comparator = new Comparator<GiftThemeObject>() {
            @Override
            public int compare(GiftThemeObject lhs, GiftThemeObject rhs) {
                return Integer.valueOf(lhs.fixval).compareTo(Integer.valueOf(rhs.fixval));
            }
        };
        Collections.sort(landsacpeArr, comparator);

        landsacpeAdapter = new GiftThemesListAdapter(mContext, landsacpeArr,imageLoder);
        recyclerView.setAdapter(landsacpeAdapter);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            int pos = intent.getIntExtra("pos", 0);
            // pos indexes the already sorted list; a position at or past its end is ignored.
            if(landsacpeArr == null || landsacpeArr.size() <= pos)
                return;
            // Example: marks 1, 1, 99 with pos 0 become 99, 1, 99, and the sort turns that into 1,
            // 99, 99, so the changed theme moves behind every theme still marked 1.
            landsacpeArr.get(pos).fixval = 99;
            Comparator<GiftThemeObject> comparator = new Comparator<GiftThemeObject>() {
                @Override
                public int compare(GiftThemeObject lhs, GiftThemeObject rhs) {
                    return Integer.valueOf(lhs.fixval).compareTo(Integer.valueOf(rhs.fixval));
                }
            };
            Collections.sort(landsacpeArr, comparator);
            if(landsacpeArr != null){
                landsacpeAdapter.addAll(landsacpeArr);
            }
        }
    };

}
