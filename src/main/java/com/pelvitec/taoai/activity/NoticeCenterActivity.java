/*
 * Shows the signed-in user's system notices as a paged, pull-to-refresh list, and falls back to an
 * empty placeholder. initData clears the service's notices of kind 4 and calls onRefresh for the
 * first page. Top and bottom pulls first set the page index and loadingMore, then call
 * onPostCreateHook to fetch. Both fetches report to the single presenter, which replaces or
 * extends noticeList and posts message 90000 so the handler runs showNoticeList to build or
 * refresh the adapter. The start field of noticeList is the page index shared by the listeners,
 * the requests and the rollback on failure.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.model.ItemNoticeCenter;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.Serializable;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class NoticeCenterActivity extends SIActivity {

    
    /**
     * Views of the shared empty layout; goButton is hidden in initView and is not shown again on
     * this screen.
     */
    private SITextView goButton;
    private SITextView emptyText;
    private RelativeLayout emptyLayout;
    
    private MxxRefreshableListView listView;
    private CommonAdapter<ItemNoticeCenter> adapter;
    /**
     * Created at once so the pull listeners and the request builders can read and change its page
     * index before the first response arrives; a fresh load swaps in the parsed response object.
     */
    private SIList<ItemNoticeCenter> noticeList = new SIList<ItemNoticeCenter> ();
    
    /**
     * True after a bottom pull and false after a top pull or at first load. It decides whether a
     * successful page is appended or replaces the list, and whether a failure rolls the page index
     * back by one.
     */
    private boolean loadingMore = false ;
    
    
    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        setContentView(R.layout.activity_notice_center);
        // Message 90000 redraws the list. The 90001 and 90002 codes sent by the cancel and
        // failure callbacks fall through to the default case, which only ends the loading.
        handler = new Handler(){
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 90000:
                    showNoticeList();
                    break;
                default:
                    hideLoading();
                    break;
                }
            }
            
        };
        
        
        // The anonymous TypeToken subclass keeps the full generic type, so the response can be
        // parsed into SIList<ItemNoticeCenter>, which a plain class literal cannot express.
        presenter = new ResponseHandler<SIList<ItemNoticeCenter>>(
                new TypeToken<SIList<ItemNoticeCenter>>() {
                }.getType()) {

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                    String arg3, SIList<ItemNoticeCenter> arg4) {
                // The page that failed is asked for again by the next bottom pull.
                if( loadingMore )
                    noticeList.setStart(noticeList.getStart() - 1);
                handler.sendEmptyMessage(90002);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

                handler.sendEmptyMessage(90001);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                    SIList<ItemNoticeCenter> arg3) {
                // Only a parsed response with code 0 counts as success; a null result or any other
                // code takes the else branch.
                if (arg3 != null && arg3.getCode() == 0) {
                    showListView();
                    // A bottom pull keeps the current list object, and with it the page index, and
                    // appends the new page; otherwise the parsed response object itself becomes
                    // noticeList.
                    if( loadingMore )
                        noticeList.getList().addAll(arg3.getList());
                    else
                        noticeList = arg3;
                        
                    // 更新界面
                    handler.sendEmptyMessage(90000);
                    // Bottom loading stays on only for a full page. With a page size of 20, a page
                    // of 7 turns it off, while a last page of exactly 20 keeps it on and the next
                    // pull, returning 0 items, turns it off.
                    if( arg3.getList().size() < AppConfig.getInstance().getPageSize() )
                        listView.setBottomHasMore(false);
                    else
                        listView.setBottomHasMore(true);
                } else {
                    // The empty view appears only when nothing has been loaded yet. Items that are
                    // already shown stay visible after a failed request, and a refused page is
                    // asked for again by the next bottom pull.
                    if( loadingMore )
                        noticeList.setStart(noticeList.getStart() - 1);
                    showEmptyView() ;
                    // The server's code and message are shown only when a response object exists;
                    // a null result just ends in the empty view.
                    if (arg3 != null)
                        ErrorMessageManager.getInstance(null).showError(
                                NoticeCenterActivity.this, arg3.getCode(),
                                arg3.getMsg());
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                
            }

        };
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void initView() {
        super.initView();

        // All four views are looked up once here and reused by the show helpers and the response
        // callbacks.
        listView = (MxxRefreshableListView) findViewById(R.id.anc_refreshable_listview);
        emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
        emptyText = (SITextView) findViewById(R.id.el_empty_show);
        goButton = (SITextView) findViewById(R.id.el_go);
        goButton.setVisibility(View.GONE);
    }
    
    private void showEmptyView() {
        // Ends the loading. Shows the empty placeholder when there is no list or the list is empty,
        // and hides the list view. It never switches back to the list on its own; showListView
        // does that.
        hideLoading();
        if (noticeList == null || CommonUtils.isEmpty3(noticeList.getList())) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.empty_notice, 0, 0);
            
            emptyText.setText(R.string.empty_notice_center_list);
        }
    }

    /**
     * Called from onSuccess before the list data changes, so a later showEmptyView can still
     * switch back to the placeholder if the result turns out empty.
     */
    private void showListView()
    {
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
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
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // Nothing opens while no list has been loaded.
                if( noticeList == null || noticeList.getList() == null )
                    return ;
                
                Intent intent = new Intent(NoticeCenterActivity.this,
                        NoticeDetailActivity.class);
                // Positions from the list view run one ahead of noticeList, so position 1 opens
                // the first notice. The cast needs the item to be Serializable, and the key, the
                // class's simple name, is the one NoticeDetailActivity reads back.
                intent.putExtra(ItemNoticeCenter.class.getSimpleName(),
                        (Serializable) noticeList.getList().get(arg2-1));
                startActivity(intent);
            }
        });
        
        // A top pull resets to page 0 and switches to replace mode before onRefreshBackground
        // fetches.
        listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener(){

            @Override
            public void onRefreshStart() {
                loadingMore = false ;
                noticeList.setStart(0);
            }

            @Override
            public void onRefreshUi() {
                
            }

            @Override
            public void onRefreshBackground() {
                onPostCreateHook();
            }});
        
        // A bottom pull moves to the next page before fetching, and both failure paths in the
        // presenter move it back so the failed page is asked for again. For example, start 2
        // becomes 3 and, with a page size of 20, requests offset 60.
        listView.setOnBottomRefreshListener(new MxxRefreshableListView.OnBottomRefreshListener(){

            @Override
            public void onRefreshStart() {
                loadingMore = true ;
                noticeList.setStart(noticeList.getStart() + 1);
            }

            @Override
            public void onRefreshUi() {
                
            }

            @Override
            public void onRefreshBackground() {
                onPostCreateHook();
            }
            
        });
        
    }
    
    /**
     * Cancels the message service's notices with the given code, and does nothing when the service
     * instance is null.
     */
    private void reportMessage( int code )
    {
        if (TaoaiMessageService.getInstance() != null) {
            TaoaiMessageService.getInstance().cancelNotices(code);
        }
    }

    @Override
    public void initData() {
        super.initData();

        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        setHeaderTextRes(10001, R.string.notice_center);
        
        reportMessage(4);
        
        onRefresh();
    }

    /**
     * Shows the loading indicator and requests one page asynchronously with the user ID, the
     * offset (start times page size) and the page size. From start 0 with a page size of 20, the
     * parameters are the ID, 0 and 20. Without a signed-in user no request is sent, and
     * showEmptyView ends the loading.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        showLoading();
        if (CurrentUser.user != null) {
            UserManager
                    .getInstance()
                    .requestAsync(
                            "user_get_system_notice",
                            new String[] {
                                    CurrentUser.user.getUserID(),
                                    String.valueOf(noticeList.getStart()
                                            * AppConfig.getInstance().getPageSize()),
                                    String.valueOf(AppConfig.getInstance()
                                            .getPageSize()) }, presenter);
        }
        else
            showEmptyView();
    }

    /**
     * Builds the same request as onRefresh, but through requestSync and without showing the
     * loading indicator; both pull listeners call it from onRefreshBackground. Without a signed-in
     * user it does nothing.
     */
    @Override
    public void onPostCreateHook() {
        super.onPostCreateHook();

        if (CurrentUser.user != null) {
            UserManager
                    .getInstance()
                    .requestSync(
                            "user_get_system_notice",
                            new String[] {
                                    CurrentUser.user.getUserID(),
                                    String.valueOf(noticeList.getStart()
                                            * AppConfig.getInstance().getPageSize()),
                                    String.valueOf(AppConfig.getInstance()
                                            .getPageSize()) }, presenter);
        }
    }
    
    /**
     * Runs on message 90000. The first showEmptyView swaps to the placeholder when the list is
     * empty and leaves a non-empty list as it is.
     */
    private void showNoticeList() {

        hideLoading();
        showEmptyView() ;
        
        // A null list object or item list stops here, before the adapter is touched.
        if (noticeList == null || noticeList.getList() == null) {
            showEmptyView();
            return;
        }

        // The adapter is built once. Later results go through setDatas because a fresh load
        // replaces noticeList with a different object, so the adapter's list has to be swapped.
        if( adapter == null ) {
        adapter = new CommonAdapter<ItemNoticeCenter>(this, R.layout.item_notice_center_list, noticeList.getList()) {

            @Override
            public void convert(int position, ViewHolder helper, ItemNoticeCenter item) {
                ((TextView)helper.findView(R.id.incl_title)).setText(item.getTitle());
                ((TextView)helper.findView(R.id.incl_content)).setText(item.getContent());
                ((TextView)helper.findView(R.id.incl_time)).setText(item.getTime());
            }
        };
        listView.setAdapter(adapter);
        } else {
            adapter.setDatas(noticeList.getList());
            adapter.notifyDataSetChanged();
        }
    }
}
