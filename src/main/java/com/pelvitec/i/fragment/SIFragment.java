/*
 * Turns the fragment lifecycle into a fixed order of hooks. setArguments calls readArguments at
 * once, and onViewCreated runs beforeInitViews, initViews, initListeners and loadData in that
 * order. In debug mode each lifecycle callback logs the class and the instance. The fragment is
 * retained, so across a configuration change it keeps its fields while its view is rebuilt, and
 * the hooks called from onViewCreated run again.
 */
package com.pelvitec.i.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.receiver.ForceRefreshReceiver;
import com.pelvitec.app.util.LogUtils;

import java.util.List;

public class SIFragment<T> extends Fragment implements View.OnClickListener {

	/**
	 * True from onDestroyView until the next onViewCreated.
	 */
	protected boolean viewDestroyed = false;
	/**
	 * Set in onAttach, so the hooks called from onViewCreated can use it.
	 */
	protected Activity activity;
	protected Handler handler;

	protected ResponseHandler<?> responseHandler;

	private ForceRefreshReceiver forceRefreshReceiver = null;
	/**
	 * Starts true, so onVisible is not called until onCreate has run; it turns true again in
	 * onDestroy.
	 */
	protected boolean destroyed = true;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Runs inside setArguments, before onAttach and onCreate, so readArguments must not use
		// activity or views.
		readArguments(args);
	}

	protected void initOnCreate(Bundle bundle) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onAttach　and id:" + this.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		// Retained, so onCreate and onDestroy run once for this instance, not on each
		// configuration change.
		this.setRetainInstance(true);
		initOnCreate(savedInstanceState);
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onCreate　and id:" + this.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onResume　and id:" + this.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onPause　and id:" + this.toString());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onDetach　and id:" + this.toString());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyed = true;
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onDestroyView　and id:" + this.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onDestroy　and id:" + this.toString());
		}
		unregisterReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onActivityCreated　and id:" + this.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onCreateView　and id:" + this.toString());
		}
		// Fragment's default returns no view, so a subclass that shows something must override
		// this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewDestroyed = false;
		if (AppConfig.getInstance().isDebug()) {
			LogUtils.logDebug(getClass().getSimpleName(), "onViewCreated　and id:" + this.toString());
		}

		// The order matters: initListeners and loadData use the views that initViews finds.
		beforeInitViews();

		initViews(view);
		initListeners();
		loadData();

	}

	public void readArguments(Bundle bundle) {

	}

	public void initViews(View view) {

	}

	public void initListeners() {

	}

	public void loadData() {

	}

	@Override
	public void onClick(View v) {

	}

	public void onRefreshData() {

	}

	public void setData(List<T> list) {

	}

	public void onVisible() {

	}

	public void onInvisible() {

	}

	/**
	 * Unregisters through activity and clears the field, so a second call does nothing.
	 */
	public void unregisterReceiver() {
		if (forceRefreshReceiver != null) {
			activity.unregisterReceiver(forceRefreshReceiver);
			forceRefreshReceiver = null;
		}
	}

	/**
	 * Only a change to visible, while the fragment is created and not destroyed, reaches
	 * onVisible; becoming invisible calls nothing.
	 */
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			if (!destroyed) {
				onVisible();
			}
		}
	}

	public void beforeInitViews() {

	}

}
