/*
 * Loads theme names from a SOAP web service, sending the device time zone, and lists in a
 * swipe-to-refresh RecyclerView only the names whose first letter matches the current image mode.
 * Each entry points at its PNG under the app folder's Themes directory if that file exists, or
 * else at a remote URL and is marked for download. downloadTheme fetches a theme's thumbnail and
 * then its full image, as two AsyncTask runs chained through the shared noOfImg counter; it then
 * points the entry at the local thumbnail and refreshes the adapter. Picking a theme stores its
 * name in Utils and finishes the hosting ThemeTabActivity with RESULT_OK. The static folderPath
 * and sufixstr are shared by every instance and set in onCreateView.
 */
package images.tovideo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import images.tovideo.activity.ThemeTabActivity;
import images.tovideo.adapter.ReThemesListAdapter;
import images.tovideo.object.ThemeListObject;
import images.tovideo.utils.PreferenceManager;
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
import java.util.Calendar;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RecommedateThemeFragment extends Fragment
{
	
	RecyclerView recyclerView;
	ReThemesListAdapter themeListAdapter;
	ArrayList<ThemeListObject> themeArr;
	ArrayList<String> themeNameArr;
	/**
	 * Static, so one path serves all instances; every method that uses it first rebuilds it if it
	 * is null.
	 */
	private static String folderPath;
	/**
	 * One-letter prefix for the current image mode, set in onCreateView; getThemeList keeps only
	 * server names whose first character equals it, so it must be set before a load starts.
	 */
	static String sufixstr = "";
	Context mContext;
	ImageLoader imageLoder;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Selects which image the next download run fetches: 0 for the thumbnail, 1 for the full
	 * image; downloadTheme resets it to 0.
	 */
	int noOfImg = 0;
	
	public RecommedateThemeFragment()
	{
		
	}
	
	/**
	 * The stored context and loader are lost when the system re-creates the fragment through the
	 * empty constructor, so onCreateView derives them again.
	 */
	public RecommedateThemeFragment(Context context,ImageLoader imgLoader)
	{
		mContext = context;
		imageLoder = imgLoader;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the field values, including the loaded lists, across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Re-created with the empty constructor, this fragment has no context or loader, and
		// retained it outlives its activity on a turn of the screen: it takes its present activity.
		mContext = getActivity();
		if(imageLoder == null)
			imageLoder = ImageLoader.getInstance();
		View view = inflater.inflate(R.layout.activity_theme_list, container,false);
		
		// The mode maps to a prefix: "square" to n, "portrait" to p, and any other value to l.
		String tp = PreferenceManager.getImageMode();
		if(tp.equals("square"))
		{
			sufixstr="n";
		}
		else if(tp.equals("portrait"))
		{
			sufixstr="p";
		}
		else
		{
			sufixstr="l";
		}
		
		// Index 2 forces the square prefix whatever mode is stored.
		if(VideoMakerActivity.instaidx == 2)
			sufixstr="n";
		
		folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/"  + getResources().getString(R.string.app_folder_name);
		
		FindByID(view);
		recyclerView = (RecyclerView) view.findViewById (R.id.recyclerView);
		setupRecyclerFeed ();
		// Posted so it runs after the view is attached; the spinner is shown and the first load
		// starts from there.
		swipeRefreshLayout.post(new Runnable() 
		{
	        @Override
	        public void run() 
	        {
	            swipeRefreshLayout.setRefreshing(true);
	            getThemeName();
	        }
	    });
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(folderPath==null)
		{
			folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/"  + getResources().getString(R.string.app_folder_name);
		}
	}
	
	private void FindByID(View view) 
	{
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		// A pull starts a full reload, which also clears the current lists.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh() 
			{
				getThemeName();
			}
		});
		swipeRefreshLayout.setColorSchemeColors(
				Color.RED, Color.RED,Color.RED, Color.RED);
	}

	private void setupRecyclerFeed() 
	{
        // Asking for 300 extra pixels of layout space makes rows just outside the screen get laid
        // out ahead of scrolling.
        LinearLayoutManager llm = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL, false) 
        {
            @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager (llm);
    }
	
	/**
	 * Both lists are replaced on each call, so a refresh never appends duplicates. When offline,
	 * an adapter over the empty list is still set so that old rows disappear.
	 */
	private void getThemeName() 
	{
		swipeRefreshLayout.setRefreshing(true);
		themeNameArr = new ArrayList<String>();
		themeArr = new ArrayList<ThemeListObject>();
		
		if(Utils.isInternetConnected(mContext))
		{
			new load_theme_from_url().execute();
		}
		else
		{
			swipeRefreshLayout.setRefreshing(false);
			Toast.makeText(mContext, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
			themeListAdapter = new ReThemesListAdapter(this,mContext,themeArr,imageLoder);
			recyclerView.setAdapter(themeListAdapter);
		}
	}
	
	/**
	 * Runs getThemeList on a background thread and turns any exception it throws into a false
	 * result.
	 */
	class load_theme_from_url extends AsyncTask<Void, Void, Boolean>
	{
		ProgressDialog pd = null;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try
			{
				return getThemeList();
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			swipeRefreshLayout.setRefreshing(false);
			// Even on failure the adapter is rebuilt from themeArr, so rows parsed before an error
			// are still shown.
			if (!result) 
			{
				Toast.makeText(mContext, "Please connect to internet for more Themes...", Toast.LENGTH_SHORT).show();
			}
			themeListAdapter = new ReThemesListAdapter(RecommedateThemeFragment.this,mContext,themeArr,imageLoder);
			recyclerView.setAdapter(themeListAdapter);
		}
	}

	/**
	 * Builds a SOAP 1.1 request with one string property, "timezone", holding the zone ID (for
	 * example "Europe/Paris"). dotNet is set for a .NET-style service and the transport times out
	 * after 5000 ms. Any failure in the call or the parse returns false. Runs off the main thread
	 * and fills themeNameArr and themeArr, which getThemeName must have created first.
	 */
	boolean getThemeList()
	{
		SoapObject request = new SoapObject("ns_songlist","get_themelist_byname_bytimezone");
		SoapSerializationEnvelope envolpe = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		
		PropertyInfo pi3 = new PropertyInfo();
		TimeZone timezone = Calendar.getInstance().getTimeZone();
        String timezoneId = timezone.getID();
        pi3.setName("timezone");
		pi3.setValue(timezoneId);
		pi3.setType(String.class);
		request.addProperty(pi3);
		envolpe.setOutputSoapObject(request);
		envolpe.dotNet = true;
		HttpTransportSE httpTranform = new HttpTransportSE("http://www.themeserver.example/vm/ws_songlist.asmx",5000);
		
		try
		{
			httpTranform.call("ns_songlist/get_themelist_byname_bytimezone",envolpe);
		}
		catch (SocketTimeoutException soctime)
		{
			return false;
		}
		catch (IOException iOException)
		{
			return false;
		}
		catch (XmlPullParserException xmlParserException)
		{
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
		try
		{
			SoapObject responce = (SoapObject) envolpe.getResponse();

			if (responce != null)
			{
				if (folderPath==null || folderPath.equals(""))
				{
					folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/"  + getResources().getString(R.string.app_folder_name);
				}
				
				String themefolderPath = folderPath+"/Themes";
				for (int i = 0; i < responce.getPropertyCount(); i++)
				{
					 // With sufixstr "p", "p_thumb_beach" is kept and "n_thumb_beach" is skipped.
					 // An empty name throws here, and the catch below then ends the whole parse
					 // with false.
					 String themeStr = "" + responce.getProperty(i).toString();
					 if(themeStr.charAt(0) == sufixstr.charAt(0))
					 {
						// Duplicates are checked by lowercase name, so "p_thumb_Beach" and
						// "p_thumb_beach" yield one entry.
						if(!themeNameArr.contains(""+themeStr.toLowerCase()))
						{
							themeNameArr.add(""+themeStr.toLowerCase());
							ThemeListObject themeObj = new ThemeListObject();
							
							String tmpStr = themeStr.replace(sufixstr+"_thumb_", "");
							
							File file = new File(themefolderPath, themeStr+".png");
							themeObj.themeName = tmpStr.substring(0, 1).toUpperCase() + tmpStr.substring(1);
							// The local file name is the full server name plus ".png", the same
							// name the download task writes for a thumbnail.
							if(file.exists())
							{
								themeObj.themeUrl = "file://"+themefolderPath+"/"+themeStr+".png";
								themeObj.isDownload = false;
							}
							else
							{
								themeObj.themeUrl = "http://www.themeserver.example/vm/themes/"+themeStr+".png";
								themeObj.isDownload = true;
							}
							themeArr.add(themeObj);
						}
					  }   
				}
				return true;
			}
			else
			{
				return false;
			}

		}
		catch (SoapFault fault)
		{
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	// Download new Theme
	
	public void downloadTheme(String themename,int pos) 
	{
		// The counter is reset so every download starts with the thumbnail. The Themes folder is
		// created before the task tries to write into it.
		if(Utils.isInternetConnected(mContext))
		{
			noOfImg = 0;
			if(folderPath==null)
			{
				folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/"  + getResources().getString(R.string.app_folder_name);	
			}
			String tmpFolderPath = folderPath+"/Themes";
			File dir = new File(tmpFolderPath);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			new downloadThemeTask(themename,pos).execute();
		}
		else
		{
			Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * One instance fetches one file. onPostExecute starts a new instance for the second file,
	 * because an AsyncTask can be executed only once. The name is lowercased to match the file
	 * names built below.
	 */
	class downloadThemeTask extends AsyncTask<Void, Integer, Boolean>
	{
		ProgressDialog mProgressDialog = null;
		String themename;
		int position;
		public downloadThemeTask(String name,int pos)
		{
			themename = name.toLowerCase();
			position = pos;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext,R.style.AppDialogTheme);
			mProgressDialog.setMessage("Downloading Themes..");
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			String fileUrl = "";
			String filePath = "";
			switch (noOfImg) 
			{
				case 0:
					// With sufixstr "n" and theme "beach", run 0 fetches n_thumb_beach.png and run
					// 1 fetches n_beach.png. Each is saved under the same name in Themes.
					fileUrl = "http://www.themeserver.example/vm/themes/" + sufixstr+"_thumb_"+themename + ".png";
					filePath = folderPath+"/Themes/" + sufixstr+"_"+ "thumb_" + themename + ".png";
					break;
				case 1:
					fileUrl = "http://www.themeserver.example/vm/themes/" + sufixstr+"_"+ themename + ".png";
					filePath = folderPath+"/Themes/" + sufixstr+"_" + themename + ".png";
					break;
			}
	        try
	        {
	        	// Compares canonical paths so that a name containing "../" that resolves outside
	        	// Themes fails the download before any connection is made.
	        	if (!isInsideFolder(new File(folderPath + "/Themes"), new File(filePath)))
	        	{
	        		return false;
	        	}
	        	URL tempURL = new URL(fileUrl);
	            URLConnection connection = tempURL.openConnection();
	            connection.connect();
	            // this will be useful so that you can show a typical 0-100% progress bar
	            int fileLength = connection.getContentLength();
	            // download the file
	            InputStream input = new BufferedInputStream(tempURL.openStream());
	            OutputStream output = new FileOutputStream(filePath);

	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1)
	            {
	                total += count;
	                // publishing the progress....
	                int sendprogress = (int) (total * 100 / fileLength);
	                publishProgress(sendprogress);
	                output.write(data, 0, count);
	            }

	            output.flush();
	            output.close();
	            input.close();
	        } 
	        catch(Exception e)
	        { 
	        	return false;
	        }
	        return true;
		}
		
		protected void onProgressUpdate(Integer... values) 
		{
			if (mProgressDialog != null) 
			{
				mProgressDialog.setProgress(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			// After the first successful run the counter goes to 1 and the full image is fetched.
			// After the second, the counter returns to 0 and the entry switches to its local
			// thumbnail with isDownload false. Each run dismisses its own dialog because the next
			// run shows a new one.
			if(result)
			{
				if (mProgressDialog != null && mProgressDialog.isShowing()) 
				{
					mProgressDialog.dismiss();
				}
				if(noOfImg<1)
				{
					noOfImg++;
					new downloadThemeTask(themename,position).execute();
				}
				else
				{
					noOfImg=0;
					String imgUrl = "file://"+folderPath+"/Themes/" + sufixstr+"_"+ "thumb_" + themename + ".png";
					imgUrl = Uri.parse(imgUrl).toString();
					// position must still index the same entry in themeArr; a reload during the
					// download replaces that list.
					themeArr.get(position).themeUrl = imgUrl;
					themeArr.get(position).isDownload = false;
					if (themeListAdapter!=null)
					{
						themeListAdapter.addAll(themeArr);
					}
				}
			}
			else
			{
				if (mProgressDialog != null && mProgressDialog.isShowing()) 
				{
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, "File Download Error", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The separator is appended so that a sibling folder sharing the prefix, such as
	 * ".../Themes2/a.png" against ".../Themes", does not match.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * mContext must be a ThemeTabActivity; any other host throws ClassCastException on the cast.
	 */
	public void callEditIntent(String themename) 
	{
		Utils.themeName = themename;
		((ThemeTabActivity)mContext).setResult(Activity.RESULT_OK);
        ((ThemeTabActivity)mContext).finish();
	}
}
