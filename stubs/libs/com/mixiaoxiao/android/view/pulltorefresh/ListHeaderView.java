// Stand-in for the mixiaoxiao pull-to-refresh library, which no registry serves: holder of the list's top content view.
package com.mixiaoxiao.android.view.pulltorefresh;

import android.content.Context;
import android.widget.LinearLayout;

public class ListHeaderView extends LinearLayout {
	public ListHeaderView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
