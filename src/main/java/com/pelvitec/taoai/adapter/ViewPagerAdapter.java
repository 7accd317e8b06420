/*
 * Feeds a ViewPager with rounded brand images that appear to loop without end. getCount reports
 * Integer.MAX_VALUE, and instantiateItem wraps each pager position onto the brand list, so page n
 * shows item n mod size. Each page is a new RoundedImageView loaded through Universal Image Loader
 * and sized from the screen width. A tap reports the wrapped item index to the listener given to
 * setListener.
 */
package com.pelvitec.taoai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.widget.round.RoundedImageView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.version22.ItemBrand;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    public interface ItemClickListener {
        public void onItemClick(View view, int param);
    }

    /**
     * Holds the wrapped item index captured when the page was built, not the raw pager position.
     */
    public class PositionClickListener implements View.OnClickListener {
        private int position;
        
        public PositionClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View view) {
            if(ViewPagerAdapter.this.listener != null) {
                ViewPagerAdapter.this.listener.onItemClick(view, this.position);
            }
        }
    }
    
    private int itemWidth = 0;
    private int itemHeight = 0;
    private Context context;
    private List<ItemBrand> items;
    private ItemClickListener listener;
    
    public ViewPagerAdapter(Context context, List<ItemBrand> datas) {
        this.context = context;
        this.items = datas;
        // Width is 0.53333336 of the screen width and height is 0.475 of that; a 1080 px screen
        // gives 576 x 273, since 273.6 is truncated by the int cast.
        this.itemWidth = (int) (AppConfig.getInstance().getScreenParams().getWidth() * 0.53333336f);
        this.itemHeight = (int) (this.itemWidth * 0.475f);
    }
    
    @Override
    public int getCount() {
        // The count is effectively endless, so items must not be empty: instantiateItem would then
        // take a remainder by zero and throw ArithmeticException.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 items, position 7 maps to 1. Java's % keeps the sign of the left side, so a
        // negative position like -1 gives -1 and the next step turns it into 2.
        position = position % items.size();
        if (position < 0) {
            position = position + items.size();
        }

        RoundedImageView iv = new RoundedImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setCornerRadiusDimen(R.dimen.frame_margin_normal);
        // These params take effect only when the view is added to the container below.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        ImageLoader.getInstance().displayImage(items.get(position).getBrandImage(), iv);

        ((ViewPager) container).addView(iv, lp);
        // The listener receives the wrapped index, so it can index items directly.
        iv.setOnClickListener(new PositionClickListener(position));
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
    
    /**
     * Passing null makes taps do nothing, because onClick checks for a listener first.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
