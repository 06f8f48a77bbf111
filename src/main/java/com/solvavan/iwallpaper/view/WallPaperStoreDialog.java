/*
 * A dialog that lists wallpapers from a WallpaperStoreManager through a WallPaperStoreAdapter,
 * using ids looked up by name at runtime. The first show() runs onCreate, which finds the views
 * and then builds the manager and adapter in setProperties. showDialog depends on that order,
 * because it calls reloadApp on the manager right after show(). When the manager reports no
 * entries, the dialog shows a toast, starts the manager's task and dismisses itself. As the
 * adapter's PhotoRefresh callback, it redraws the list or closes on the adapter's request.
 */
package com.solvavan.iwallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavan.iwallpaper.adapter.WallPaperStoreAdapter;
import com.solvavan.iwallpaper.interf.PhotoRefresh;
import com.solvavan.iwallpaper.manager.WallpaperStoreManager;

public class WallPaperStoreDialog extends Dialog implements PhotoRefresh {

	private TextView tvAppStoreTitle;
	private ListView lvAppList;
	
	private WallPaperStoreAdapter adapter;
	private WallpaperStoreManager manager;
	private Context context;

	public WallPaperStoreDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * The first show() runs onCreate, which builds the manager before reloadApp is called.
	 */
	public void showDialog() {
		show();
		// Called on every showDialog, so each showing reloads the list.
		manager.reloadApp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = context.getResources().getIdentifier("activity_appstore", "layout", context.getPackageName());
		setContentView(layoutId);
		// The views must be found before setProperties uses them.
		findViews();
		setProperties();
	}

	private void setProperties() {
		int titleId = context.getResources().getIdentifier("title_more_wallpaper", "string", context.getPackageName());
		tvAppStoreTitle.setText(titleId);
		manager = new WallpaperStoreManager(context);
		adapter = new WallPaperStoreAdapter(context, manager, this);
		lvAppList.setAdapter(adapter);
		int count = manager.getListCount();
		// Zero or a negative count is treated as an empty list.
		if (count <= 0) {
			int msgId = context.getResources().getIdentifier("msg_appstore_nodata", "string", context.getPackageName());
			Toast.makeText(context,msgId,
					Toast.LENGTH_SHORT).show();
			manager.startTask();
			// onCreate runs inside show(), before the window is up, so the close waits for it.
			lvAppList.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}
	}

	
	private void findViews() {
		int tvAppStoreTitleId = context.getResources().getIdentifier("tv_appstore_title", "id", context.getPackageName());
		int lvAppListId = context.getResources().getIdentifier("lv_appstore_list", "id", context.getPackageName());
		tvAppStoreTitle = (TextView) findViewById(tvAppStoreTitleId);
		lvAppList = (ListView) findViewById(lvAppListId);
	}



	@Override
	public void onPhotoRefresh() {
		// adapter is null until onCreate, so early callbacks are dropped.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onPhotoRefreshErr(String error) {
		
	}

	@Override
	public void onCancel() {
		// Closes the dialog when the adapter reports a cancel.
		dismiss();
	}
	
}
