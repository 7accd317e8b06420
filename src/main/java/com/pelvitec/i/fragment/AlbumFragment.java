/*
 * Lists the albums from AlbumLoader, each with its name and an icon from its first picture, and
 * returns the tapped one to the calling activity. initViews finds the list and readies the loader,
 * and initListeners wires the click. loadData builds a CommonAdapter on data and wraps it in a
 * swing-in animation. The click reads the same data list, so a row's position maps straight to its
 * album.
 */
package com.pelvitec.i.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.pelvitec.app.R2;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.media.AlbumLoader;
import com.pelvitec.i.model.ListItemAlbum;
import com.pelvitec.i.model.Picture;

public class AlbumFragment extends SIListViewFragment<ListItemAlbum> {
	private ListView listView2;
	private AlbumLoader albumManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates this fragment's own album layout; initViews looks up fal_listView in it.
		return inflater.inflate(R2.LayoutRes.fragment_album_listview, container, false);
	}

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		listView2 = (ListView) view.findViewById(R2.IdRes.fal_listView);

		// loadData uses albumManager and listView2, so initViews must run before it.
		albumManager = AlbumLoader.getInstance();
		albumManager.init(activity);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The album is stored under "ListItemAlbum", its class's simple name, and the
				// receiving activity must read it with that key.
				intent.putExtra(ListItemAlbum.class.getSimpleName(), data.get(position));
				activity.setResult(Activity.RESULT_OK, intent);
				// finish comes first and the transition is set straight after it, which is when
				// Android applies it to this exit.
				activity.finish();
				//图片缩小+平移消失的效果
				activity.overridePendingTransition(R2.AnimRes.anim_translate_right_in, R2.AnimRes.anim_scale_and_alpha_out);
			}
		});
	}

	@Override
	public void loadData() {
		super.loadData();

		// The list that both the adapter and the click handler read.
		data = albumManager.getAlbums(false);
		// getDimension returns pixels as a float, and the cast drops the fraction, so 7.5 px
		// becomes 7.
		final int marginSmall = (int) getResources().getDimension(R2.DimenRes.frame_margin_small_x);
		// 设置适配器
		adapter = new CommonAdapter<ListItemAlbum>(activity, R2.LayoutRes.item_listview_fragment, data) {
			@Override
			public void convert(int position, ViewHolder holder, ListItemAlbum item) {
				View view = holder.findView(R2.IdRes.ilf_layout);
				// 设置父布局的padding
				view.setPadding(marginSmall, marginSmall, marginSmall, marginSmall);
				// 设置名称
				holder.setText2(R2.IdRes.ilf_type_name, item.getName());
				// 设置图标大小
				ImageView iv = (ImageView) holder.findView(R2.IdRes.ilf_type_icon);
				RelativeLayout.LayoutParams ivlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				// Makes the icon square: width and height both take the same dimension on each
				// bind, replacing the layout's sizes.
				ivlp.height = ivlp.width = (int) getResources().getDimension(R2.DimenRes.item_listview_fragment_size);
				iv.setLayoutParams(ivlp);

				ImageLoader.getInstance().displayImage("file://" + ((Picture) item.getPictureList().get(0)).getImageUrl(), iv);
			}
		};

		// The wrapper is bound to listView2 so it can animate rows as they appear, and the list is
		// given the wrapper instead of the adapter.
		SwingLeftInAnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView2);
		listView2.setAdapter(animAdapter);
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
	}
}
