/*
 * A grid-layout control that inflates the cam_ctrl layout into itself and fills the GridView found
 * there with a fixed set of thumbnail images. Both constructors inflate first and then call load.
 * load looks up the grid, attaches an ImageAdapter and installs a click handler that shows the
 * tapped position in a short toast. The adapter reports as many cells as its drawable array holds,
 * and getView builds or reuses an ImageView per cell and sets that cell's drawable on it. Only the
 * attribute-set constructor also keeps the screen on.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

public class CamGallery extends GridLayout {

    /**
     * Inflates the same layout as the XML constructor, so load finds the grid.
     */
    public CamGallery(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cam_ctrl, this, true);
        load(context);
    }

    public CamGallery(Context con, AttributeSet attrs) {
        super(con, attrs);

        LayoutInflater li = LayoutInflater.from(con);
        li.inflate(R.layout.cam_ctrl, this, true);
        // While this view is shown in a window, the screen is kept from turning off; the
        // context-only constructor does not do this.
        setKeepScreenOn(true);

        load(con);
    }

    /**
     * Must run after cam_ctrl has been inflated into this layout, because otherwise findViewById
     * returns null and setAdapter throws a NullPointerException. Calling it again installs a fresh
     * adapter and listener in place of the previous ones.
     */
    public void load(Context con)
    {
        GridView gridview = (GridView) findViewById(R.id.galerycam);
        gridview.setAdapter(new ImageAdapter(con));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Positions are zero-based, so tapping the third cell shows "2"; concatenating
                // with the empty string turns the int into text.
                Toast.makeText(getContext(), "" + position, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inner, not static, class, so each instance holds a reference to its CamGallery; the context
     * it is given is used only to build new ImageViews.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * The grid shows exactly as many cells as mThumbIds has entries, so adding or removing an
         * entry changes the cell count with no other edit.
         */
        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * No data object or stable id is exposed per item, so cells are told apart only by their
         * position, as the click handler does.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // AbsListView.LayoutParams takes raw pixels, so each cell is 85 by 85 pixels; with
                // 8 pixels of padding on every side, 85 - 16 leaves a 69 by 69 area for the
                // cropped image.
                imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                // The cast holds because this adapter only ever creates ImageViews for the grid it
                // serves.
                imageView = (ImageView) convertView;
            }

            // Set on both branches because a recycled view still shows the drawable of the
            // position it last displayed; the grid only asks for positions below getCount, so the
            // index stays in range.
            imageView.setImageResource(mThumbIds[position]);
            return imageView;
        }

        // references to our images
        private Integer[] mThumbIds = {
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos,
        };
    }
}
