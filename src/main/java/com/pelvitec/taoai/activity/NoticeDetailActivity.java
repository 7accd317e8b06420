/*
 * Shows the title and content of one notice passed in by NoticeCenterActivity. handleIntent reads
 * it from the intent extra and initArguments from saved state; onSaveInstanceState writes it back.
 * All three use the class's simple name as the key, so the notice is kept when the activity is
 * recreated. initData fills the two text views only when a notice was found.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.ItemNoticeCenter;

public class NoticeDetailActivity extends SIActivity {
    
    private SITextView titleView;
    private SITextView contentView;
    
    private ItemNoticeCenter notice ;
    
    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        setContentView(R.layout.activity_notice_detail);
    }
    
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // With a null intent the notice field is left unchanged.
        if( intent != null )
            notice = (ItemNoticeCenter)intent.getSerializableExtra(ItemNoticeCenter.class.getSimpleName());
    }
    
    @Override
    protected void initArguments(Bundle savedInstanceState) {
        super.initArguments(savedInstanceState);
        
        // Saved state, when present, overrides whatever notice the field already held.
        if( savedInstanceState != null )
        notice = (ItemNoticeCenter)savedInstanceState.getSerializable(ItemNoticeCenter.class.getSimpleName());
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if( outState != null )
            outState.putSerializable(ItemNoticeCenter.class.getSimpleName(), notice);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        super.initView();
        
        titleView = (SITextView)findViewById(R.id.and_title);
        contentView = (SITextView)findViewById(R.id.and_content);
    }
    
    @Override
    public void initListener() {
        super.initListener();
        
        setOnHeaderClickListener(new OnHeaderClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {

            }
        });
    }
    
    @Override
    public void initData() {
        super.initData();
        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        setHeaderTextRes(10001, R.string.notice_detail);
        
        if( notice != null ) {
            titleView.setText(notice.getTitle());
            contentView.setText(notice.getContent());
        }
    }
}
