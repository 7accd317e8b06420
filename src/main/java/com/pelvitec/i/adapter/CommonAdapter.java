/*
 * Binds a List to a ListView-style widget through BaseAdapter. getView inflates layoutId only when
 * no recycled row is offered, keeps a ViewHolder in that row's tag, and passes each position,
 * holder and item to the subclass's convert. The adapter holds the caller's list by reference, so
 * clear and addAll change that list directly, and the widget redraws only after the caller
 * notifies it.
 */
package com.pelvitec.i.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private Context context;
    protected List<T> datas;
    private int layoutId;
    private LayoutInflater inflater;
    
    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget never asks getView for one.
        return datas == null ? 0 : datas.size();
    }
    
    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder helper = null;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            helper = new ViewHolder(context, convertView);
            convertView.setTag(helper);
        } else {
            // A recycled row carries the holder stored in its tag when it was inflated above, so
            // the row's views are not looked up again.
            helper = (ViewHolder) convertView.getTag();
        }
        
        convert(position, helper, datas.get(position));
        
        return convertView;
    }
    
    public void clear() {
        // A null or empty list is left as it is.
        if (datas != null && datas.size() != 0) {
            datas.clear();
        }
    }
    
    public void setDatas(List<T> list) {
        // Replaces the reference without notifying; a null list makes getCount report zero.
        datas = list;
    }
    
    public void addAll(List<T> list) {
        // With a null list the new items are dropped, so setDatas must be called first.
        if (datas != null) {
            datas.addAll(list);
        }
    }
    
    public abstract void convert(int position, ViewHolder holder, T item);
}
