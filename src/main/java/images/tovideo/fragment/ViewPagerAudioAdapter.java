/*
 * Pager adapter whose pages are all one kind of music list fragment, chosen by the index given to
 * the constructor. POSITION_NONE makes pages be rebuilt whenever the data set changes.
 */
package images.tovideo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

public class ViewPagerAudioAdapter extends FragmentStatePagerAdapter
{
	Context mContext;
	int NumbOfTabs,index = 0;
	
	public ViewPagerAudioAdapter(FragmentManager fm) 
	{
		super(fm);
	}
	
	public ViewPagerAudioAdapter(FragmentManager fm, int NumbOfTabs,Context ctx,int pos) 
	{
		super(fm);
		this.mContext = ctx;
		this.index = pos;
		this.NumbOfTabs = NumbOfTabs;
	}

	@Override
	public Fragment getItem(int position)
	{
		// The page position is ignored: index 0 gives every page a FreeMusicListFragment, and any
		// other value gives a MusicListFragment.
		if(index==0)
		{
			return new FreeMusicListFragment(mContext);
		}
		else
		{
			return new MusicListFragment(mContext);
		}
	}

	@Override
	public int getCount() 
	{
		return NumbOfTabs;
	}
	
	@Override
	public int  getItemPosition(Object object) 
	{
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		return null;
	}
}
