/*
 * A dialog that lists entries from an AppStoreManager through an AppStoreAdapter, resolving its
 * layout, view and string ids by name at runtime. showDialog calls show(), and the first show()
 * runs onCreate, which finds the views and then builds the manager and adapter in setProperties;
 * showDialog then calls reloadApp on that manager. If the manager reports no entries, the dialog
 * shows a toast, starts the manager's task and closes itself. The dialog is also the PhotoRefresh
 * callback given to the adapter, so adapter events either redraw the list or close the dialog.
 */
package com.solvavan.iwallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavan.iwallpaper.adapter.AppStoreAdapter;
import com.solvavan.iwallpaper.interf.PhotoRefresh;
import com.solvavan.iwallpaper.manager.AppStoreManager;
import com.solvavan.iwallpaper.utils.Utils;

public class AppstoreDialog extends Dialog implements PhotoRefresh {

	private TextView tvAppStoreTitle;
	private ListView lvAppList;
	
	private AppStoreAdapter adapter;
	private AppStoreManager manager;
	/**
	 * Kept because every resource lookup and the manager and adapter all need it.
	 */
	private Context context;

	public AppstoreDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * The first show() runs onCreate, which builds the manager before reloadApp is called.
	 */
	public void showDialog() {
		show();
		// Runs on every showDialog call, not only the first, so a dialog shown again reloads its
		// list.
		manager.reloadApp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		int layoutId = context.getResources().getIdentifier("activity_appstore", "layout", context.getPackageName());
		setContentView(layoutId);
		// findViews must run first, because setProperties writes to tvAppStoreTitle and lvAppList,
		// which are null until then.
		findViews();
		setProperties();
	}

	private void setProperties() {
		int titleId = context.getResources().getIdentifier("title_appinfo", "string", context.getPackageName());
		String tmp = context.getString(titleId);
		int unlockCount = Utils.getMetaIntValue(context, "unlock_cell");
		// The integer fills the title's format placeholder; a title "Unlock %d apps" with 3
		// becomes "Unlock 3 apps".
		String s = String.format(tmp, unlockCount);
		tvAppStoreTitle.setText(s);
		manager = new AppStoreManager(context);
		adapter = new AppStoreAdapter(context, manager, this);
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
		// adapter stays null until onCreate has run, so a callback arriving before the first show
		// is ignored.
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
