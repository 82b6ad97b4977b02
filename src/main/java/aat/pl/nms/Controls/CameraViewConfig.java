/*
 * A relative-layout tile that shows either a bitmap with its caption, or a plus placeholder when
 * it has neither. Both constructors inflate camera_view_config and cache its image and text views.
 * setImage and setText store their value and then call UpdateVisibility, which decides what to
 * show from the stored bitmap and the current caption.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CameraViewConfig extends RelativeLayout {

    Bitmap image;
    ImageView imageView;
    TextView textView;

    public CameraViewConfig(Context context) {
        super(context);
        this.loadViews(context);
    }

    public CameraViewConfig(Context con, AttributeSet attrs) {
        super(con, attrs);
        this.loadViews(con);
    }

    /**
     * Must run before setImage or setText, which use the two views found here.
     */
    private void loadViews(Context con) {
        LayoutInflater li = LayoutInflater.from(con);
        li.inflate(R.layout.camera_view_config, this, true);
        this.imageView = findViewById(R.id.imageView1);
        this.textView = findViewById(R.id.textView1);
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        this.UpdateVisibility();
    }

    /**
     * With a bitmap, the bitmap is center-cropped and the caption stays visible. Without one, the
     * placeholder appears only when the caption is empty, and the caption is then hidden; with a
     * caption and no bitmap, the image is cleared and only the text shows.
     */
    void UpdateVisibility() {
        if (this.image != null) {
            this.imageView.setImageBitmap(this.image);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.textView.setVisibility(View.VISIBLE);
        } else {
            // The placeholder is only shown, not kept in image, so a caption set later shows alone.
            Bitmap placeholder = null;
            if (this.getText() == null || this.getText().isEmpty())
                placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.plus);
            this.imageView.setImageBitmap(placeholder);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER);
            if (placeholder != null)
                this.textView.setVisibility(View.INVISIBLE);
            else
                this.textView.setVisibility(View.VISIBLE);

        }
    }

    public void setText(String Text) {
        this.textView.setText(Text);
        this.UpdateVisibility();
    }

    public String getText() {
        return this.textView.getText().toString();
    }
}
