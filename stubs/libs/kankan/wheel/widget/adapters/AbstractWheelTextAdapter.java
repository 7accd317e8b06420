// Stand-in for the android-wheel library, which no registry serves: text adapter that fills an item layout's text view.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private int textSize;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Id of the text view inside the item layout; 0 means the item layout is the text view. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Item count. */
    public abstract int getItemsCount();

    /** Text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        textView.setText(getItemText(index));
        // An unset size keeps the layout's own, while the real adapter always applies a default
        // size.
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        return view;
    }
}
