/*
 * Lists wallpaper packages from a WallpaperStoreManager as rows with an icon, title, file size, a
 * status button and an underlined preview link. Each row is inflated once and recycled through a
 * Holder stored in its view tag. The status button asks the manager to download the row's item.
 * The preview link places the item in the static WallpaperStoreManager.curAppInfo and then starts
 * DetailActivity with an Intent that carries no extras.
 */
package com.solvavan.iwallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavan.iwallpaper.DetailActivity;
import com.solvavan.iwallpaper.interf.PhotoRefresh;
import com.solvavan.iwallpaper.manager.WallpaperStoreManager;
import com.solvavan.iwallpaper.model.AppInfo;

public class WallPaperStoreAdapter extends BaseAdapter {
	public static final String TAG = "AppStoreAdapter";
	private Context context;
	private LayoutInflater inflater;
	private WallpaperStoreManager manager;
	private PhotoRefresh refresh;
	/**
	 * Format string read once from msg_file_size and filled with each item's file size.
	 */
	private String size;

	public WallPaperStoreAdapter(Context context, WallpaperStoreManager manager,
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
		// The row count follows the manager's current list.
		return manager.getListCount();
	}

	@Override
	public Object getItem(int arg0) {
		// Items and ids are not used; rows read their data from the manager by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			int convertViewId = context.getResources().getIdentifier(
					"item_app_wallpaper", "layout", context.getPackageName());
			int iconViewId = context.getResources().getIdentifier("iv_app_icon",
					"id", context.getPackageName());
			int statusViewId = context.getResources().getIdentifier(
					"tv_app_status", "id", context.getPackageName());
			int titleViewId = context.getResources().getIdentifier(
					"tv_app_title", "id", context.getPackageName());
			int previewViewId = context.getResources().getIdentifier(
					"tv_app_preview", "id", context.getPackageName());
			int sizeViewId = context.getResources().getIdentifier("tv_app_size",
					"id", context.getPackageName());
			convertView = inflater.inflate(convertViewId, null);
			holder.icon = (ImageView) convertView.findViewById(iconViewId);
			holder.button = (TextView) convertView.findViewById(statusViewId);
			holder.title = (TextView) convertView.findViewById(titleViewId);
			holder.preview = (TextView) convertView.findViewById(previewViewId);
			holder.size = (TextView) convertView.findViewById(sizeViewId);
			// Set only when the row is created, because a recycled row keeps its paint flags.
			holder.preview.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 显示下划线
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final AppInfo appinfo = manager.getAppInfo(position);
		// When the manager returns null for a position, the row's views are not updated.
		if (appinfo != null) {
			holder.title.setText(appinfo.title);
			holder.size.setText(String.format(size, appinfo.filesize));
			manager.displayImage(appinfo.iconurl, holder.icon);
			// The listener is replaced on each bind, so a recycled row acts on the item it now
			// shows.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					manager.download(appinfo);
				}
			});
			holder.preview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen item is passed through a static field rather than Intent extras,
					// so it must be assigned before startActivity.
					WallpaperStoreManager.curAppInfo = appinfo;
					Intent intent = new Intent(context, DetailActivity.class);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView button;
		TextView title;
		TextView preview;
		TextView size;
	}
}
