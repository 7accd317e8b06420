/*
 * Wraps an Android Dialog built from an inflated layout resource. Each constructor inflates the
 * layout with no parent and hands it to setupDialog. setupDialog picks an opaque or transparent
 * untitled style, fills the window with the content and installs a key listener that sends the
 * back key to an optional OnBackKeyListener. Subclasses reach their views through the protected
 * dialog field once the super constructor returns. show and dismiss check the dialog's current
 * state first, so repeated calls neither show it twice nor dismiss a hidden dialog.
 */
package com.pelvitec.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvitec.app.R;

public class BaseDialog {
    protected Dialog dialog;
    private OnBackKeyListener keyListener;

    /**
     * Defaults to a dialog that outside touches cancel, using the opaque style.
     */
    public BaseDialog(Context context, int contentId)
    {
        View dialogContent = LayoutInflater.from(context).inflate(contentId, null);
        setupDialog(context, dialogContent, true, true);
    }

    public BaseDialog(Context context, int contentId, boolean cancelable)
    {
        View dialogContent = LayoutInflater.from(context).inflate(contentId, null);
        setupDialog(context, dialogContent, cancelable, true);
    }

    public BaseDialog(Context context, int contentId, boolean cancelable, boolean opaque)
    {
        View dialogContent = LayoutInflater.from(context).inflate(contentId, null);
        setupDialog(context, dialogContent, cancelable, opaque);
    }

    /**
     * The cancelable flag only controls cancelling on an outside touch; opaque picks between the
     * two dialog styles.
     */
    protected void setupDialog(Context context, View contentView, boolean cancelable, boolean opaque)
    {
        if (opaque)
        {
            dialog = new Dialog(context, R.style.NoTitleDialog);
        } else
        {
            dialog = new Dialog(context, R.style.NoTitleDialogAndTransparent);
        }
        // The content is stretched to MATCH_PARENT in both directions, so the layout itself
        // decides how much of the window looks filled.
        dialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the key code is tested, so a set listener gets both the press and the
                // release of the back key; returning true stops the dialog's own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && BaseDialog.this.keyListener != null)
                {
                    BaseDialog.this.keyListener.onBackPressed(dialog, keyCode, event);
                    return true;
                }
                return false;
            }
        });
    }

    public void show() {
        if (dialog != null && !dialog.isShowing() && dialog.getContext() != null) {
            // A dialog is not shown for an Activity that is finishing, because its window is going
            // away.
            if (dialog.getContext() instanceof Activity) {
                if (!((Activity) dialog.getContext()).isFinishing()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        }
    }

    public void dismiss()
    {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setCanceledOnOutside(boolean cancleable)
    {
        dialog.setCanceledOnTouchOutside(cancleable);
    }

    /**
     * This replaces the back-key listener installed by setupDialog, so any OnBackKeyListener is no
     * longer called after it.
     */
    public void setKeyListener(DialogInterface.OnKeyListener keyListener)
    {
        dialog.setOnKeyListener(keyListener);
    }


    public boolean isShowing() {
        // With no dialog built, this reports false rather than throwing.
        return dialog != null ? dialog.isShowing() : false;
    }

    public interface OnBackKeyListener {
        // Handle the key event.
        void onBackPressed(DialogInterface dialog, int keyCode, KeyEvent event);
    }
}
