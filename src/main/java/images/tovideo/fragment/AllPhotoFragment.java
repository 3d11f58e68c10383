/*
 * Shows one album's photos in a three-column grid, reading them from the shared Utils.imageUri
 * list at the index given as the bucket id. The bucket id travels in the fragment arguments so
 * that onCreateView can restore it after the system rebuilds the fragment. setupRecyclerFeed then
 * hands that index to DisplayAllListAdapter, which is attached only when the album exists and
 * holds at least one image.
 */
package images.tovideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.adapter.DisplayAllListAdapter;
import images.tovideo.object.AlbumImage;
import images.tovideo.utils.Utils;

import java.util.ArrayList;

public class AllPhotoFragment extends Fragment {

    public static ArrayList<AlbumImage> data = new ArrayList<AlbumImage>();
    RecyclerView rvAlubmPhotos;
    DisplayAllListAdapter allPhotoAdapter;
    Context pageContext;
    ImageLoader imageLoder;
    int bucketid;

    public AllPhotoFragment() {

    }

    /**
     * The context and loader are kept only in fields, which a system re-creation loses; the bucket
     * id is also stored in the arguments Bundle under "bucketid", which the system keeps.
     */
    public AllPhotoFragment(Context context, ImageLoader loder, int bucketId) {
        pageContext = context;
        imageLoder = loder;
        bucketid = bucketId;
        Bundle args = new Bundle();
        args.putInt("bucketid", bucketId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The system re-creates this fragment with the empty constructor: the context and loader
        // are taken again, the bucket id comes back from the arguments.
        if (pageContext == null) pageContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        // getArguments() is read without a null check, so the fragment must first have been built
        // with the three-argument constructor.
        bucketid = getArguments().getInt("bucketid");
        View view = inflater.inflate(R.layout.view_album_photos, container,
                false);
        setupRecyclerFeed(view);
        return view;
    }

    private void setupRecyclerFeed(View view) {

        rvAlubmPhotos = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        GridLayoutManager layoutManager = new GridLayoutManager(pageContext, 3);
        rvAlubmPhotos.setLayoutManager(layoutManager);
        // After the process is gone the albums are gone too; the screen then goes back to the
        // album list.
        if (pageContext != null && bucketid < Utils.imageUri.size()) {
            // An album with no images leaves the grid without an adapter, so it stays empty.
            if (Utils.imageUri.get(bucketid).imgUri.size() > 0) {

                allPhotoAdapter = new DisplayAllListAdapter(pageContext, imageLoder, bucketid);
                rvAlubmPhotos.setAdapter(allPhotoAdapter);
                allPhotoAdapter.notifyDataSetChanged();
            }

        }
    }
}
