/*
 * Inflates the fragment_division1x1 layout without attaching it to the container and returns it,
 * keeping no state and wiring no views.
 */
package aat.pl.nms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Divisions extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_division1x1, container, false);

        return rootView;
    }
}
