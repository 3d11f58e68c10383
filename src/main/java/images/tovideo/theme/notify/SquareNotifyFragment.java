/*
 * Lists the square themes, which are the entries of NotifyThemeListActivity.themeNameArr whose
 * themeName starts with "n", through a NotifyThemeListAdapter in square mode. onCreateView resets
 * the shared selPosition and the activity's selection, then builds the adapter from that filtered
 * list. It then registers a local broadcast receiver for "nrefreshadapter", which stays active
 * until onDestroyView. Each broadcast turns the entry at "pos" into a local theme with the given
 * "themeurl" and refreshes the adapter.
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

public class SquareNotifyFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<ThemeListObject> squareArr;
    Context mContext;
    ImageLoader imageLoder;
    NotifyThemeListAdapter squareAdapter;



    public SquareNotifyFragment() {

    }

    /**
     * The context is cast to NotifyThemeListActivity in onCreateView. With the no-argument
     * constructor, onCreateView takes the activity and the shared ImageLoader.
     */
    public SquareNotifyFragment(Context context, ImageLoader imageLoader) {
        mContext = context;
        this.imageLoder = imageLoader;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Fills in the context and the shared ImageLoader when the no-argument constructor was
        // used; the context is then cast to NotifyThemeListActivity.
        if (mContext == null) mContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.view_album_photos, container,
                false);

        setupRecyclerFeed(view);
        // The selection is shared static state, so creating this tab's view clears any selection
        // made in another tab before its rows bind.
        NotifyThemeListActivity.selPosition = -1;
        ((NotifyThemeListActivity) mContext).setThemeSelection(null);
        prepareAdapter();
        // Registered only after squareArr and squareAdapter exist, so a broadcast arriving right
        // away finds both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("nrefreshadapter"));


        return view;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so a recreated view does not leave an earlier
        // receiver attached.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupRecyclerFeed(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                mContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Requests 300 extra pixels of layout beyond the screen, so cards just off screen
                // are bound and their images requested early.
                return 300;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void prepareAdapter() {

        squareArr = new ArrayList<>();
        if (NotifyThemeListActivity.themeNameArr != null) {
            int size = NotifyThemeListActivity.themeNameArr.size();

            for (int i = 0; i < size; i++) {
                // Only names starting with "n" are square themes; the portrait tab takes "p" names
                // from the same shared list.
                if (NotifyThemeListActivity.themeNameArr.get(i).themeName.startsWith("n")) {
                    squareArr
                            .add(NotifyThemeListActivity.themeNameArr.get(i));
                }
            }

        }

        squareAdapter = new NotifyThemeListAdapter(mContext, squareArr,
                imageLoder, "square");
        recyclerView.setAdapter(squareAdapter);

    }


  /**
   * Listens on "nrefreshadapter", the square tab's action, which is separate from the portrait
   * tab's. Setting isDownload to false switches the row to a local file load and makes it
   * selectable. Passing squareArr back to addAll copies it into the adapter's fresh list and
   * redraws.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("pos", 0);
            if (squareArr!= null && squareArr.size() >= position) {
                squareArr.get(position).isDownload = false;
                squareArr.get(position).themeUrl = intent.getStringExtra("themeurl");
                if (squareAdapter != null) {
                    squareAdapter.addAll(squareArr);
                }
            }
        }
    };
}
