/*
 * Builds one ViewDiv page per element of viewList, only when getItem first asks for that position,
 * and caches it in a position-keyed SparseArray so the same page object comes back after
 * destroyItem. instantiateItem stores the container's context before building, attaches the page
 * and applies the adapter-wide stopped flag, and StopAll and Resume flip that flag on all cached
 * pages. In titled mode setPrimaryItem publishes the single camera of the current page as the
 * fullscreen instance.
 */
package aat.pl.nms.Controls;

import Enums.ScreenDivision;

import aat.pl.nms.MainActivity;
import aat.pl.nms.ViewObjectElement;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One ViewDiv page per view element, its cells showing the element's streams. Built with a title,
 * the single camera of the current page becomes CameraView.InstanceFullscreen.
 */
public class VideoPagerAdapter extends PagerAdapter {

    List<ViewObjectElement> viewList;
    String title;
    /**
     * Pages stay here after destroyItem, so a page shown again keeps its cameras and is only
     * re-stopped or resumed.
     */
    SparseArray<ViewDiv> pages = new SparseArray<ViewDiv>();
    /**
     * Null until the first instantiateItem; until then getItem falls back to
     * MainActivity.Instance, then AppContext.
     */
    Context context;
    /**
     * Applied to each page as it is attached, so a page built or re-attached after StopAll also
     * starts stopped.
     */
    boolean stopped = false;

    public VideoPagerAdapter(List<ViewObjectElement> viewList, String title) {
        this.viewList = viewList;
        this.title = title;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    /**
     * Page at position, built on first use; null outside the list or before any context exists.
     */
    public ViewDiv getItem(int position) {
        if (position < 0 || position >= viewList.size())
            return null;
        ViewDiv page = pages.get(position);
        if (page == null) {
            Context c = context;
            if (c == null)
                c = MainActivity.Instance != null ? MainActivity.Instance : MainActivity.AppContext;
            if (c == null)
                return null;
            page = CreatePage(c, viewList.get(position));
            pages.put(position, page);
        }
        return page;
    }

    ViewDiv CreatePage(Context c, ViewObjectElement element) {
        ViewDiv page = new ViewDiv(c);
        // div3x3 gives a 3x3 page of 9 cells and div2x2 a 2x2 page of 4; any other division gives
        // a single cell.
        int size = element.division == ScreenDivision.div3x3 ? 3 : (element.division == ScreenDivision.div2x2 ? 2 : 1);
        page.SetDivision(size, size);
        // Bounded by both counts: 6 streams on a 2x2 page fill 4 cells, while 2 streams on a 3x3
        // page leave cells 2 to 8 without a camera.
        for (int i = 0; i < page.getCount() && i < element.stream.size(); i++) {
            page.GetCameraView(i).setCamera(element.stream.get(i));
        }
        // A non-empty adapter title overrides every element's own name.
        page.setTitle(title == null || title.isEmpty() ? element.ViewName : title);
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stored before getItem so that a page built now uses the container's context rather than
        // the MainActivity fallback.
        context = container.getContext();
        ViewDiv page = getItem(position);
        // A cached page may still have a parent, and Android refuses to add a view that already
        // has one.
        if (page.getParent() != null)
            ((ViewGroup) page.getParent()).removeView(page);
        container.addView(page);
        page.SetStopped(stopped);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is stopped but stays cached in pages, so instantiateItem can reuse it.
        container.removeView((View) object);
        ((ViewDiv) object).SetStopped(true);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Titled mode only, and never while stopped; a page with more than one cell publishes
        // nothing.
        if (title != null && !title.isEmpty() && !stopped && object instanceof ViewDiv) {
            ViewDiv page = (ViewDiv) object;
            if (page.getCount() == 1)
                CameraView.SetInstanceFullscreen(page.GetCameraView(0));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Stops every camera of the pages built so far. */
    public void StopAll() {
        // The flag is set first so pages attached later also pick it up in instantiateItem.
        stopped = true;
        for (int i = 0; i < pages.size(); i++)
            pages.valueAt(i).SetStopped(true);
    }

    public void Resume() {
        stopped = false;
        for (int i = 0; i < pages.size(); i++)
            pages.valueAt(i).SetStopped(false);
    }
}
