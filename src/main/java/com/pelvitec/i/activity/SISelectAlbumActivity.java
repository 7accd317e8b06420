/*
 * Album picker screen. It hosts AlbumFragment under a centered "select album" title and a
 * right-hand cancel button. Cancel returns RESULT_CANCELED and closes the screen with a slide-down
 * animation, which SISelectAlbumImageActivity reacts to in its onActivityResult.
 */
package com.pelvitec.i.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvitec.app.R;
import com.pelvitec.i.fragment.AlbumFragment;

public class SISelectAlbumActivity extends SIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(0);
	}
    
    @Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
    public void initView() {
        super.initView();
        // Adds a divider 1 px high at the top of the content area. The fragment added later in
        // initData goes into the same container.
        View view = LayoutInflater.from(this).inflate(R.layout.horizontal_diviver_line_d6d7d8, null);
        ((FrameLayout)getContentLayout()).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
    }
    
    @Override
    public void initListener() {
        super.initListener();
        setOnHeaderClickListener(new OnHeaderClickListener() {
			
			@Override
			public void onRightClick() {
				// The animations set after finish replace the slide-out that SIActivity.finish
				// just set.
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.anim_scale_and_alpha_in, R.anim.anim_translate_bottom_out);
			}
			
			@Override
			public void onLeftClick() {
				
			}

			@Override
			public void onCenterClick() {
				
			}
		});
    }
    
    @Override
    public void initData() {
        super.initData();
        setHeaderTextRes(10001, R.string.select_album);
        setHeaderTextRes(10002, R.string.cancel);
        // Puts an arrow to the right of the cancel text, with a 5 px gap between them.
        setHeaderTextDrawables(10002, 0, 0, R.drawable.icon_arrow_right_black, 0);
        setHeaderTextPadding(10002, 5);
        
        // The fragment is created with no argument bundle.
        AlbumFragment frag = com.pelvitec.i.fragment.FragmentFactory.getInstance().createFragment(AlbumFragment.class, null);
        addContentFragment(frag, false);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
