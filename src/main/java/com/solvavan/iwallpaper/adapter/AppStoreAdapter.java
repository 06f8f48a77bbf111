/*
 * Fills list rows with apps from an AppStoreManager, each row showing an icon, title, description,
 * memo and formatted file size. Each row view is inflated once and then reused through a Holder
 * kept in its tag. Tapping a row's status button first calls the PhotoRefresh onCancel callback
 * and then asks the manager to download that app.
 */
package com.solvavan.iwallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavan.iwallpaper.interf.PhotoRefresh;
import com.solvavan.iwallpaper.manager.AppStoreManager;
import com.solvavan.iwallpaper.model.AppInfo;

public class AppStoreAdapter extends BaseAdapter {
	public static final String TAG = "AppStoreAdapter";
	private Context context;
	private LayoutInflater inflater;
	private AppStoreManager manager;
	private PhotoRefresh refresh;
	/**
	 * Format string read once from msg_file_size in the constructor and filled with each app's
	 * file size.
	 */
	private String size;

	public AppStoreAdapter(Context context, AppStoreManager manager,
			PhotoRefresh refresh) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.manager = manager;
		this.refresh = refresh;
		int id = context.getResources().getIdentifier("msg_file_size", "string",
				context.getPackageName());
		size = context.getString(id);
	}

	@Override
	public int getCount() {
		// The count comes straight from the manager, so the list follows whatever the manager
		// holds when it is redrawn.
		return manager.getListCount();
	}

	@Override
	public Object getItem(int arg0) {
		// Items and ids are not used; getView reads each row's data from the manager by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Ids are looked up only when a new row is inflated; recycled rows take their Holder from
		// the view tag.
		if (convertView == null) {
			holder = new Holder();
			int convertViewId = context.getResources().getIdentifier(
					"item_app", "layout", context.getPackageName());
			int iconViewId = context.getResources().getIdentifier("iv_app_icon",
					"id", context.getPackageName());
			int statusViewId = context.getResources().getIdentifier(
					"tv_app_status", "id", context.getPackageName());
			int titleViewId = context.getResources().getIdentifier(
					"tv_app_title", "id", context.getPackageName());
			int descViewId = context.getResources().getIdentifier("tv_app_desc",
					"id", context.getPackageName());
			int memoViewId = context.getResources().getIdentifier("tv_app_memo",
					"id", context.getPackageName());
			int sizeViewId = context.getResources().getIdentifier("tv_app_size",
					"id", context.getPackageName());
			convertView = inflater.inflate(convertViewId, null);
			holder.icon = (ImageView) convertView.findViewById(iconViewId);
			holder.button = (TextView) convertView.findViewById(statusViewId);
			holder.title = (TextView) convertView.findViewById(titleViewId);
			holder.desc = (TextView) convertView.findViewById(descViewId);
			holder.memo = (TextView) convertView.findViewById(memoViewId);
			holder.size = (TextView) convertView.findViewById(sizeViewId);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final AppInfo appinfo = manager.getAppInfo(position);
		// When the manager returns null for a position, none of the row's views are updated.
		if (appinfo != null) {
			holder.title.setText(appinfo.title);
			holder.desc.setText(appinfo.desc);
			holder.memo.setText(appinfo.memo);
			holder.size.setText(String.format(size, appinfo.filesize));
			manager.displayImage(appinfo.iconurl, holder.icon);
			// A new listener replaces the old one on each bind, so a recycled row downloads the
			// app it now shows; onCancel runs before the download starts.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refresh.onCancel();
					manager.download(appinfo);
				}
			});
		}

		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView button;
		TextView title;
		TextView desc;
		TextView memo;
		TextView size;
	}
}
