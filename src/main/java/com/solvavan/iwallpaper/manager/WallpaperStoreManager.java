/*
 * Loads the wallpaper-app list from ScoreWall's paper JSON, keeps only apps not yet installed, and
 * starts an install or download for a chosen entry. It also serves as its own image-loading
 * listener: displayImage passes this, so each icon view shows the launcher icon while loading and
 * the fetched bitmap once it arrives. The constructor resolves that placeholder and parses the
 * list at once, and reloadApp re-parses it later.
 */
package com.solvavan.iwallpaper.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvavan.iwallpaper.model.AppInfo;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸商店管理器，提供加载应用和下载应用功能，加载图片功能
 *
 */
public class WallpaperStoreManager implements ImageLoadingListener{
	private final String TAG = "appstoremanager";
	private List<AppInfo> applist;
	private Context context;
	private ScoreWall scorewall;
	
	public static AppInfo curAppInfo;
	
	private ImageLoader loader;
	/**
	 * Resource id of the launcher icon, resolved once by name and used as the loading placeholder.
	 */
	private int iconDrawable; 
	
	public WallpaperStoreManager(Context context){
		this.context = context;
		scorewall = ScoreWall.getInstance(context);
		applist = new ArrayList<AppInfo>();
		loader = ImageLoader.getInstance();
		
		iconDrawable = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
		reloadApp();
	}

	/**
	 * A null string keeps the previous list. The list is cleared first, so a JSONException partway
	 * through the array, including a missing snapshot array, leaves only the earlier entries.
	 */
	private void getInfoFromJson(String jsonString) throws JSONException {
		if(jsonString != null){
			JSONArray jarray = new JSONArray(jsonString);		
			int length = jarray.length();
			
			applist.clear();
			for(int i = 0; i < length; i++){
				AppInfo appinfo = new AppInfo();
				JSONObject json = jarray.getJSONObject(i);
				appinfo.iconurl = json.getString("icon");
				appinfo.url = json.getString("url");
				appinfo.packageName = json.getString("package");
				appinfo.title = json.getString("title");				
				// The string is divided by 1024 twice, so "1048576" gives 1.0.
				appinfo.filesize = (Float.valueOf(json.getString("fileSize")))/1024/1024;
				
				// Each snapshot URL is appended to the entry's imageList in array order.
				JSONArray jsona = json.getJSONArray("snapshot");
				int len = jsona.length();
				for(int j=0; j<len; j++) {
	                String url = jsona.getString(j);
	                appinfo.imageList.add(url);
				}
				
				Log.d(TAG, "paper appinfo = " + appinfo.toString());
				
				// Installed apps are dropped, so indexes count only uninstalled ones.
				if(!AppUtils.isInstalled(context, appinfo.packageName)){
					applist.add(appinfo);
				}
			}
		}
	}
	
	public int getListCount(){
		return applist == null ? 0 : applist.size();		
	}
	
	public AppInfo getAppInfo(int index){
		// Returns null past the end, and download answers a null entry with a no-data toast.
		return index >= applist.size() ? null : applist.get(index);
	}
	
	public void download(AppInfo appInfo){
		if(appInfo == null){
			int R_string_msg_appstore_nodata = context.getResources().getIdentifier("msg_appstore_nodata", "string", context.getPackageName());
			Toast.makeText(context, R_string_msg_appstore_nodata, Toast.LENGTH_SHORT).show();
		}else{
			// Makes the same install-or-download choice as AppStoreManager but passes true. No
			// toast follows either branch.
			if(AppUtils.checkAPKInFile(appInfo)){
				AppUtils.installAPK(context, appInfo.packageName, true);
			}else{
				long id = AppUtils.downloadAPK(context, appInfo, true);
				AppUtils.putMap(id, appInfo.packageName, true);
			}
		}
	}
	
	public void startTask(){
		scorewall.startTask();
	}
	
	/**
	 * Parse failures are printed and swallowed, so the list may be partial or unchanged.
	 */
	public void reloadApp(){
		try {
			getInfoFromJson(scorewall.getPaperJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void displayImage(String iconurl, ImageView icon){
		loader.displayImage(iconurl, icon, this);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	@Override
	public void onLoadingComplete(String arg0, View view, Bitmap bitmap) {
		ImageView image = (ImageView) view;
		image.setImageBitmap(bitmap);
	}

	/**
	 * A failed load leaves the placeholder set in onLoadingStarted in place.
	 */
	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View view) {
		ImageView image = (ImageView) view;
		image.setImageResource(iconDrawable);
	}

}
