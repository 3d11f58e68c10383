/*
 * Builds the free-music list from song files already saved in the app's music folder plus song
 * names fetched from a SOAP web service, and downloads a chosen song into that folder.
 * onCreateView sets the storage path, fills arrList from disk through getMediaFileName, then
 * setupRecyclerFeed attaches the adapter and, when online, starts load_media_from_url, which
 * appends remote names and hands the list to the adapter. downloadMusic starts downloadMusicTask,
 * which streams one song into the music folder behind a progress dialog and, on success, rescans
 * the folder and refreshes the adapter. folderPath and arrNameList are static, so every instance
 * of this fragment shares them.
 */
package images.tovideo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veltefen.maker.R;

import images.tovideo.adapter.FreeAudioListAdapter;
import images.tovideo.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FreeMusicListFragment extends Fragment  {

    /**
     * Set by the second constructor, or taken from the activity in onCreateView when the empty
     * constructor was used.
     */
    Context mContext;
	/**
	 * Shared across instances and empty until first built; getMediaFileName and downloadMusicTask
	 * rebuild it whenever it is null or empty, so neither depends on onCreateView having run.
	 */
	private static String folderPath = "";
	/**
	 * Names of the files found on disk by the last scan only; it is replaced with a new list on
	 * every scan, unlike arrList.
	 */
	public static ArrayList<String> arrNameList;
	RecyclerView rvAlubmPhotos;
	FreeAudioListAdapter freeAudioAdapter;
	/**
	 * Combined list backing the adapter: local file names first, then remote names with ".mp3"
	 * added. The contains checks keep each name once, and entries are never removed.
	 */
	ArrayList<String> arrList;

	public FreeMusicListFragment(){

	}
	public FreeMusicListFragment(Context context){
		mContext = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The system re-creates this fragment with the empty constructor: the context is taken again.
		if (mContext == null) mContext = getActivity();
		// Uses the same layout as the other list fragments; only the RecyclerView inside it is
		// used here.
		View view = inflater.inflate(R.layout.view_album_photos, container, false);

		// Example: with external storage at /storage/emulated/0 and an app folder name of X,
		// folderPath becomes /storage/emulated/0/X.
		folderPath = Environment.getExternalStorageDirectory().getPath()+"/"+ getResources().getString(R.string.app_folder_name);

		// arrList must exist before getMediaFileName adds to it and before the adapter is built
		// around it, so these three steps keep this order.
		arrList = new ArrayList<String>();
        getMediaFileName();
		setupRecyclerFeed(view);
		return view;
	}
	
	
	private void setupRecyclerFeed(View view) {
		rvAlubmPhotos = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext){
        	
                /*
                 * Lays out extra space beyond the visible area.
                 */
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    // Asks the layout manager to lay out 300 extra pixels beyond the visible area,
                    // so rows just off screen are ready before they scroll in.
                    return 300;
                }
            };
        rvAlubmPhotos.setLayoutManager(linearLayoutManager);
        // The adapter gets this fragment along with arrList.
        freeAudioAdapter = new FreeAudioListAdapter(mContext,arrList,this);
        rvAlubmPhotos.setAdapter(freeAudioAdapter);

		// When offline, only the local files from the earlier scan are listed and no remote fetch
		// is attempted.
		if (Utils.isInternetConnected(mContext)) {
			new load_media_from_url().execute();
		}else{
			Toast.makeText(mContext, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Scans folderPath/music and records every file name except .nomedia into a fresh arrNameList
	 * and, without duplicates, into arrList. If the folder does not exist, both lists are left as
	 * they were apart from arrNameList being emptied.
	 */
	private void getMediaFileName(){
        if(folderPath==null || folderPath.equals("")) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }

        String musicpath = folderPath + "/music";
        File file = new File(musicpath);
		arrNameList = new ArrayList<String>();
		
		if(file.exists()){
			String[] TempfileNameList = file.list();
			if(TempfileNameList.length > 0) {
				for(String filenamestr:TempfileNameList){
					// getName keeps only the last path component; for the plain names returned by
					// list() it yields the same string.
					String fname = ""+new File(filenamestr).getName();
					if(!fname.equals(".nomedia")){
						
						arrNameList.add(fname);
						if (!arrList.contains(fname)) {
							arrList.add(fname);
						}
					}
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator stops a sibling folder such as music2 from passing as inside music. A name like
	 * ../a.mp3 resolves outside the folder and yields false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * file is a list entry such as song.mp3, used as is for both the remote URL and the local file
	 * name.
	 */
	public void downloadMusic(String file) {
		if (Utils.isInternetConnected(mContext)) {
			new downloadMusicTask(file).execute();
		}else{
			Toast.makeText(mContext, "Please Connect to Internet For Load More Music...", Toast.LENGTH_SHORT).show();
		}
	}

	class load_media_from_url extends AsyncTask<Void, Void, Boolean>{

		ProgressDialog progressDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = null;
			// The dialog cannot be cancelled and stays up until onPostExecute dismisses it, so the
			// list cannot be used while names are loading.
			progressDialog = new ProgressDialog(mContext,R.style.AppDialogTheme);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String NAMESPACE = "ns_songlist";
			String methodname = "get_videoapps_song";
			// The SOAP action is the namespace and method joined by a slash, giving
			// ns_songlist/get_videoapps_song.
			String soapAction = NAMESPACE + "/"+methodname;
			String SOAP_URL = "http://www.musicserver.example/vm/ws_songlist.asmx";
			SoapObject request = new SoapObject(NAMESPACE, methodname);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(	SoapEnvelope.VER11);

			// The request carries one string parameter, appname.
			PropertyInfo question = new PropertyInfo();
			question.setName("appname");
			question.setValue("birthday");
			question.setType(String.class);
			request.addProperty(question);

			envelope.setOutputSoapObject(request);
			// Makes ksoap2 serialize the request in the form .NET web services expect.
			envelope.dotNet = true;
			// The transport times out after 5000 milliseconds.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_URL,5000);
			SoapObject soapResponse = null;

			// Any failure of the call ends the task with false; arrList then keeps only the local
			// names.
			try {
				androidHttpTransport.call(soapAction, envelope);
			}catch (SocketTimeoutException e) {
				return false;
			}catch (IOException e) {
				return false;
			}catch (XmlPullParserException e) {
				return false;
			}catch (Exception e) {
				return false;
			}

			try {
				soapResponse = (SoapObject) envelope.getResponse();
				if (soapResponse != null) {
					for (int i = 0; i < soapResponse.getPropertyCount(); i++) {

						// Each response property is taken as a song name; example: "song1" becomes
						// "song1.mp3", the same form as a downloaded file, so contains skips songs
						// already on disk.
						String file_url = soapResponse.getProperty(i).toString()+".mp3";
						if (!arrList.contains(file_url)) {
							arrList.add(file_url);
						}

					}
				}else {
					return false;
				}
			}catch (SoapFault e) {
				return false;
			}catch (Exception e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Runs on success and failure alike, so local files still show when the remote fetch
			// fails.
			freeAudioAdapter.addAll(arrList);

			if(!result){
				Toast.makeText(mContext,"Error in Downloading File...", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Downloads one song by name from the server's song folder into folderPath/music, publishing
	 * percent progress to a horizontal dialog.
	 */
	class downloadMusicTask extends AsyncTask<Void, Integer, Boolean>{
		String musicname = "";
		ProgressDialog mProgressDialog = null;

		public downloadMusicTask(String name){
			musicname = name;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext,R.style.AppDialogTheme);
			mProgressDialog.setMessage("Downloading Music..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

        }

		@Override
		protected Boolean doInBackground(Void... params) {
			InputStream input = null;
			OutputStream output = null;
			URLConnection conexion = null;
			String fileUrl = "http://www.musicserver.example/vm/birthdaysongs/"+musicname;
			String destinationFile = "";
			if(folderPath==null || folderPath.equals("")) {
				folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
			}
			// The local file keeps the remote name, so after a rescan it matches the remote entry
			// already in arrList.
			destinationFile = folderPath+"/music/"+musicname;

			try {
				// Checked before any network access, so a name that resolves outside the music
				// folder ends the task at once with false.
				if (!isInsideFolder(new File(folderPath + "/music"), new File(destinationFile))) {
					return false;
				}
				URL url = new URL(fileUrl);
				conexion = url.openConnection();
				conexion.connect();
				// used to show a 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(destinationFile);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// An interrupted download leaves no part of the song in the music folder, where
				// it would be listed as downloaded.
				try {
					if (output != null) {
						// Only attempted once output exists, because the destination file is
						// created only when the output stream opens.
						new File(destinationFile).delete();
						output.close();
					}
					if (input != null) input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return false;
			}
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(values[0]);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On success, rescanning adds the new file to arrNameList; it is already in arrList as
			// a remote name, so contains skips it there.
			if (result) {
				getMediaFileName();
				freeAudioAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(mContext,"File Download Error", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
