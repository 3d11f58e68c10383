/*
 * Lists audio files from both the external and internal media store volumes in one RecyclerView
 * and filters them on search text that arrives by the local broadcast "searchmusic". createCursor
 * builds a LIKE selection on the file path for the extensions CheapSoundFile supports, excludes
 * one scratch path, and can add a title, artist or album match, then queries both volumes through
 * the hosting AudioSelectActivity and merges the results. The adapter starts with an unfiltered
 * cursor, and each broadcast swaps in a newly filtered one. mContext must be an
 * AudioSelectActivity, since every query casts it.
 */
package images.tovideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.ringdroid.soundfile.CheapSoundFile;

import images.tovideo.activity.AudioSelectActivity;
import images.tovideo.adapter.AudioListAdapter;

import java.util.ArrayList;

public class MusicListFragment extends Fragment {

    /**
     * The last entry is the volume's content URI in double quotes, which the query returns as a
     * constant value on each row, so rows merged from both volumes can be told apart.
     */
    private static final String[] INTERNAL_COLUMNS;
    private static final String[] EXTERNAL_COLUMNS;

    RecyclerView rvAlubmPhotos;
    AudioListAdapter audioAdapter;
    Context mContext;

    static {
        INTERNAL_COLUMNS = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_MUSIC,
                "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
        };
        EXTERNAL_COLUMNS = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_MUSIC,
                "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};
    }

    /**
     * Stays false in this class, so the extension-based selection is the one used.
     */
    private boolean mShowAll;

    public MusicListFragment() {

    }

    public MusicListFragment(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the case where the empty constructor was used.
        if (mContext == null) mContext = getActivity();

        // Warn when external storage is not usable.
        String status = Environment.getExternalStorageState();
        // Each check shows a toast and returns, but only onCreate ends early; the view is still
        // created and queried.
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(mContext, getResources().getText(R.string.sdcard_readonly), Toast.LENGTH_SHORT).show();
            return;
        }
        if (status.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(mContext, getResources().getText(R.string.sdcard_shared), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, getResources().getText(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecyclerFeed(view);

        // Unregistered in onDestroy rather than onDestroyView, so a view recreated within one
        // fragment lifetime registers again.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,new IntentFilter("searchmusic"));

        return view;
    }



    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("message");
            refreshListView(message);
        }
    };

    private void setupRecyclerFeed(View view) {
        rvAlubmPhotos = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext){

            /*
             * Lays out extra space beyond the visible area.
             */
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rvAlubmPhotos.setLayoutManager(linearLayoutManager);
        // The empty filter gives every supported audio file.
        audioAdapter = new AudioListAdapter(mContext,createCursor(""));
        rvAlubmPhotos.setAdapter(audioAdapter);
    }

    private void refreshListView(String title) {
        if(audioAdapter!=null){
            audioAdapter.changeCursor(createCursor(title));
        }
    }

    private Cursor getInternalAudioCursor(String selection, String[] selectionArgs) {
        // Sorted by title_key; the cast fails if the fragment sits in any other activity.
        return ((AudioSelectActivity) mContext)
                .managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        INTERNAL_COLUMNS, selection, selectionArgs, "title_key");
    }

    private Cursor getExternalAudioCursor(String selection, String[] selectionArgs) {
        return ((AudioSelectActivity) mContext)
                .managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        EXTERNAL_COLUMNS, selection, selectionArgs, "title_key");
    }

    /**
     * Example, if the supported extensions were mp3 and wav: selection becomes (((_DATA LIKE ?) OR
     * (_DATA LIKE ?))) AND (_DATA NOT LIKE ?) with arguments %.mp3, %.wav and
     * %espeak-data/scratch%, one argument per placeholder in the same order.
     */
    Cursor createCursor(String filter) {
        String selection;
        ArrayList<String> selectionArgs = new ArrayList<String>();
        if (mShowAll) {
            selection = "(_DATA LIKE ?)";
            selectionArgs.add("%");
        } else {
            String [] extensions = CheapSoundFile.getSupportedExtensions();
            selection = "(";
            for (int i = 0; i < extensions.length; i++) {
                selectionArgs.add("%." + extensions[i]);
                // A length of 1 means only the opening parenthesis is there, so the first clause
                // gets no OR in front of it.
                if (selection.length() > 1) {
                    selection += " OR ";
                }
                selection += "(_DATA LIKE ?)";
            }
            selection += ")";
            selection =
                    "(" + selection + ") AND " +
                            "(_DATA NOT LIKE ?)";
            selectionArgs.add("%espeak-data/scratch%");
        }

        if (filter != null && filter.length() > 0) {
            // Example: "rain" becomes "%rain%", matching anywhere in a field; it is added three
            // times, once for each of the title, artist and album placeholders that follow the
            // path arguments.
            filter = "%" + filter + "%";
            selection =
                    "(" +
                            selection + " AND " +
                            "((TITLE LIKE ?) OR " +
                            "(ARTIST LIKE ?) OR " +
                            "(ALBUM LIKE ?))" +
                            ")";
            selectionArgs.add(filter);
            selectionArgs.add(filter);
            selectionArgs.add(filter);
        }

        String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);
        // External rows come first, then internal, both under the same selection and arguments.
        Cursor c = new MergeCursor(new Cursor[] {
                getExternalAudioCursor(selection, selectionArgsArray),
                getInternalAudioCursor(selection, selectionArgsArray),
        });
        ((AudioSelectActivity) mContext).startManagingCursor(c);

        return c;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
