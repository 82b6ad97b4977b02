/*
 * A linear-layout control: the XML constructor inflates div_ctrl into it and keeps the screen on,
 * the context-only one skips both, and each then calls load, whose body has no statements.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class CamScroller extends LinearLayout {

    public CamScroller(Context context) {
        super(context);
        this.load(context);
    }

    public CamScroller(Context con, AttributeSet attrs) {
        super(con, attrs);

        LayoutInflater li = LayoutInflater.from(con);
        li.inflate(R.layout.div_ctrl, this, true);
        setKeepScreenOn(true);

        this.load(con);
    }

    public void load(Context con) {

    }
}
