/*
 * Feeds a ViewPager with one zoomable PhotoView per image URL. instantiateItem builds each page
 * from the current scale type, zoom flag and background color resource, adds it to the container
 * and starts an ImageLoader load. The returned view is also the page key: isViewFromObject matches
 * it by identity and destroyItem removes it. Setter changes reach only pages built afterwards, but
 * taps look up the adapter's listener when they happen, so a new listener also applies to existing
 * pages.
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

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> listData;
    private ItemClickListener listener;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private boolean zoomable = true;
    /**
     * Holds a color resource id, not a color value, because instantiateItem resolves it through
     * getResources; setBackgroundColor must also be given an id.
     */
    private int backgroundColor = R.color.text_color_gray_d9d9d9;
    
    public ImageViewPagerAdapter(Context context, List<String> listData) {
        this.context = context;
        this.listData = listData;
    }
    
    public void setScaleType(ImageView.ScaleType type) {
        this.scaleType = type;
    }
    
    public void setZoomable(boolean isZoomable) {
        this.zoomable = isZoomable;
    }
    
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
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
        // The default keeps built pages where they are on notifyDataSetChanged, so a changed URL
        // shows only once its page is rebuilt.
        return super.getItemPosition(object);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setScaleType(scaleType);
        photoView.setZoomable(zoomable);
        photoView.setBackgroundColor(context.getResources().getColor(backgroundColor));
        photoView.setOnPhotoTapListener(new OnPhotoTapListener(position));
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The load runs asynchronously, so the page shows only its background color until the
        // image arrives.
        ImageLoader.getInstance().displayImage(listData.get(position), photoView);
        return photoView;
    }
    
    /**
     * 设置事件监听
     *
     * @param itemListener
     */
    public void setItemClickListener(ItemClickListener itemListener) {
        // Both branches end with listener equal to itemListener; passing null turns tap handling
        // off.
        if (listener == null) {
            listener = itemListener;
        } else {
            if (listener != itemListener) {
                listener = itemListener;
            }
        }
    }
    
    public class OnPhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        
        /**
         * Set when the page is instantiated; taps report this index even if the list changes
         * later.
         */
        private int position = -1;
        
        public OnPhotoTapListener(int pos) {
            this.position = pos;
        }
        
        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (listener != null) {
                // Passes the tapped view and the page index; the tap coordinates are not
                // forwarded.
                listener.onItemClick(view, position);
            }
        }
    }
}
