/*
 * ImageButton that carries an extra integer, Identyfikator, which is -1 until set and readable
 * directly or through its getter.
 */
package aat.pl.nms.Controls;

import android.content.Context;
import android.widget.ImageButton;

public class ImageButtonWithId extends ImageButton {

    public int Identyfikator =-1;

    public ImageButtonWithId(Context context) {
        super(context);
    }

    public int getIdentyfikator() {
        return Identyfikator;
    }

    public void setIdentyfikator(int identyfikator) {
        Identyfikator = identyfikator;
    }
}
