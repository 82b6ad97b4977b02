package aat.pl.nms.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the fullscreen cameras; while the fullscreen camera is zoomed a drag pans it instead of
 * turning the page.
 */
public class VideoViewPager extends ViewPager {

    public VideoViewPager(Context context) {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    boolean IsZoomed() {
        CameraView cv = CameraView.InstanceFullscreen;
        return cv != null && cv.isZoomMode();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (IsZoomed())
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (IsZoomed())
            return false;
        return super.onTouchEvent(ev);
    }
}
