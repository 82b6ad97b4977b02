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

/**
 * Pager with one page per entry in MainActivity.MyViewList. Each page shows one camera (div1x1) or
 * four cameras (div2x2).
 */
public class Scrollable_div_1x1 extends RelativeLayout {

	public Scrollable_div_1x1(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and wires up the pager. The one-argument
	 * constructor leaves the view empty.
	 */
	public Scrollable_div_1x1(final Context context, AttributeSet attrs) {
		super(context);
		
		(((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.div_ctrl, this, true);
		
		MyPagerAdapter adapter = new MyPagerAdapter();
		final ViewPager myPager = (ViewPager) findViewById(R.id.pager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
		    public void onPageSelected(int position) {		
				if(MainActivity.MyViewList.get(position).division==ScreenDivision.div1x1){
					CameraView c = (CameraView) myPager.findViewById(R.id.cameraView0);
					// The page view may not be attached yet, so the camera is bound only once it
					// can be found.
					if(c != null){
						c.setCamera(MainActivity.MyViewList.get(position).stream.get(0));
					}						
				}
				
				if(MainActivity.MyViewList.get(position).division==ScreenDivision.div2x2){
					CameraView c1 = (CameraView) myPager.findViewById(R.id.cameraView1);
					CameraView c2 = (CameraView) myPager.findViewById(R.id.cameraView2);
					CameraView c3 = (CameraView) myPager.findViewById(R.id.cameraView3);
					CameraView c4 = (CameraView) myPager.findViewById(R.id.cameraView4);
					
					// Only c1 is checked, because all four views come from the same layout. A
					// div2x2 entry needs at least four streams.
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
		});
		
		// This reads entry 0, so MyViewList must not be empty when the control is built.
		Toast toast=Toast.makeText(context, MainActivity.MyViewList.get(0).ViewName, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	private class MyPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return MainActivity.MyViewList.size();
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater lInflater = ((LayoutInflater)collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Only div1x1 and div2x2 have a page layout here.
			int resource=0;
			
			if(MainActivity.MyViewList.get(position).division==ScreenDivision.div1x1)
				resource=R.layout.fragment_division1x1;
			
			if(MainActivity.MyViewList.get(position).division==ScreenDivision.div2x2)
				resource=R.layout.fragment_division2x2;
		
			View view = lInflater.inflate(resource, null);
		    
			((ViewPager) collection).addView(view, 0);
			return view;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == ((View) object);
		}
		
		@Override
		public Parcelable saveState() {
			// Nothing is saved. Pages are always rebuilt from MyViewList.
			return null;
		}
	}
}
