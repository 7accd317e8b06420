// Stand-in for the android-wheel library, which no registry serves: text adapter that fills an item layout's text view.
package kankan.wheel.widget.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class b {
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private int textSize;

    protected b(Context context, int itemResource, int itemTextResource) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** Text size in sp. */
    public void b(int textSize) {
        this.textSize = textSize;
    }

    /** Id of the text view inside the item layout; 0 means the item layout is the text view. */
    public void c(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Item count. */
    public abstract int a();

    /** Text of the item at index. */
    protected abstract CharSequence a(int index);

    public View a(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= a()) {
            return null;
        }
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        textView.setText(a(index));
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        return view;
    }
}
