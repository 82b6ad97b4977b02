/*
 * Inflates R.layout.fragment_live as its whole view and declares a touch handler that does
 * nothing.
 */
package aat.pl.nms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

public class OtherFragment extends Fragment implements View.OnTouchListener {

    TabHost tabs;
    float lastX = 0;
    int currentTab = 0;
    boolean dir = false;
    boolean tabChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_live, container, false);

        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Returning false leaves every touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
