/*
 * Lists unfinished video projects, each stored as a folder of numbered frame images under the app
 * folder on external storage, and reopens one for editing. When the view is made, the project
 * folders are scanned. Those holding frame_00001.jpg go into the static remainigProjectList, the
 * others are deleted, and a DraftListAdapter that is handed this fragment is attached.
 * callEditIntent starts an AsyncTask whose background step resets Utils.selectImageList and the
 * assets database, empties or creates the tmp folder, and copies the project's frames into it as
 * ImageSelect entries. The project folder is removed and SelectImageActivity opened only when
 * every copy succeeds.
 */
package images.tovideo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltefen.maker.R;
import com.sydevo.tovideo.dbhelper.AssetsDataBaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.activity.SelectImageActivity;
import images.tovideo.adapter.DraftListAdapter;
import images.tovideo.object.ImageSelect;
import images.tovideo.utils.PreferenceManager;
import images.tovideo.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

public class MyDraftsFragment extends Fragment {

    Context pageContext;
    ImageLoader imageLoder;

    RecyclerView rvVideoList;

    DraftListAdapter draftListAdapter;
    ProgressDialog selectionPd = null;
    /**
     * Rebuilt as a new list on each scan. It holds folder names, not paths, of projects that have
     * at least a first frame.
     */
    public static ArrayList<String> remainigProjectList;

    public MyDraftsFragment() {

    }

    public MyDraftsFragment(Context activity, ImageLoader imageLoder){

        pageContext=activity;
        this.imageLoder=imageLoder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The system re-creates this fragment with the empty constructor: both are taken again.
        if (pageContext == null) pageContext = getActivity();
        if (imageLoder == null) imageLoder = ImageLoader.getInstance();
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        // Must run before getRemainingProjectList, which sets its adapter on the RecyclerView
        // found here; in the other order rvVideoList would still be null.
        setupRecyclerFeed(view);

        getRemainingProjectList();

        return view;
    }

    private void setupRecyclerFeed(View view) {

        rvVideoList = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);

        // Lays out 300 extra pixels beyond the visible area, so rows just off screen are bound
        // before they scroll in.
        LinearLayoutManager lsm = new LinearLayoutManager(pageContext){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rvVideoList.setLayoutManager(lsm);


    }


    /**
     * Walks the direct children of the app folder. Example: a folder holding frame_00001.jpg is
     * listed by name, while a folder holding only frame_00000.jpg, or no files at all, is removed
     * with its contents. If the app folder does not exist, the list stays empty and the adapter is
     * still set.
     */
    private void getRemainingProjectList() {

        remainigProjectList = new ArrayList<String>();

        // The same root path is built again in getFileListOnFolder, deleteProjectFolder and
        // removeFrameImage, so all four agree on where projects live.
        String destdir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File destdestFile=new File(destdir);
        if(destdestFile.exists()){

            String arr[] = destdestFile.list();
            for (String folder : arr) {
                File projectFolder = new File(destdestFile.getAbsolutePath() + "/" + folder);
                if (projectFolder.isDirectory()) {
                    // These five folders are never listed and never deleted here, even though they
                    // hold no frame files.
                    if (projectFolder.getName().equals("music") || projectFolder.getName().equals("Themes") || projectFolder.getName().equals("tmp") || projectFolder.getName().equals("QyzxcTmp") || projectFolder.getName().equals("FinalVideos")) {
                        continue;
                    }
                    File myFile = new File(projectFolder, "frame_00001.jpg");
                    if (myFile.exists()) {
                        remainigProjectList.add(folder);
                    } else {
                        //no frames - delete
                        deleteProjectFolder(folder);
                    }
                }
            }
        }

        // Built after the scan, so the static remainigProjectList is complete by the time the
        // adapter is created.
        draftListAdapter = new DraftListAdapter(pageContext, imageLoder, this);
        rvVideoList.setAdapter(draftListAdapter);

    }


