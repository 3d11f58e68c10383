/*
 * Shows the videos the app has saved, found through the MediaStore by file path, newest first,
 * with an empty-state layout when there are none. onCreateView queries the external video table,
 * fills myVideoList and the shared Utils.addViewPosition, and hands the list to a
 * VideoListAdapterData that is given this fragment. refreshCursor removes one entry from that list
 * and switches between the list and the empty-state layout again.
 */
package images.tovideo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.adapter.VideoListAdapterData;
import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.object.MyVideo;
import images.tovideo.utils.Utils;

import java.util.ArrayList;

public class MyVideoFragment extends Fragment {

    RecyclerView rvVideoList;
    VideoListAdapterData videoListAdapter;
    /**
     * Kept across views: onCreateView clears and refills it, and refreshCursor removes entries
     * from it.
     */
    ArrayList<MyVideo> myVideoList = new ArrayList<MyVideo>();
    LinearLayout llCreateStory;
    ImageButton ivBtnCreate;
    Context pageContext;
    ImageLoader imageLoder;

    public MyVideoFragment() {
    }

    public MyVideoFragment(Context activity, ImageLoader imageLoder) {
        this.pageContext = activity;
        this.imageLoder = imageLoder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The system re-creates this fragment with the empty constructor: both are taken again.
        if (pageContext == null) pageContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.activity_video_list, container, false);

        llCreateStory = (LinearLayout) view.findViewById(R.id.llCreateStroy);
        ivBtnCreate = (ImageButton) view.findViewById(R.id.ivBtnCreate);
        ivBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires the host context to be MainActivity; any other host throws
                // ClassCastException on the click.
                if (pageContext != null) {

                    ((MainActivity) pageContext).onVideoCreat();
                }
            }
        });

        setupRecyclerFeed(view);
        if (pageContext != null) {
            // LIKE with %/name/% matches any file path that has the app folder name as a whole
            // directory segment, at any depth under storage.
            String whereVal = "%/" + getResources().getString(R.string.app_folder_name) + "/%";
            String whereClause = MediaStore.Video.Media.DATA + " like ? ";
            String[] whereValArr = new String[]{whereVal};
            // Newest recordings come first by DATE_TAKEN, even though DATE_ADDED is the date
            // column in the projection.
            String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};
            Cursor cur = pageContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, whereClause, whereValArr, orderBy);

            // One position is added per row, in steps of 10, and the loop breaks right after
            // adding a value above the row count. Example: 25 rows give 0, 10, 20, 30; 3 rows give
            // 0, 10; 1 row gives 0; no rows leave the list empty.
            int position = 0;
            Utils.addViewPosition.clear();
            for (int i = 0; i < cur.getCount(); i++) {
                Utils.addViewPosition.add(position);
                if (position > cur.getCount()) {
                    break;
                }
                position += 10;
            }

            // A view made again by the same fragment lists each video once.
            myVideoList.clear();
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        // The row's _ID, appended to the external video URI, gives a content URI
                        // for that single video.
                        String idStr = getLong(cur);
                        Uri item_uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, idStr);
                        String vidUri = getString(cur, MediaStore.Video.Media.DATA);
                        String vidTitle = getString(cur, MediaStore.Video.Media.DISPLAY_NAME);
                        MyVideo myVideo = new MyVideo(vidTitle, vidUri, item_uri, false);
                        myVideoList.add(myVideo);
                    }
                    while (cur.moveToNext());
                }
            }
            videoListAdapter = new VideoListAdapterData(pageContext, imageLoder, this);
            rvVideoList.setAdapter(videoListAdapter);
            videoListAdapter.changeCursor(myVideoList);

            // The empty-state layout and the list are never visible together.
            if (cur.getCount() <= 0) {
                llCreateStory.setVisibility(View.VISIBLE);
                rvVideoList.setVisibility(View.GONE);

            } else {
                llCreateStory.setVisibility(View.GONE);
                rvVideoList.setVisibility(View.VISIBLE);

            }

            // Closed only after every row has been copied into a MyVideo object, so the adapter
            // keeps no reference to the cursor.
            cur.close();

            return view;
        } else {

            return view;
        }


    }


    /**
     * Returns the _ID column as a decimal string for Uri.withAppendedPath. getColumnIndexOrThrow
     * throws if the column is absent, which the projection above prevents.
     */
    private String getLong(Cursor cur) {
        int idx;
        idx = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        return "" + cur.getLong(idx);
    }

    private String getString(Cursor cur, String col) {
        int idx = cur.getColumnIndexOrThrow(col);
        return cur.getString(idx);
    }


    private void setupRecyclerFeed(View view) {

        rvVideoList = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);


        LinearLayoutManager lsm = new LinearLayoutManager(pageContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rvVideoList.setLayoutManager(lsm);


    }

    /**
     * position must be a valid index into myVideoList, or remove throws. Only the list entry is
     * dropped; this method touches no file and no MediaStore row. The dialog is shown and
     * dismissed within the same call on the UI thread.
     */
    public void refreshCursor(int position) {


        final ProgressDialog pdeletView = new ProgressDialog(pageContext, R.style.AppDialogTheme);
        pdeletView.setMessage("Deleting Video....");
        pdeletView.setCancelable(false);
        pdeletView.show();

        myVideoList.remove(position);
        videoListAdapter.changeCursor(myVideoList);
        videoListAdapter.notifyDataSetChanged();

        if (myVideoList.size() <= 0) {
            llCreateStory.setVisibility(View.VISIBLE);
            rvVideoList.setVisibility(View.GONE);

        } else {
            llCreateStory.setVisibility(View.GONE);
            rvVideoList.setVisibility(View.VISIBLE);

        }
        if (pageContext != null) {
            Toast.makeText(pageContext, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        }

        if (pdeletView != null && pdeletView.isShowing()) {
            pdeletView.dismiss();
        }
    }

}
