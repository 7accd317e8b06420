/*
 * Wraps a focusable, outside-touchable PopupWindow around a content view that is either inflated
 * from a layout id or passed in. Every show variant can first dim the host window to alpha 0.7
 * when dimBackground is set. The internal dismiss listener restores alpha 1.0 and then calls any
 * listener the caller registered. The no-argument constructor creates no window, and all show,
 * dismiss and animation calls then do nothing.
 */
package com.pelvitec.app.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvitec.app.util.DensityUtil;

public class BasePopup {
    protected PopupWindow popupWindow;

    private PopupWindow.OnDismissListener dismissListener;

    protected boolean dimBackground = false;

    /**
     * When dimBackground is true this must be an Activity, because the dimming code casts it to
     * one.
     */
    protected Context context;

    protected View contentView;

    public BasePopup() {

    }

    public BasePopup(Context context, int layoutId, int width, int height) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(layoutId, null);

        createPopupWindow(width, height);
    }

    public BasePopup(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;

        createPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public BasePopup(Context context, View contentView, int width, int height) {
        this.context = context;
        this.contentView = contentView;

        createPopupWindow(width, height);
    }

    private void createPopupWindow(int width, int height) {
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT. If either size is -1, both given sizes are
        // dropped in favour of full width and content height, so (400, -1) becomes MATCH_PARENT by
        // WRAP_CONTENT.
        if (width != -1 && height != -1) {
            popupWindow = new PopupWindow(contentView, width, height, true);
        } else {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A translucent black colour is drawn behind the content view.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal, including outside touches, so the alpha is restored however
            // the popup closes.
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    DensityUtil.setBackgroundAlpha((Activity) context, 1.0f);
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    public void setOnDismissListener(
            PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setAnimStyle(int animStyle) {
        if (popupWindow != null) {
            popupWindow.setAnimationStyle(animStyle);
        }
    }

    public void showAlignedRight(View anchor) {
        if (popupWindow != null) {
            if (dimBackground) {
                DensityUtil.setBackgroundAlpha((Activity) context, 0.7f);
            }

            // The offset lines up the right edges: an anchor 300 wide and a popup 200 wide give an
            // x offset of 100.
            int xPos = anchor.getWidth() - popupWindow.getWidth();

            popupWindow.showAsDropDown(anchor, xPos, 0);
        }
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (popupWindow != null) {
            if (dimBackground) {
                DensityUtil.setBackgroundAlpha((Activity) context, 0.7f);
            }

            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow != null) {
            if (dimBackground) {
                DensityUtil.setBackgroundAlpha((Activity) context, 0.7f);
            }

            popupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void show() {
        if (popupWindow != null) {
            if (dimBackground) {
                DensityUtil.setBackgroundAlpha((Activity) context, 0.7f);
            }

            // Uses the popup's own content view as the drop-down anchor.
            popupWindow.showAsDropDown(contentView);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }
}
