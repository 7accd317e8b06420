/*
 * A list dialog of strings with a confirm view, which outside touches cancel. The constructor
 * finds the list and confirm views and wires internal listeners that forward to callbacks set
 * later. It then binds a CommonAdapter over the items list. Callers add strings with addItem and
 * then call refresh, because adding alone does not redraw the list.
 */
package com.pelvitec.app.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvitec.app.R;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.widget.SITextView;

import java.util.ArrayList;
import java.util.List;

public class SubSelectDialog extends BaseDialog {
    private SITextView ensureView;
    private ListView listView;

    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener ensureClickListener;

    private List<String> items = new ArrayList<String>();
    /**
     * Built over the same items list object, so entries appended by addItem show up once
     * notifyDataSetChanged runs.
     */
    private CommonAdapter<String> adapter;

    public SubSelectDialog(Context context) {
        super(context, R.layout.dialog_sub_selected, true);
        findViews();
        setListeners();
        // setupAdapter comes last because it needs the listView filled in by findViews.
        setupAdapter();
    }

    private void findViews() {
        listView = (ListView) dialog.findViewById(R.id.dss_listView);
        ensureView = (SITextView) dialog.findViewById(R.id.dss_ensure);
    }

    private void setListeners() {
        // The forwarding wrapper lets setItemClickListener be called at any time after
        // construction, and clicks are ignored while no callback is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // Same forwarding as the list: taps on the confirm view do nothing until
        // setEnsureClickListener supplies a callback.
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureClickListener != null) {
                    ensureClickListener.onClick(v);
                }
            }
        });

    }

    private void setupAdapter() {
        adapter = new CommonAdapter<String>(dialog.getContext(),
                R.layout.item_dialog_sub_select, items) {
            @Override
            public void convert(int position, ViewHolder helper, String data) {
                // The row layout's root view is cast directly, so item_dialog_sub_select must have
                // an SITextView as its root.
                SITextView textView = (SITextView) helper.getRootView();
                textView.setText(data);
            }
        };
        listView.setAdapter(adapter);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setEnsureClickListener(View.OnClickListener listener) {
        this.ensureClickListener = listener;
    }

    public void addItem(String item) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        items.add(item);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
