/*
 * Shows a list of camera streams as swipeable full-screen pages, one page per stream, all carrying
 * one shared title. setCameraList stores the streams, the title and the starting page. If the view
 * already exists, it rebuilds the pager adapter at once; otherwise onCreateView and onResume build
 * the adapter from the stored values. The page listener keeps currentPage in step with the pager,
 * so getCurrentView and getCurrentPageIndex report the visible page. onPause and onDestroy stop
 * all playback through the adapter.
 */
package aat.pl.nms;

import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Controls.VideoPagerAdapter;
import aat.pl.nms.Controls.VideoViewPager;
import aat.pl.nms.Controls.ViewDiv;
import aat.pl.nms.Device.NmsStream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FullscreenFragment extends Fragment {
    /**
     * Holds the last fragment whose view was created; nothing here clears it.
     */
    public static FullscreenFragment Instance;
    VideoViewPager myPager;

    VideoPagerAdapter adapter;
    CameraView cameraView;
    View rootView;

    String title;

    /**
     * Starts empty, so building pages before setCameraList gives an empty pager instead of failing
     * on null.
     */
    private List<NmsStream> cameraList = new ArrayList<>();

    /**
     * Written by setCameraList and by the page listener, and applied after every adapter rebuild.
     */
    int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        rootView = inflater.inflate(R.layout.fragment_fullscreen, container, false);

        adapter = new VideoPagerAdapter(getViewCameraList(cameraList), title);

        myPager = (VideoViewPager) rootView.findViewById(R.id.pager_fullscreen);
        myPager.setAdapter(adapter);

        myPager.setCurrentItem(currentPage);

        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Tracks the shown page so the rebuild in onResume returns to the page the user
                // last saw.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        Instance = this;
        return rootView;
    }



    @Override
    public void onResume() {
        // Builds a fresh adapter on each resume because onPause called StopAll on the previous
        // one; the pager is found through the activity.
        adapter = new VideoPagerAdapter(getViewCameraList(cameraList), title);

        myPager = (VideoViewPager)  getActivity().findViewById(R.id.pager_fullscreen);
        myPager.setAdapter(adapter);

        myPager.setCurrentItem(currentPage);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is still null if the view was never created.
        if (adapter != null)
            adapter.StopAll();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null)
            adapter.StopAll();
    }

    public void setCameraList(String title, List<NmsStream> cameraStreams)
    {
        setCameraList(title, cameraStreams, 0);
    }

    public void setCameraList(String title, List<NmsStream> cameraStreams, int defCamera)
    {
        // A null list is ignored and the previous list, title and page stay as they were.
        if (cameraStreams == null)
            return;

        this.title = title;
        cameraList = cameraStreams;
        currentPage = defCamera;

        // Before the view exists, only the values are stored, and onCreateView uses them later.
        if (rootView != null) {
            adapter = new VideoPagerAdapter(getViewCameraList(cameraStreams), title);

            myPager = (VideoViewPager)  rootView.findViewById(R.id.pager_fullscreen);
            myPager.setAdapter(adapter);

            myPager.setCurrentItem(currentPage);
        }
    }

    public ViewDiv getCurrentView()
    {
        // Returns null until some adapter has been built.
        if (adapter != null)
            return adapter.getItem(currentPage);
        else
            return null;
    }

    /**
     * Wraps each stream in a ViewObjectElement that holds the current title, so page i shows
     * camList entry i; an empty list gives no pages.
     */
    List<ViewObjectElement> getViewCameraList(List<NmsStream> camList)
    {
        List<ViewObjectElement> l = new ArrayList<ViewObjectElement>();

        for (int i = 0; i< camList.size(); i++)
        {
            ViewObjectElement o = new ViewObjectElement();
            o.ViewName = title;

            // Relies on the element's stream list already having a slot 0, which set replaces.
            o.stream.set(0, camList.get(i));
            l.add(o);
        }

        return l;
    }

    /**
     * Returns the stored list itself, the same reference passed to setCameraList.
     */
    public List<NmsStream> getCameraList()
    {
        return cameraList;
    }

    public int getCurrentPageIndex()
    {
        return  currentPage;
    }
}
