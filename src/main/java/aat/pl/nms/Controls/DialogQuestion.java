/*
 * A yes/no dialog built from the popup_question layout that reports the chosen answer through a
 * QuestionResponse listener. ShowQuestion inflates the layout, makes the dialog ignore touches
 * outside it, drops the title bar and sets the title and text. It then shows the dialog and
 * returns it so the caller can attach a listener. The overridden setContentView caches the views
 * and wires the yes and no buttons. Each button calls the matching listener method, if one is set,
 * and then dismisses the dialog.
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

public class DialogQuestion extends Dialog {

    /**
     * Receives the answer: the yes button triggers OnPositiveResponse, the no button
     * OnNegativeResponse, each once per press.
     */
    public interface QuestionResponse {
        public void OnPositiveResponse();

        public void OnNegativeResponse();
    }

    public static DialogQuestion ShowQuestion(FragmentActivity activity, String title, String message) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_question, (ViewGroup) activity.findViewById(R.id.popup_question));
        DialogQuestion dialog = new DialogQuestion(layout.getContext());
        // Touching outside no longer closes the dialog, but it stays cancelable with the back key,
        // and that path calls neither response method.
        dialog.setCanceledOnTouchOutside(false);
        // Has to come before setContentView, since the platform rejects feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setMessageTitle(title).setMessage(message).show();
        // The listener may be attached after show, because it is read only when a button is
        // pressed.
        return dialog;
    }

    private final Context mContext;
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mMessage;
    private QuestionResponse onQuestionResponse;

    public DialogQuestion(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mTitle = (TextView) findViewById(R.id.textViewTitle);
        mIcon = (ImageView) findViewById(R.id.icon);
        mMessage = (TextView) findViewById(R.id.textViewContent);
        ((Button) findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the dialog is still showing while it
                // executes; with no listener set, the press just closes the dialog.
                if (getOnQuestionResponse() != null)
                    getOnQuestionResponse().OnPositiveResponse();
                DialogQuestion.this.dismiss();
            }
        });
        ((Button) findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnQuestionResponse() != null)
                    getOnQuestionResponse().OnNegativeResponse();
                DialogQuestion.this.dismiss();
            }
        });
    }

    public DialogQuestion setMessageTitle(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public DialogQuestion setMessageTitle(CharSequence text) {
        mTitle.setText(text);
        return this;
    }

    public DialogQuestion setMessage(int resId) {
        mMessage.setText(resId);
        return this;
    }

    public DialogQuestion setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    public DialogQuestion setIcon(int resId) {
        mIcon.setImageResource(resId);
        return this;
    }

    public DialogQuestion setIcon(Drawable draw) {
        mIcon.setImageDrawable(draw);
        return this;
    }

    QuestionResponse getOnQuestionResponse() {
        return this.onQuestionResponse;
    }

    public void setOnQuestionResponse(QuestionResponse oqs) {
        this.onQuestionResponse = oqs;
    }
}
