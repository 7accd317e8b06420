/*
 * A two-button confirmation dialog on the dialog_ensure layout. The constructor looks up the
 * message and button views, then registers this object as the click handler for both buttons, and
 * onClick forwards each press to an OnEnsureClickListener chosen by view id.
 */
package com.pelvitec.app.widget.dialog;

import android.content.Context;
import android.view.View;

import com.pelvitec.app.R;
import com.pelvitec.i.widget.SITextView;

public class EnsureDialog extends BaseDialog implements View.OnClickListener {

    private OnEnsureClickListener listener;

    private SITextView contentText;
    private SITextView leftButton;
    private SITextView rightButton;

    public EnsureDialog(Context context) {
        super(context, R.layout.dialog_ensure);
        // findViews must run first, because setClickListeners uses the views it fills in.
        findViews();
        setClickListeners();
    }

    private void findViews()
    {
        contentText = (SITextView) dialog.findViewById(R.id.de_content);
        leftButton = (SITextView) dialog.findViewById(R.id.de_button1);
        rightButton = (SITextView) dialog.findViewById(R.id.de_button2);
    }

    public void setClickListeners()
    {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnEnsureClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * pos picks the target: 100 is the message, 101 the left button and 102 the right button; any
     * other value is ignored.
     */
    public void setTextAt(int pos, String string)
    {
        switch (pos) {
        case 100:
            contentText.setText(string);
            break;
        case 101:
            leftButton.setText(string);
            break;
        case 102:
            rightButton.setText(string);
            break;
         default:
             break;
        }
    }

    public interface OnEnsureClickListener {
        abstract void onLeftClick(View button);
        abstract void onRightClick(View button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.de_button1) {
            if (listener != null)
                listener.onLeftClick(v);
        } else if (v.getId() == R.id.de_button2) {
            if (listener != null)
                listener.onRightClick(v);
        }
    }
}
