/*
 * Shows a search screen with a category list and a hot-search list, filled first from a cached
 * Search object and then refreshed from the server. onVisible loads the cached copy stored under
 * AppConstants.searchKey and binds it, then requests "goods_get_filter_list" when the network is
 * up. A reply with code 0 replaces the shared search, cateList and hotList fields, posts message
 * 90000 so the handler rebuilds both adapters, and is saved back to the store. Tapping the label
 * switches to input mode and posts 9000 to focus the field, and cancel switches back. List taps
 * and Enter each start OneTwoListActivity with a search item as the extra.
 */
package com.pelvitec.taoai.fragment.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIListViewFragment;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.app.util.NetworkUtils;
import com.pelvitec.i.widget.SIDeleteableEditText;
import com.pelvitec.i.widget.SISearchInputView;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.OneTwoListActivity;
import com.pelvitec.taoai.model.BaseSearch;
import com.pelvitec.taoai.model.ItemHotSearch;
import com.pelvitec.taoai.model.ItemSearch;
import com.pelvitec.taoai.model.Search;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.util.AnimationHelper;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

public class SearchFragment extends SIListViewFragment<Void> {

	/**
	 * Both lists are taken from the current search object and replaced together. The click
	 * listeners index into the same list objects that setupAdapters hands to the adapters.
	 */
	private List<ItemSearch> cateList;
	private List<ItemHotSearch> hotList;
	private ListView cateListView, hotListView;
	private LinearLayout search2Layout, searchInputLayout, searchLabelLayout;
	private RelativeLayout searchEditLayout;
	private SITextView cancelView;

