/*
 * Wraps one inflated row view for CommonAdapter, giving typed lookups by id and a text setter. The
 * context argument is not kept.
 */
package com.pelvitec.i.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ViewHolder {
    private View itemView;
    
    public ViewHolder(Context context, final View view) {
        itemView = view;
    }
    
    public View getRootView() {
        return itemView;
    }
    
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked: requesting the wrong view type fails with ClassCastException at
        // the caller's assignment, not here.
        return (T) itemView.findViewById(id);
    }
    
    public void setText2(int id, String text) {
        View view = findView(id);
        
        // Button and EditText both extend TextView, so this branch already sets their text and the
        // later checks set the same text again; a missing id or a non-text view is ignored.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        
        if (view instanceof Button) {
            ((Button) view).setText(text);
        }
        
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        }
    }
}
