/*
 * A one-button message dialog built from the popup_message layout. ShowMessage inflates that
 * layout and creates the dialog with the inflated view's context. It then drops the title bar and
 * shows the dialog with the given title and text. The overridden setContentView caches the title,
 * icon and message views and makes the OK button dismiss the dialog, so every setter works only
 * after setContentView has run.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class DialogMessage extends Dialog {
    private final Context mContext;
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mMessage;

    public static void ShowMessage(FragmentActivity activity, String title, String message) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_message,(ViewGroup) activity.findViewById(R.id.popup_message));
        DialogMessage dialog = new DialogMessage(layout.getContext());
        // The platform requires window features to be requested before content is added, so this
        // call has to precede setContentView or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setMessageTitle(title).setMessage(message).show();
    }

    public DialogMessage(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Looks the child views up in the view just set, so the layout passed in must contain
     * textViewTitle, icon, textViewContent and btn_ok; without btn_ok the cast result is null and
     * setting the listener throws.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mTitle = (TextView) findViewById(R.id.textViewTitle);
        mIcon = (ImageView) findViewById(R.id.icon);
        mMessage = (TextView) findViewById(R.id.textViewContent);
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMessage.this.dismiss();
            }
        });
    }

    /**
     * Each setter returns this so calls chain, as in
     * setMessageTitle(title).setMessage(message).show().
     */
    public DialogMessage setMessageTitle(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public DialogMessage setMessageTitle(CharSequence text) {
        mTitle.setText(text);
        return this;
    }

    public DialogMessage setMessage(int resId) {
        mMessage.setText(resId);
        return this;
    }

    public DialogMessage setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    public DialogMessage setIcon(int resId) {
        mIcon.setImageResource(resId);
        return this;
    }

    public DialogMessage setIcon(Drawable draw) {
        mIcon.setImageDrawable(draw);
        return this;
    }
}