	private SISearchInputView searchInputView;
	/**
	 * Latest known result. It is set from saved state, then overwritten by the store load in
	 * onVisible, and finally by a successful server reply.
	 */
	private Search search;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		// Reads back the value that onSaveInstanceState writes, under the same class-simple-name
		// key.
		if ( savedInstanceState != null )
		{
			search = (Search) savedInstanceState.getSerializable(Search.class
					.getSimpleName());
		}
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		// putSerializable only accepts a Serializable, so Search must implement it for this line
		// to compile.
		outState.putSerializable(Search.class.getSimpleName(), search);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void readArguments( Bundle bundle )
	{
		super.readArguments(bundle);
		// The handler is created here, so the handler and responseHandler used by onClick and
		// onVisible must exist before those run.
		handler = new Handler()
		{

			@Override
			public void handleMessage( Message msg )
			{
				super.handleMessage(msg);
				switch ( msg.what )
				{
				// refresh both lists from the loaded data
				case 90000:
					// Message 90000 is sent by the success callback after the fields are updated,
					// so the rebuild always sees the new lists.
					setupAdapters();
					break;
				// focus the search field and show the keyboard
				case 9000:
					// The field is made focusable in both modes before requestFocus, because
					// requestFocus does nothing on a view that cannot take focus.
					searchInputView.getDeleteEditText().getEditText()
							.setFocusable(true);
					searchInputView.getDeleteEditText().getEditText()
							.setFocusableInTouchMode(true);
					searchInputView.getDeleteEditText().getEditText()
							.requestFocus();
					DensityUtil.showKeyboard(searchInputView.getDeleteEditText()
							.getEditText());
					break;
				default:
					break;
				}
			}
		};
		// The anonymous TypeToken subclass captures the Search type so the reply body can be
		// parsed into that class.
		responseHandler = new ResponseHandler<Search>(
				new TypeToken<Search>()
				{
				}.getType())
		{
			@Override
			public void onSuccess( int statusCode, Header[] headers,
					byte[] responseBytes )
			{

			}

			@Override
			public void onSuccess( int statusCode, Header[] headers,
					String responseString, Search result )
			{
				// Only code 0 counts as success, and any other code is shown through
				// ErrorMessageManager. A null result is ignored, so the cached lists stay on
				// screen.
				if ( result != null && result.getCode() == 0 )
				{
					search = result;
					cateList = result.getCateList();
					hotList = result.getHotList();
					handler.sendEmptyMessage(90000);
					ObjectStore.open(AppConstants.searchKey).save(search);
				}
				else if ( result != null )
				{
					ErrorMessageManager.getInstance(null).showError(
							activity, result.getCode(), "");
				}
			}

			// Failures are ignored and the cached data stays displayed.
			@Override
			public void onFailure( int statusCode, Header[] headers,
					Throwable error, String responseString, Search result )
			{
			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onCancel()
			{

			}
		};
	}

	@Override
	public void initViews( View view )
	{
		super.initViews(view);
		cateListView = (ListView) view.findViewById(R.id.fs_listView1);
		hotListView = (ListView) view.findViewById(R.id.fs_listView2);
		search2Layout = (LinearLayout) view.findViewById(R.id.fs_search2_layout);
		searchLabelLayout = (LinearLayout) view
				.findViewById(R.id.fs_searchLableLayout);
		searchInputLayout = (LinearLayout) view
				.findViewById(R.id.fs_searchInputEditTextLayout);
		searchEditLayout = (RelativeLayout) view.findViewById(R.id.fs_searchEdittextLayout);
		cancelView = (SITextView) view.findViewById(R.id.fs_searchCancel);
		searchInputView = (SISearchInputView) view.findViewById(R.id.fs_searchEditText);
	}

	@Override
	public void initListeners()
	{
		super.initListeners();
		cateListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int pos, long id )
			{
				DensityUtil.hideKeyboard(activity);
				Intent intent = new Intent();
				// pos is used directly as an index into cateList, which matches the adapter's rows
				// because setupAdapters passes this same list.
				intent.putExtra(BaseSearch.class.getSimpleName(),
						(Serializable) cateList.get(pos));
				intent.setClass(activity, OneTwoListActivity.class);
				activity.startActivity(intent);
			}
		});
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int pos, long id )
			{
				DensityUtil.hideKeyboard(activity);
				Intent intent = new Intent();
				intent.putExtra(BaseSearch.class.getSimpleName(),
						(Serializable) hotList.get(pos));
				intent.setClass(activity, OneTwoListActivity.class);
				activity.startActivity(intent);
			}
		});
		searchLabelLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// The same BaseSearch key is used as for list taps, so OneTwoListActivity receives either
		// a list item or a typed query in one extra.
		searchInputView
				.setOnEnterClickListener(new SIDeleteableEditText.OnEnterClickListener()
				{

					@Override
					public void onEnterClick( View v, int keyCode,
							KeyEvent event )
					{
						// When the check reports no text, a toast asks the user to enter something
						// to search and nothing is started.
						if ( CommonUtils.isEmpty3((Object) searchInputView
								.getText()) )
						{
							CommonUtils.showLongToast(activity, "请输入要搜索的内容");
						}
						else
						{
							DensityUtil.hideKeyboard(activity);
							// A typed query is wrapped in a new ItemHotSearch with only its name
							// set.
							ItemHotSearch base = new ItemHotSearch();
							base.setName(searchInputView.getText());
							Intent intent = new Intent();
							intent.putExtra(
									BaseSearch.class.getSimpleName(),
									(Serializable) base);
							intent.setClass(activity,
									OneTwoListActivity.class);
							activity.startActivity(intent);
						}
					}

				});
		// Each scroll callback from either list forwards message 10000 to the host activity.
		cateListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged( AbsListView view,
					int scrollState )
			{

			}

			@Override
			public void onScroll( AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				notifyActivityScroll();

			}
		});
		hotListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged( AbsListView view,
					int scrollState )
			{

			}

			@Override
			public void onScroll( AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				notifyActivityScroll();

			}
		});
	}

	/**
	 * Message 10000 is sent only when the host is an SIActivity that has a handler. Otherwise the
	 * scroll is dropped.
	 */
	private void notifyActivityScroll()
	{
		if ( activity instanceof SIActivity )
		{
			Handler handler = ((SIActivity) activity).getHandler();
			if ( handler != null )
			{
				// tell the hosting activity that a list scrolled
				handler.sendEmptyMessage(10000);
			}
		}
	}

	@Override
	public void loadData()
	{
		super.loadData();
		// Binds any state restored in onCreateView. onVisible then reloads from the store and may
		// bind a second time.
		if ( search != null )
		{
			cateList = search.getCateList();
			hotList = search.getHotList();
			setupAdapters();
		}
		onVisible();
	}

	/**
	 * Builds new adapters on every call instead of updating the old ones. hotList must be non-null
	 * here because its size is read directly.
	 */
	private void setupAdapters()
	{

		CommonAdapter<ItemSearch> adapter = new CommonAdapter<ItemSearch>(
				activity, R.layout.item_search_navi, cateList)
		{
			@Override
			public void convert( int position, ViewHolder helper,
					ItemSearch data )
			{
				((SITextView) helper.findView(R.id.isn_name)).setText(data
						.getName());
				((SITextView) helper.findView(R.id.isn_description))
						.setText(data.getDetail());
				ImageLoader.getInstance().displayImage(data.getImage(),
						((ImageView) helper.findView(R.id.isn_image)));
			}
		};
		cateListView.setAdapter(adapter);
		// Only the first three ranks get their own backgrounds. For five items, indices 0, 1 and 2
		// get the three greens and indices 3 and 4 both get the grey c9c9c9. The id is stored on
		// each item, so convert can read it later.
		for ( int i = 0; i < hotList.size(); i++ )
		{
			switch ( i )
			{
			case 0:
				hotList.get(i).setBgResId(R.drawable.frame_round_bg_0b9c7f);
				break;
			case 1:
				hotList.get(i).setBgResId(R.drawable.frame_round_bg_37c1a5);
				break;
			case 2:
				hotList.get(i).setBgResId(R.drawable.frame_round_bg_82d6c5);
				break;
			default:
				hotList.get(i).setBgResId(R.drawable.frame_round_bg_c9c9c9);
				break;
			}
		}
		CommonAdapter<ItemHotSearch> adapterHot = new CommonAdapter<ItemHotSearch>(
				activity, R.layout.item_search_hot, hotList)
		{

			@Override
			public void convert( int position, ViewHolder helper,
					ItemHotSearch data )
			{
				((SITextView) helper.findView(R.id.ish_seq))
						.setBackgroundResource(data.getBgResId());
				((SITextView) helper.findView(R.id.ish_seq))
						.setText(String.valueOf(position + 1));
				((SITextView) helper.findView(R.id.ish_name)).setText(data
						.getName());
			}
		};
		hotListView.setAdapter(adapterHot);

	}

	@Override
	public void onClick( View v )
	{
		super.onClick(v);
		switch ( v.getId() )
		{
		// Enters search mode: hides the category list, shows the second search layout and the
		// cancel button, and shrinks the edit area by the cancel button's width.
		case R.id.fs_searchLableLayout:
			searchInputLayout.setVisibility(View.VISIBLE);
			searchLabelLayout.setVisibility(View.GONE);
			search2Layout.setVisibility(View.VISIBLE);
			cateListView.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
			AnimationHelper.shrinkWidth(searchEditLayout,
					cancelView.getWidth());
			// Focus is requested through a queued message, so it runs after this click handling
			// returns.
			handler.sendEmptyMessage(9000);
			break;
		// Undoes each visibility change from the label case, widens the edit area by the same
		// width and hides the keyboard.
		case R.id.fs_searchCancel:

			searchInputLayout.setVisibility(View.GONE);
			searchLabelLayout.setVisibility(View.VISIBLE);
			search2Layout.setVisibility(View.GONE);
			cateListView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			AnimationHelper.expandWidth(searchEditLayout,
					cancelView.getWidth());
			DensityUtil.hideKeyboard(activity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onVisible()
	{
		super.onVisible();
		// Always reloads from the store, which replaces any value restored from saved instance
		// state.
		search = (Search) ObjectStore.open(AppConstants.searchKey)
				.load();
		if ( search != null )
		{
			cateList = search.getCateList();
			hotList = search.getHotList();
			setupAdapters();
		}
		if ( NetworkUtils.isNetworkAvailable(activity) )
		{
			// Sends the request with an empty parameter array. Its result arrives in
			// responseHandler, which updates the lists and the store.
			GoodsManager.getInstance().requestAsync(
					"goods_get_filter_list", new String[0],
					responseHandler);
		}
	}

	@Override
	public void onLoadData()
	{

	}

}
