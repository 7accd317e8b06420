/*
 * Shows the app version read from the package info, and offers buttons that open the public
 * account pages in WebViewActivity. The base header is switched off in initLayoutParams. It is
 * then made visible again in initData, after its back icon, title and white text colour are set. A
 * long press on the version label opens an AddressDialog.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.pelvitec.app.AppConfig;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.util.PackageUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.widget.dialog.AddressDialog;

public class AboutActivity extends SIActivity {

    private SITextView versionText;

    private PackageInfo packageInfo;

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        setContentView(R.layout.activity_about);
        showHeader = false;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void initView() {
        super.initView();
        versionText = (SITextView) findViewById(R.id.aa_versionName);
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

        versionText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no normal click follows it.
                AddressDialog dialog = new AddressDialog(AboutActivity.this);
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        setHeaderImageRes(10000, R.drawable.icon_arrow_left_white);
        setHeaderText(10001, "关于淘爱");
        setHeaderTextColor(10001, getResources().getColor(R.color.text_color_white));
        getHeaderLayout().setVisibility(View.VISIBLE);
        // A flags value of 0 asks for no extra package details; only versionName is used, prefixed
        // with "Version ".
        packageInfo = PackageUtils.getPackageInfo(this, 0);
        versionText.setText("Version " + packageInfo.versionName);
    }

    /**
     * Takes a single View parameter, which is the signature Android requires for an XML onClick
     * handler. It opens WebViewActivity with a title and a URL built from the configured host plus
     * AppConstants.wxPath.
     */
    public void followWX(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "公众号");
        intent.putExtra("url", AppConfig.getInstance().getHost() + AppConstants.wxPath);
        startActivity(intent);
    }

    /**
     * Works the same way as followWX, but opens the wbPath page under the "微博" title.
     */
    public void followWB(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "微博");
        intent.putExtra("url", AppConfig.getInstance().getHost() + AppConstants.wbPath);
        startActivity(intent);
    }
}
