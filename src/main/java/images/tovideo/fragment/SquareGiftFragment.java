/*
 * Lists the square themes, whose names start with "n", from the static name list held by
 * GiftThemeListActivity. Each entry gets fixval 99 if its PNG is already in the Themes folder and
 * 1 if not. When online, an extra copy with isAdd true follows each entry whose index in the full
 * name list is a multiple of ten. A local broadcast "refreshadapter" with a "pos" extra marks that
 * row as stored, sorts the list by fixval and pushes it to the adapter. The receiver is registered
 * in onCreateView and unregistered in onDestroyView.
 */
package images.tovideo.fragment;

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

import images.tovideo.activity.GiftThemeListActivity;
import images.tovideo.adapter.GiftThemesListAdapter;
import images.tovideo.object.GiftThemeObject;
import images.tovideo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SquareGiftFragment extends Fragment 
{
	RecyclerView recyclerView;
	GiftThemesListAdapter squareAdapter;
	ArrayList<GiftThemeObject> squareArr;
	Context mContext;
	ImageLoader imageLoder;
	
	public SquareGiftFragment()
	{
		
	}
	
	public SquareGiftFragment(Context context,ImageLoader imgLoader)
	{
		mContext = context;
		imageLoder = imgLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Fills in what the empty constructor leaves null when the system re-creates the fragment.
		if (mContext == null) mContext = getActivity();
		if (imageLoder == null) imageLoder = ImageLoader.getInstance();
		View view = inflater.inflate(R.layout.view_album_photos, container,false);
		setupRecyclerFeed(view);
		prepareAdapter();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("refreshadapter"));
		return view;
	}

	@Override
	public void onDestroyView()
	{
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private void setupRecyclerFeed(View view) 
	{
		recyclerView = (RecyclerView) view.findViewById (R.id.rvAlubmPhotos);
        LinearLayoutManager llm = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL, false) 
        {
            @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager (llm);
    }
	
	private void prepareAdapter()
	{
		squareArr = new ArrayList<GiftThemeObject>();
		  if(GiftThemeListActivity.themeNameArr!=null)
		  {
			int count = GiftThemeListActivity.themeNameArr.size();
			// Rebuilds the shared list of insertion indexes 0, 10, 20, and so on. With 25 names
			// the loop adds 0, 10, 20 and 30, then stops because 30 is greater than 25.
			Utils.addViewPosition.clear();
			for(int i=0,incvalue=0;i<count;i++)
			{
				 Utils.addViewPosition.add(incvalue);
				 if(incvalue>count)
				 {
					 break;
				 }
				 incvalue = incvalue+10;
			}

			String folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/"  + mContext.getResources().getString(R.string.app_folder_name);
			String tmpFolderPath = folderPath+"/Themes";
			for(int i=0;i<count;i++)
			{
				String name = GiftThemeListActivity.themeNameArr.get(i);
				// Only square themes are kept; for them, i still counts positions in the full name
				// list.
				if(!name.startsWith("n"))
					continue;
				
				File file = new File(tmpFolderPath, name+".png");
				
				GiftThemeObject themeObj = new GiftThemeObject();
				themeObj.name = name;
				themeObj.isAdd = false;
				
				if (file.exists()) 
				{
					// 99 marks a stored theme and 1 one still to download, so the ascending sort
					// in the receiver puts undownloaded themes first.
					themeObj.fixval = 99;
				} 
				else 
				{
					themeObj.fixval = 1;
				}
				
				squareArr.add(themeObj);
				
				if(Utils.isInternetConnected(getActivity()))
	    		{
					// The test uses i, the index in the full name list, not the entry's index in
					// squareArr.
					if(Utils.addViewPosition.contains(i))
					{
						GiftThemeObject addThemeObj = new GiftThemeObject();
						addThemeObj.name = name;
						if (file.exists()) 
						{
							addThemeObj.fixval = 99;
						} 
						else 
						{
							addThemeObj.fixval = 1;
						}
						addThemeObj.isAdd = true;
						squareArr.add(addThemeObj);
					}
	    		}
			}
		  }
		  squareAdapter = new GiftThemesListAdapter(mContext, squareArr,imageLoder);
		  recyclerView.setAdapter(squareAdapter);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			 // pos defaults to 0 and indexes squareArr, which includes the extra isAdd entries; an
			 // out-of-range value is ignored.
			 int pos = intent.getIntExtra("pos", 0);
			 if(squareArr!=null && squareArr.size()>pos)
			 {
				 squareArr.get(pos).fixval=99; 
			 }
			 else
			 {
				 return;
			 }
			 
			 	Comparator<GiftThemeObject> comparator = new Comparator<GiftThemeObject>()
			 	{
			            @Override
			            public int compare(GiftThemeObject lhs, GiftThemeObject rhs)
			            {
			            	  Integer first   = Integer.valueOf(lhs.fixval);
			                  Integer second  = Integer.valueOf(rhs.fixval);
			            	return first.compareTo(second);
			            }
			    };
			    // Collections.sort is stable, so entries with the same fixval keep their order.
			    Collections.sort(squareArr , comparator);
			    if (squareAdapter!=null)
				{
			    	squareAdapter.addAll(squareArr);
				}
		}
	};
}
