/*
 * Same page model as the zoomable pager adapter, but each URL gets a plain ImageView with an
 * ordinary click listener. There are no setters, so pages always use CENTER_CROP and the default
 * background color resource. instantiateItem adds the view, starts an ImageLoader load and returns
 * the view as the page key, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.pelvitec.i.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.R;
import com.pelvitec.app.listener.ItemClickListener;

import java.util.List;

public class ImageViewPagerAdapter2 extends PagerAdapter {
    private Context context;
    private List<String> listData;
    private ItemClickListener listener;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private int backgroundColor = R.color.text_color_gray_d9d9d9;
    
    public ImageViewPagerAdapter2(Context context, List<String> listData) {
        this.context = context;
        this.listData = listData;
    }
    
    @Override
    public int getCount() {
        return (listData == null ? 0 : listData.size());
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // The default keeps built pages in place on notifyDataSetChanged, so new URLs appear only
        // on rebuilt pages.
        return super.getItemPosition(object);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(container.getContext());
        iv.setScaleType(scaleType);
        // backgroundColor is a resource id, resolved here to an actual color.
        iv.setBackgroundColor(context.getResources().getColor(backgroundColor));
        // The click listener stores the page index and reads the adapter's listener at click time,
        // so setItemClickListener also affects pages already shown.
        iv.setOnClickListener(new PageClickListener(position));
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(listData.get(position), iv);
        return iv;
    }
    
    /**
     * 设置事件监听
     *
     * @param itemListener
     */
    public void setItemClickListener(ItemClickListener itemListener) {
        // Both branches end with listener equal to itemListener; null stops clicks from being
        // reported.
        if (listener == null) {
            listener = itemListener;
        } else {
            if (listener != itemListener) {
                listener = itemListener;
            }
        }
    }
    
    public class PageClickListener implements View.OnClickListener {
        
        private int position = -1;
        
        public PageClickListener(int pos) {
            this.position = pos;
        }
        
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reports the clicked view together with the index captured when the page was
                // built.
                listener.onItemClick(view, position);
            }
        }
    }
    
}
