/*
 * Shows the entries of NotifyThemeListActivity's static themeNameArr whose themeName starts with
 * "l" in a vertical RecyclerView. Each time its view is created, it rebuilds that subset, clears
 * the activity's selection and registers for "lrefreshadapter" local broadcasts, which it
 * unregisters when the view is destroyed. A broadcast carries a position and a theme URL. These
 * update the matching entry and push the list back into the adapter.
 */
package images.tovideo.theme.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.object.ThemeListObject;

import java.util.ArrayList;

public class LandscapeNotifyFragment extends Fragment {

    Context mContext;
    ImageLoader imageLoder;
    NotifyThemeListAdapter landsacpeAdapter;
    RecyclerView recyclerView;
    ArrayList<ThemeListObject> landsacpeArr;

    public LandscapeNotifyFragment() {
    }

    /**
     * mContext must be a NotifyThemeListActivity, because onCreateView casts it. The no-argument
     * constructor leaves it and imageLoder null, and onCreateView then takes the activity and the
     * shared ImageLoader.
     */
    public LandscapeNotifyFragment(Context context, ImageLoader imageLoder) {
        this.mContext = context;
        this.imageLoder = imageLoder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mContext == null) mContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecyclerFeed(view);
        prepareAdapter();
        // Resetting selPosition and the selection on every view build means this page always opens
        // with nothing selected.
        NotifyThemeListActivity.selPosition = -1;
        ((NotifyThemeListActivity) mContext).setThemeSelection(null);
        // Registered on each view creation and unregistered in onDestroyView, so registrations
        // stay paired when the view is recreated.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("lrefreshadapter"));

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private void setupRecyclerFeed(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);

        LinearLayoutManager flm = new LinearLayoutManager(mContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // prepared before scrolling reaches them.
                return 300;
            }
        };
        recyclerView.setLayoutManager(flm);

    }


    private void prepareAdapter() {
        landsacpeArr = new ArrayList<>();
        if (NotifyThemeListActivity.themeNameArr != null) {
            int size = NotifyThemeListActivity.themeNameArr.size();
            for (int i = 0; i < size; i++) {
                // Keeps only names beginning with lowercase "l", in list order. A null
                // themeNameArr leaves the adapter empty.
                if (NotifyThemeListActivity.themeNameArr.get(i).themeName.startsWith("l"))
                    landsacpeArr.add(NotifyThemeListActivity.themeNameArr.get(i));
            }
        }
        landsacpeAdapter = new NotifyThemeListAdapter(mContext, landsacpeArr, imageLoder, "landscape");
        recyclerView.setAdapter(landsacpeAdapter);
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pos indexes landsacpeArr, not the activity's full list. A missing extra defaults to
            // 0, and an out-of-range index is ignored.
            int indx = intent.getIntExtra("pos", 0);
            if (landsacpeArr != null && landsacpeArr.size() > indx) {
                landsacpeArr.get(indx).isDownload = false;
                landsacpeArr.get(indx).themeUrl = intent.getStringExtra("themeurl");
                if (landsacpeArr != null)
                    landsacpeAdapter.addAll(landsacpeArr);
            }
        }
    };
}
