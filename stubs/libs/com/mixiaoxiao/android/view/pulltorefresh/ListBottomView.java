// Stand-in for the mixiaoxiao pull-to-refresh library, which no registry serves: holder of the list's bottom content view.
package com.mixiaoxiao.android.view.pulltorefresh;

import android.content.Context;
import android.widget.LinearLayout;

public class ListBottomView extends LinearLayout {
	public ListBottomView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
