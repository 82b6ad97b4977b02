/*
 * Hosts a two-page pager for device logs, with the log list on page 0 and the filter on page 1.
 * The device, request, filter, category and level flags, and time range are static fields, so
 * their values outlast any single instance. SetMyView has to run before the view is created,
 * because onCreateView passes SelectedDevice to the pager adapter. Each time the view is created,
 * the time window is reset to the last 24 hours and MainActivity.LogList is replaced with an empty
 * list.
 */
package aat.pl.nms;

import aat.pl.nms.Commands.LogRequest;
import aat.pl.nms.Commands.Logs.LogFilter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

public class LogScreenSlidesFragment extends Fragment {
   /**
    * Static, so setting it through any instance affects the next pager that is created.
    */
   static int SelectedDevice;
    static LogRequest req;
    static LogFilter logFilter;
    static Boolean LogCatApp = false;
    static Boolean LogCatDev = true;
    static Boolean LogCatBoth = false;

    static boolean LogHi = true;
    static boolean LogMe= true;
    static boolean LogLo= true;

    /**
     * Locale-formatted text of the time window, overwritten on each view creation.
     */
    static String TimeFrom = "";
    static String TimeTo = "";

    private static final int NUM_PAGES = 2;

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    public LogScreenSlidesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.log_screen_slides, container, false);

        Calendar calendar = Calendar.getInstance();
        // Moves the start back one day, so TimeFrom is 24 hours before TimeTo.
        calendar.add(Calendar.DATE, -1);
        TimeFrom = calendar.getTime().toLocaleString();
        TimeTo = Calendar.getInstance().getTime().toLocaleString();

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager nests the page fragments inside this fragment.
        mPagerAdapter = new MyPagerAdapter(this.getChildFragmentManager(), SelectedDevice);
        mPager.setAdapter(mPagerAdapter);

        // Drops entries from any earlier log view.
        MainActivity.LogList = new ArrayList<>();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void SetMyView(int devNo)
    {
        SelectedDevice = devNo;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        private int Dev;

        public MyPagerAdapter(FragmentManager fm, int dev) {
            super(fm);
            Dev = dev;
        }

        @Override
        public Fragment getItem(int position) {
             // Creates a new page fragment for position 0 or 1; null is returned only for other
             // positions, which getCount never allows.
             if (position == 0) {
                return (LogTabViewLogsFragment.newInstance());
            } else if (position == 1) {
                return (LogTabDevFilter.newInstance());
            }

            return null;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
