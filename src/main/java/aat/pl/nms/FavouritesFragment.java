/*
 * Pages through the views in MainActivity.MyViewList with a ViewPager backed by a
 * VideoPagerAdapter and remembers the selected page in SelectedPosition. onResume builds a new
 * adapter over the same list, restores that page and calls Resume on it; onPause and onDestroy
 * call StopAll. getCurrentView returns the adapter's item at SelectedPosition, or null before any
 * adapter exists.
 */
package aat.pl.nms;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Controls.VideoPagerAdapter;
import aat.pl.nms.Controls.ViewDiv;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class FavouritesFragment extends Fragment {
    private VideoPagerAdapter adapter;
    CameraView cameraView;
    CameraView fallbackCameraView = null;
    ViewPager mViewPager;
    ActionBar actionBar;
    ConfigurationActivity.SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Index of the selected page, kept across the adapter rebuilds in onResume.
     */
    int SelectedPosition = 0;
    int firstRun = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        adapter = new VideoPagerAdapter(MainActivity.MyViewList, "");
        ViewPager mPager = (ViewPager)rootView.findViewById(R.id.mypager);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(SelectedPosition);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageSelected(int position) {
                // Only the index is recorded here.
                SetMyView(position);
            }

        });

        return rootView;
    }

    public ViewDiv getCurrentView(){
        if(this.adapter!=null) {
            return adapter.getItem(SelectedPosition);
        }
        else{
            return null;
        }
    }

    /**
     * Returns the first child of the pager whose visibility is VISIBLE, or null when there is
     * none.
     */
    public View GetChild(ViewPager pager){
        View result;
        for ( int i = 0, l = pager.getChildCount(); i < l; i++ ) {
            result = pager.getChildAt( i );
            if ( result.getVisibility() == View.VISIBLE )
                return result;
        }
        return null;
    }

    @Override
    public void onResume() {
        adapter = new VideoPagerAdapter(MainActivity.MyViewList, "");
        firstRun = 0;
        // The pager is found by id in the activity's view tree, and the adapter made in
        // onCreateView is replaced by this one.
        ViewPager mPager = (ViewPager)getActivity().findViewById(R.id.mypager);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(SelectedPosition);
        super.onResume();
        if(adapter!=null) {
            adapter.Resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter!=null) {
            adapter.StopAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter!=null) {
            // Every view in the adapter is stopped while the fragment is paused; playback restarts
            // through the new adapter in onResume.
            adapter.StopAll();
        }
    }

    public void SetMyView(int MyViewNo){

        SelectedPosition = MyViewNo;
    }


}
