/*
 * Copies each Dropbox path in Utils.arrlink into a temp folder on external storage, off the UI
 * thread, while a non-cancelable dialog shown by the constructor stays up. For every link it adds
 * a DropImageDetail to Utils.dropPhoto holding the local path and the position from
 * Utils.arraySelList at the same index, and it skips the network for files already on disk. After
 * the loop the dialog is dismissed and the owning activity's callexit runs.
 */
package images.tovideo.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.veltefen.maker.R;
import com.dropbox.client2.DropboxAPI;

import images.tovideo.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloader extends AsyncTask<Void, Long, Void>{
	Context mContext;
	private DropboxAPI<?> mApi;
	private final ProgressDialog mDialog;
	
private Long mFileLen;

public ImageDownloader(Context context,DropboxAPI<?> api){
	mContext=context;
	mApi=api;
	// Shown at construction, so the dialog is up before doInBackground starts; a failure to show
	// is ignored and the download still runs.
	mDialog = new ProgressDialog(mContext,R.style.AppDialogTheme);
    mDialog.setMessage("Downloading");
    mDialog.setCancelable(false);
    try {
    	mDialog.show();
    }catch (Exception e) {
    }
   
}

@Override
protected Void doInBackground(Void... params) {
	// Every run lists all the picked links again.
	Utils.dropPhoto.clear();
	for (int i=0;i<Utils.arrlink.size();i++) {
		File file = null;
		DropImageDetail item = null;
		BufferedOutputStream outputStream = null;
		BufferedInputStream inputStream = null;
		try {

		File sdCard = Environment.getExternalStorageDirectory();
		// The local name is the last path segment, so "/a/b/pic.jpg" becomes temp/pic.jpg; two
		// links ending in the same name share one file, and the second is skipped as already
		// present.
		String segments[]=Utils.arrlink.get(i).split("/");
		File folder=new File(Environment.getExternalStorageDirectory() + "/temp");
	    if (!folder.exists()) {
	    	folder.mkdirs();
	    	// The .nomedia marker is created only together with a new folder.
	    	File f=new File(folder.getAbsolutePath()+"/.nomedia");
	    	f.createNewFile();
	    }
		file = new File(sdCard.getAbsolutePath()+"/temp/"+segments[segments.length-1]);
		
		item=new DropImageDetail();
		item.ImgUrl=file.getAbsolutePath();
		item.ImgPicture="";
		// arraySelList must hold at least as many entries as arrlink, matched by index.
		item.imgPos=Utils.arraySelList.get(i).pos;
		Utils.dropPhoto.add(item);
		// already downloaded, move on to the next file
		if(file.exists())
		 continue;
		 
		file.createNewFile();

		DropboxAPI.DropboxInputStream info = mApi.getFileStream(Utils.arrlink.get(i), null);

		inputStream = new BufferedInputStream(info);
		outputStream = new BufferedOutputStream(new FileOutputStream(file));
		byte[] buffer = new byte[4096];
		int read;
		// Copies in 4096-byte chunks until read reports the end of the stream.
		while ((read = inputStream.read(buffer)) > 0) {
		outputStream.write(buffer,0,read);
		}

	
		}catch (Exception e) {
			System.out.println("Something went wrong: " + e);
			// A failed link is not handed on, and its empty or partial file is not taken for a
			// download on the next run.
			Utils.dropPhoto.remove(item);
			if (file != null)
				file.delete();
		}finally {
		if (outputStream != null)
		try {
		outputStream.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		if (inputStream != null)
		try {
		inputStream.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		}
		}
	return null;
}

@Override
protected void onProgressUpdate(Long... progress) {
// Rounds to the nearest whole percent of mFileLen: 1536 of 4096 bytes gives 37.5 + 0.5, truncated
// to 38.
int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
mDialog.setProgress(percent);
}

@Override
protected void onPostExecute(Void result) {
	// Dismiss errors are swallowed so callexit is still reached; mContext must be a
	// DropBoxMainActivity or the cast below throws.
	try {
		mDialog.dismiss();
	}catch (Exception e) {
	}
	((DropBoxMainActivity)mContext).callexit();
}

}
