/*
 * Pager adapter that builds a new AllPhotoFragment for each of NumbOfTabs pages. Every page gets
 * the same context, image loader and bucket ID. POSITION_NONE makes the pager rebuild its pages
 * when the data set changes, and titles are null.
 */
package images.tovideo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerDisplayPhotoAdapter extends FragmentStatePagerAdapter
{
	Context pagerContext;
	int NumbOfTabs,bucketid;
	ImageLoader imgLoader;
	FragmentManager mFragement;
	
	/**
	 * With this constructor, bucketid and NumbOfTabs stay 0, so no page is created.
	 */
	public ViewPagerDisplayPhotoAdapter(FragmentManager fm) 
	{
		super(fm);
	}
	
	public ViewPagerDisplayPhotoAdapter(FragmentManager fm, int NumbOfTabs,Context ctx,ImageLoader imgLoader,int id) 
	{
		super(fm);
		mFragement = fm;
		this.pagerContext = ctx;
		this.NumbOfTabs = NumbOfTabs;
		this.imgLoader = imgLoader;
		// Every page receives this same ID, whatever its position.
		bucketid = id;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		return new AllPhotoFragment(pagerContext,imgLoader,bucketid);
	}
	
	/**
	 * Only calls the superclass, which removes the page fragment and keeps its saved state.
	 */
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		super.destroyItem(container, position, object);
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
