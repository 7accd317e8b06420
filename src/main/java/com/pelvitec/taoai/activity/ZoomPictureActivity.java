/*
 * A full-screen image viewer that takes a list of picture strings and a starting index from the
 * launching Intent, or from saved state when the activity is recreated. It shows them in a
 * zoomable pager with a "current / total" counter and closes when any image is tapped. The hooks
 * split the work: handleIntent and initArguments fill pictures and currentIndex, initView finds
 * the pager and counter views, initListener keeps the counter in step with paging, and initData
 * builds the adapter. initData needs pictures and both counter views to be set already, or it
 * throws a NullPointerException.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.listener.ItemClickListener;
import com.pelvitec.i.adapter.ImageViewPagerAdapter;
import com.pelvitec.i.widget.HackyViewPager;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;

import java.util.ArrayList;

/**
 * Silences Android lint's ResourceAsColor check, which would flag the R.color id passed to
 * setBackgroundColor in initData.
 */
@SuppressLint("ResourceAsColor")
public class ZoomPictureActivity extends SIActivity {
    private HackyViewPager viewPager;
    private ArrayList<String> pictures;
    /**
     * Zero-based index of the page shown first, and 0 when the Intent has no "current" extra.
     */
    private int currentIndex = 0;
    // UI
    private SITextView indicationNum;
    private SITextView indicationTotal;
    // listener
    private ItemClickListener closeListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            finish();
        }
    };

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        setContentView(R.layout.activity_zoom_picture);
        showHeader = false;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            // This is null when the caller leaves out "pics", and initData then fails on
            // pictures.size().
            this.pictures = intent.getStringArrayListExtra("pics");
            // The field's current value is passed as the default, so a missing extra keeps it at
            // 0.
            this.currentIndex = intent.getIntExtra("current", this.currentIndex);
        }
    }

    @Override
    protected void initArguments(Bundle outState) {
        super.initArguments(outState);
        // The Bundle is null on a fresh launch, and only a restored instance reads the keys
        // written in onSaveInstanceState; a missing "current" reads as 0.
        if (outState != null) {
            pictures = outState.getStringArrayList("pics");
            currentIndex = outState.getInt("current");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // These keys match those read in initArguments and handleIntent, so a restore gets the
            // same list and index.
            outState.putStringArrayList("pics", pictures);
            outState.putInt("current", currentIndex);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        super.initView();
        viewPager = (HackyViewPager) findViewById(R.id.azp_view_pager);
        indicationNum = (SITextView) findViewById(R.id.azp_indication_num);
        indicationTotal = (SITextView) findViewById(R.id.azp_indication_total);
    }

    @Override
    public void initListener() {
        super.initListener();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Pager indexes are zero-based but the counter is one-based, so page 0 shows "1".
                indicationNum.setText(String.valueOf(index + 1));
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        indicationTotal.setText(String.valueOf(pictures.size()));
        // With 5 pictures and currentIndex 2, the counter reads "3" over "5".
        indicationNum.setText(String.valueOf(currentIndex + 1));

        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(this, pictures);
        adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        adapter.setZoomable(true);
        adapter.setItemClickListener(closeListener);
        adapter.setBackgroundColor(R.color.text_color_black_000000);
        viewPager.setAdapter(adapter);
        // This runs after setAdapter, because the pager has no pages to move to before an adapter
        // is set.
        viewPager.setCurrentItem(currentIndex);
    }

}
