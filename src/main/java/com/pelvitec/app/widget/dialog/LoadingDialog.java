/*
 * An opaque dialog on the loading_dialog layout that outside touches do not cancel.
 */
package com.pelvitec.app.widget.dialog;

import android.content.Context;

import com.pelvitec.app.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context)
    {
        super(context, R.layout.loading_dialog, false, true);
    }
}