    /**
     * Runs on the AsyncTask's background thread. It resets the shared selection list and the
     * database before copying, so entries left from an earlier session do not mix with this
     * draft's frames.
     */
    private void getFileListOnFolder(String folderName) {

        if (Utils.selectImageList.size() > 0) {
            Utils.selectImageList.clear();
        }
        // Stays null only when the constructor throws; the close at the end is guarded for that
        // case.
        AssetsDataBaseHelper assIds=null;
        try {
            assIds=new AssetsDataBaseHelper(pageContext);
            assIds.deleteAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String tmpFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name)+"/tmp";
        File tmpDirExists=new File(tmpFolderPath);

        // An existing tmp folder loses only its .jpg and .png files, so the .nomedia file made
        // when the folder was first created is kept.
        if(tmpDirExists.exists()){
            //tmp folder is there
            removeFrameImage();
        }else{
            //new creation
            tmpDirExists.mkdirs();

            // A .nomedia file stops the Android media scanner from indexing the copied frames into
            // the gallery.
            File file = new File(tmpDirExists, ".nomedia");
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        String projectFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + folderName;
        File projectFolderDir=new File(projectFolderPath);
        if(projectFolderDir.exists()){

            File[] frameFiles=projectFolderDir.listFiles();
            if(frameFiles!=null){

                // listFiles() gives no order; the zero-padded names sort into the saved order.
                Arrays.sort(frameFiles);
                for(File frame:frameFiles){
                    // Other files in the project folder are neither copied nor deleted.
                    if(frame.getName().startsWith("frame_")){
                        // frame_00000.jpg is deleted from the project folder as soon as it is
                        // reached, so it is gone even if a later copy fails and the draft is kept.
                        if(!frame.getName().equals("frame_00000.jpg")) {
                            ImageSelect imgObject = new ImageSelect();
                            imgObject.imgId = -1;
                            // indexId and imgPos each take the current stored value and advance it
                            // by one. Example: with a stored index of 5 and a counter of 2, frames
                            // 00001 and 00002 get indexId 5 and 6 and imgPos 2 and 3, and the
                            // stored values end at 7 and 4.
                            imgObject.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(imgObject.indexId + 1);
                            File des = new File(tmpDirExists, frame.getName());
                            FileInputStream frameStream = null;
                            FileOutputStream outputStream = null;
                            try {
                                frameStream = new FileInputStream(frame);
                                FileChannel src = frameStream.getChannel();
                                outputStream = new FileOutputStream(des);
                                FileChannel dst = outputStream.getChannel();
                                // Copies the whole source file in one channel transfer into the
                                // file of the same name in tmp, replacing any file already there.
                                dst.transferFrom(src, 0, src.size());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A frame that is not copied fails the preparation, and the draft
                                // is kept.
                                throw new RuntimeException(e);
                            } finally {
                                try {
                                    if (frameStream != null) frameStream.close();
                                    if (outputStream != null) outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Points at the tmp copy, not the project file, because the project
                            // folder is deleted once preparation succeeds.
                            imgObject.imgUri = tmpFolderPath + "/" + frame.getName();
                            imgObject.cropIndex = -1;
                            imgObject.isFb = false;
                            imgObject.isDropBox = true;
                            imgObject.imgPos = PreferenceManager.getCounter();
                            PreferenceManager.setCounter(imgObject.imgPos + 1);

                            // Each entry goes both to the in-memory selection list and to the
                            // database, in sorted frame order.
                            Utils.selectImageList.add(imgObject);

                            assIds.addImageDetail(imgObject);

                        }else{
                            frame.delete();
                        }
                    }
                }
            }

        }
        if(assIds!=null){
            assIds.close();
        }

    }


    /**
     * Must be called on the UI thread, as AsyncTask.execute requires; the dialog and the activity
     * start run back on that thread.
     */
    public void callEditIntent(String folderName) {
        new prepareEditdata(folderName).execute();
    }


    public void deleteProjectFolder(String folderName) {
        String delFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + folderName;
        File fileToDelete = new File(delFolder);
        deleteDir(fileToDelete);
    }

    /**
     * Deletes children before their parent because File.delete removes only empty directories. It
     * stops at the first child that cannot be deleted and returns false, leaving that directory
     * and the rest of its contents in place. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();

    }

    /**
     * Clears image files left in tmp by an earlier session, so only the frames copied next are
     * present there.
     */
    private void removeFrameImage(){
        String destdir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name)+"/tmp";
        File destdestFile=new File(destdir);
        if(destdestFile.exists()){

            File[] frameFiles=destdestFile.listFiles();
            if(frameFiles!=null){

                for(File frame:frameFiles){
                    if(frame.getName().endsWith(".jpg") || frame.getName().endsWith(".png")){
                        frame.delete();
                    }
                }
            }
        }

    }
    /**
     * Shows a non-cancelable dialog, copies the frames off the UI thread, then, once all are
     * copied, deletes the project folder and opens SelectImageActivity with the folder name.
     */
    class prepareEditdata extends AsyncTask<Void, Void, Boolean> {
        /**
         * A bare folder name, not a path. It is resolved again by getFileListOnFolder and
         * deleteProjectFolder, and sent on as the intent extra.
         */
        String foldername = "";

        public prepareEditdata(String folderName) {
            this.foldername = folderName;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Kept in the fragment's field so onPostExecute can dismiss it.
            selectionPd = new ProgressDialog(pageContext, R.style.AppDialogTheme);
            selectionPd.setMessage("Preparing data...");
            selectionPd.setCancelable(false);
            selectionPd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                getFileListOnFolder(foldername);

            } catch (Exception e) {
                // Any exception yields false. No activity is started, and the folder is kept.
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The folder is deleted only on success, when its frames already live in tmp.
            if (result) {
                deleteProjectFolder(foldername);
            }
            if (selectionPd != null && selectionPd.isShowing()) {
                selectionPd.dismiss();
            }
            if (result) {
                Intent movetogiftOption = new Intent(pageContext, SelectImageActivity.class);
                // The folder named here has just been deleted; its frames now exist only in tmp.
                movetogiftOption.putExtra("foldername", ""+foldername);
                // CLEAR_TOP closes any activities above an existing SelectImageActivity in the
                // task instead of stacking a second one.
                movetogiftOption.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(movetogiftOption);

            }


        }
    }

}
