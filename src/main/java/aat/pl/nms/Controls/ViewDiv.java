/*
 * Shows a rows × cols grid of CameraView tiles, each of which keeps a back-reference to this grid.
 * Tiles are kept in cameraList in row-major order, so index = row*cols + col, and SetDivision
 * rebuilds the grid only when its size changes. GoToFullscreen first resets every row and cell
 * weight to 1. It then animates the selected tile's row and cell weights from 1 to 100 so that
 * tile takes nearly all the space. Other callers reach tiles through GetCameraView,
 * getCameraViewList and getStreamList, and can pause all of them with SetStopped.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

public class ViewDiv extends TableLayout {

    private String title;
     /**
      * Cleared in removeAllViews together with the child views, so it always matches the current
      * grid.
      */
     List<CameraView> cameraList = new ArrayList<CameraView>();
    int rows;
    int cols;

    public ViewDiv(Context context) {
        super(context);
        this.rows = this.cols = 1;
        initView(context);
    }

    public ViewDiv(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rows = this.cols = 1;
        initView(context);
    }


    public int getCount() {
        return cameraList.size();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        cameraList.clear();
    }

    /**
     * Each row and each cell gets weight 1 with width 0, so rows share the height equally and
     * cells share their row's width equally.
     */
    void initView(Context context) {
        setBackgroundColor(getResources().getColor(R.color.nms_gray_color));
        for (int i = 0; i < rows; i++) {
            TableRow row = new TableRow(context);
            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
            tableRowParams.gravity = Gravity.CENTER;
            tableRowParams.weight = 1F;
            row.setLayoutParams(tableRowParams);
            for (int j = 0; j < cols; j++) {
                final CameraView view = new CameraView(context);
                // Back-reference, presumably so a tile can call methods such as GoToFullscreen on
                // this grid.
                view.setDivisionView(this);
                final TableRow.LayoutParams params = new TableRow.LayoutParams();
                params.width = 0;
                params.height = TableRow.LayoutParams.MATCH_PARENT;
                params.weight = 1;

                view.setLayoutParams(params);

                row.addView(view);
                cameraList.add(view);


            }

            addView(row);
        }
    }


    /**
     * ResetWeight runs first so a previous fullscreen tile shrinks back. The row comes from the
     * row-major index, e.g. in a 3×3 grid index 5 is row 5/3 = 1. After 500 ms a weight of 100
     * against 1 for each of the two other rows gives the selected row 100/102 of the height. A
     * view not in cameraList only gets the weight reset.
     */
    public void GoToFullscreen(final CameraView selectedView)
    {
        ResetWeight();
        int index = cameraList.indexOf(selectedView);
        if (index >= 0) {
            int row = index / cols;

            // grow the row and the cell of the selected view together
            Animation rowAnimation;
            AnimationSet set = new AnimationSet(false);
            rowAnimation = new ExpandAnimation((ViewGroup) this.getChildAt(row), 1, 100);
            Animation cellAnimation = new ExpandAnimation(selectedView, 1, 100);
            set.addAnimation(rowAnimation);
            set.addAnimation(cellAnimation);
            rowAnimation.setDuration(500);
            cellAnimation.setDuration(500);
            set.setDuration(500);

            startAnimation(set);

        }

    }

    void BackFromFullscreen()
    {
    }

     /**
      * TableLayout and TableRow layout params both extend LinearLayout.LayoutParams, which makes
      * these casts valid for the rows and cells built by initView.
      */
     void ResetWeight()
    {
        for (int i = 0; i < rows; i++)
        {
            View rowView = getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowView.getLayoutParams();
            params.weight = 1;
            rowView.setLayoutParams(params);

            for (int j = 0; j < cols; j++) {
                View vv = ((ViewGroup) this.getChildAt(i)).getChildAt(j);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vv.getLayoutParams();
                params2.weight = 1;
                vv.setLayoutParams(params2);

            }
        }
        invalidate();
    }


    public void SetDivision(int myrows,int mycols)
    {

        if(rows!=myrows || cols!=mycols) {
            removeAllViews();
            this.rows=myrows;
            this.cols=mycols;
            initView(getContext());

        }
    }

    /**
     * Animates a view's layout weight linearly from startWeight to endWeight by setting it on
     * every frame.
     */
    private class ExpandAnimation extends Animation {
        private final ViewGroup mView;

        private final float mStartWeight;
        private final float mDeltaWeight;

        public ExpandAnimation(ViewGroup view, float startWeight, float endWeight) {
            mStartWeight = startWeight;
            mDeltaWeight = endWeight - startWeight;
            mView = view;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView.getLayoutParams();
            // E.g. from 1 to 100 at interpolatedTime 0.5 the weight is 1 + 99*0.5 = 50.5.
            lp.weight = (mStartWeight + (mDeltaWeight * interpolatedTime));
            mView.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the animation framework that the view's bounds change while it
            // runs, since only the weight changes and layout moves the view.
            return true;
        }
    }



   public CameraView GetCameraView( int index)
    {
        // Returns null instead of throwing for an index outside the grid.
        if(index>=0 && index<cameraList.size())
        {


            return cameraList.get(index);
        }
        else
        {
            return null;
        }

    }

    public void SetStopped(boolean value)
    {
        for (CameraView v:cameraList
                ) {
            v.setStopped(value);
        }
    }


    public List<NmsStream> getStreamList()
    {
        // Cells without a camera are skipped, so a position in this list need not match the cell
        // index.
        List<NmsStream> listWithStreams = new ArrayList<>();
        for (CameraView v:cameraList
                ) {
            if(v.getCamera()!=null)
            listWithStreams.add(v.getCamera());
        }
        return listWithStreams;
    }

    public List<CameraView> getCameraViewList()
    {
        // Returns the live list itself, so callers see the changes made by a rebuild.
        return cameraList;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String new_title)
    {
       title= new_title;
    }

}
