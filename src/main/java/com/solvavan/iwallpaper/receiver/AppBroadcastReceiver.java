/*
 * Handles two broadcasts: a finished DownloadManager download, whose id is mapped to a package
 * name and passed to AppUtils.installAPK, and a second action whose data names a package. If that
 * package is in AppStoreManager.packageList and AppUtils.startAPK succeeds, one unlock step is
 * recorded in ScoreWall and a toast is shown.
 */
package com.solvavan.iwallpaper.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.solvavan.iwallpaper.manager.AppStoreManager;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.AppUtils;
import com.solvavan.iwallpaper.utils.StringUtil;
import com.solvavan.iwallpaper.utils.Utils;

public class AppBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION = "updateAdapterReceiver";
	private final String TAG = "appbroadcastreceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// The id is first looked up as a regular app download; only if that gives no name is
			// it looked up again with the wallpaper flag, and isWallpaper records which lookup
			// matched.
			boolean isWallpaper = false;
			String packageName = AppUtils.getPackageName(downloadId, false);
			if(StringUtil.isNull(packageName)) {
				packageName = AppUtils.getPackageName(downloadId, true);
				isWallpaper = true;
			}
			
			if(!StringUtil.isNull(packageName)) {
				Log.d(TAG, "receiver id = " + downloadId
						+ " packageName = " + packageName);
				AppUtils.installAPK(context, packageName, isWallpaper);
				
			}
		} else if (String.valueOf(Utils.chars).equals(action)) {
			// Strips the package: prefix from the intent data to leave the bare package name.
			String packageName = intent.getDataString().replace("package:", "");
			Log.d(TAG, "receiver  packageName = " + packageName);
			if (AppStoreManager.packageList != null
					&& AppStoreManager.packageList.size() > 0) {
				if (AppStoreManager.packageList.contains(packageName)) {
					try {
						if (AppUtils.startAPK(context, packageName)) {
							ScoreWall.getInstance(context).unlock();
							int resID = context.getResources()
									.getIdentifier("msg_unlock", "string",
											context.getPackageName());
							Toast.makeText(context, resID, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
