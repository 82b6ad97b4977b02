/*
 * Shows one swipeable page for each entry of MainActivity.MyViewList, inflating a one-camera or
 * four-camera page according to the entry's division. Each time a page is selected, its camera
 * views are bound to the entry's streams in list order and the entry's ViewName appears in a short
 * centred toast. The adapter tags each page with its position so the selection listener can find
 * it. Only the two-argument constructor builds any of this.
 */
package aat.pl.nms.Controls;

import Enums.ScreenDivision;

import aat.pl.nms.MainActivity;
import aat.pl.nms.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Scrollable_div_1x1 extends RelativeLayout {

	/**
	 * Leaves the layout empty: no pager, adapter or listener is set up.
	 */
	public Scrollable_div_1x1(Context context) {
		super(context);
	}
	
	public Scrollable_div_1x1(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		(((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.div_ctrl, this, true);
		
		MyPagerAdapter adapter = new MyPagerAdapter();
		final ViewPager myPager = (ViewPager) findViewById(R.id.pager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		
		final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
		    public void onPageSelected(int position) {		
				// Neighbouring pages hold the same ids, so the views are looked up in the page
				// of this position, tagged with it by the adapter.
				View page = myPager.findViewWithTag(position);
				if(MainActivity.MyViewList.get(position).division==ScreenDivision.div1x1){
					// A page that has not been built yet gives null, and nothing is bound for it.
					CameraView c = page == null ? null : (CameraView) page.findViewById(R.id.cameraView0);
					if(c != null){
						c.setCamera(MainActivity.MyViewList.get(position).stream.get(0));
					}						
				}
				
				if(MainActivity.MyViewList.get(position).division==ScreenDivision.div2x2){
					CameraView c1 = page == null ? null : (CameraView) page.findViewById(R.id.cameraView1);
					CameraView c2 = page == null ? null : (CameraView) page.findViewById(R.id.cameraView2);
					CameraView c3 = page == null ? null : (CameraView) page.findViewById(R.id.cameraView3);
					CameraView c4 = page == null ? null : (CameraView) page.findViewById(R.id.cameraView4);
					
					// Finding the first view is taken to mean all four exist. The entry's stream
					// list must then hold at least four items, which are bound to views 1 to 4 in
					// order.
					if(c1 != null){
						c1.setCamera(MainActivity.MyViewList.get(position).stream.get(0));
						c2.setCamera(MainActivity.MyViewList.get(position).stream.get(1));
						c3.setCamera(MainActivity.MyViewList.get(position).stream.get(2));
						c4.setCamera(MainActivity.MyViewList.get(position).stream.get(3));						
						
						//dodawanie koloru
						c1.setBackgroundColor(Color.RED);
					}
				}
								
				Toast toast=Toast.makeText(context, MainActivity.MyViewList.get(position).ViewName, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();	
		    }
		    
		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    }
		    
		    @Override
		    public void onPageScrollStateChanged(int state) {
		    }
		};
		myPager.setOnPageChangeListener(listener);
		
		// Page 0 is selected from the start, but the pager tells of no selection for it: once the
		// pager has built the page, it is bound and its name shown like any other. MyViewList
		// must not be empty when the control is built.
		myPager.post(new Runnable() {
			@Override
			public void run() {
				listener.onPageSelected(0);
			}
		});
	}
	
	/**
	 * Builds pages directly from MyViewList with no caching. getCount reads the list size on each
	 * call, and saveState returns null, so no page state is kept.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return MainActivity.MyViewList.size();
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater lInflater = ((LayoutInflater)collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			int resource=0;
			
			if(MainActivity.MyViewList.get(position).division==ScreenDivision.div1x1)
				resource=R.layout.fragment_division1x1;
			
			if(MainActivity.MyViewList.get(position).division==ScreenDivision.div2x2)
				resource=R.layout.fragment_division2x2;
		
			View view = lInflater.inflate(resource, null);
			// The tag is the boxed Integer position, which is the value findViewWithTag in the
			// listener compares against.
			view.setTag(position);
		    
			((ViewPager) collection).addView(view, 0);
			// Returning the view itself as the page key lets isViewFromObject compare by identity
			// and lets destroyItem remove it directly.
			return view;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
