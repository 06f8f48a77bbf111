/*
 * Builds the list of not-yet-installed apps from the JSON string held by ScoreWall, exposes it by
 * index for display, and starts an install or download for a chosen entry. The constructor parses
 * right away through reloadApp, and reloadApp can be called again to re-parse the current JSON.
 * applist and the static packageList are rebuilt together, so both hold the same apps in the same
 * order.
 */
package com.solvavan.iwallpaper.manager;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvavan.iwallpaper.WallpaperApplication;
import com.solvavan.iwallpaper.model.AppInfo;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用商店的管理器，提供加载应用数据，下载应用功能
 *
 */
public class AppStoreManager {
	private final String TAG = "appstoremanager";
	private List<AppInfo> applist;
	private Context context;
	private ScoreWall scorewall;
	
	/**
	 * Shared by all instances and emptied by each constructor; holds the package names of applist
	 * in matching order.
	 */
	public static List<String> packageList;
	
	private ImageLoader loader;
	
	public AppStoreManager(Context context){
		this.context = context;
		scorewall = ScoreWall.getInstance(context);
		applist = new ArrayList<AppInfo>();
		packageList = new ArrayList<String>();
		loader = ImageLoader.getInstance();
		
		reloadApp();
	}

	/**
	 * A null string leaves both lists as they were. Both lists are cleared before the loop, so a
	 * JSONException on a later entry leaves only the entries parsed before it.
	 */
	private void getInfoFromJson(String jsonString) throws JSONException {
		if(jsonString != null){
			JSONArray jarray = new JSONArray(jsonString);		
			int length = jarray.length();
			
			applist.clear();
			packageList.clear();
			for(int i = 0; i < length; i++){
				AppInfo appinfo = new AppInfo();
				JSONObject json = jarray.getJSONObject(i);
				appinfo.iconurl = json.getString("icon");
				appinfo.url = json.getString("url");
				appinfo.desc = json.getString("desc");
				appinfo.memo = json.getString("memo");
				appinfo.packageName = json.getString("package");
				appinfo.title = json.getString("title");				
				// The string is divided by 1024 twice, so "3145728" becomes 3.0.
				appinfo.filesize = (Float.valueOf(json.getString("fileSize")))/1024/1024;
				
				Log.d(TAG, "appinfo = " + appinfo.toString());
				
				// Apps already installed on the device are skipped, so indexes count only
				// uninstalled apps.
				if(!AppUtils.isInstalled(context, appinfo.packageName)){
					applist.add(appinfo);
					packageList.add(appinfo.packageName);
				}
			}
		}
	}
	
	public int getListCount(){
		return applist == null ? 0 : applist.size();		
	}
	
	public AppInfo getAppInfo(int index){
		// Returns null past the end, and download turns that null into a no-data toast.
		return index >= applist.size() ? null : applist.get(index);
	}
	
	public void download(AppInfo appInfo){
		if(appInfo == null){
			// The string resource id is looked up by name at runtime instead of through R.
			int R_string_msg_appstore_nodata = context.getResources().getIdentifier("msg_appstore_nodata", "string", context.getPackageName());
			Toast.makeText(context, R_string_msg_appstore_nodata, Toast.LENGTH_SHORT).show();
		}else{
			// An APK already present locally is installed directly; otherwise a download starts
			// and its returned id is mapped to the package name.
			if(AppUtils.checkAPKInFile(appInfo)){
				AppUtils.installAPK(context, appInfo.packageName, false);
			}else{
				long id = AppUtils.downloadAPK(context, appInfo, false);
				AppUtils.putMap(id, appInfo.packageName, false);
			}
			// This toast shows after either branch.
			int R_string_msg_pre_download = context.getResources().getIdentifier("msg_pre_download", "string", context.getPackageName());
			Toast.makeText(context, R_string_msg_pre_download, Toast.LENGTH_LONG).show();
		}
	}
	
	public void startTask(){
		scorewall.startTask();
	}
	
	/**
	 * Parse failures are printed and swallowed, so the caller cannot tell them from an empty list.
	 */
	public void reloadApp(){
		try {
			getInfoFromJson(scorewall.getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void displayImage(String url, ImageView ivPhoto){
        loader.displayImage(url, ivPhoto,WallpaperApplication.iconDisplayOpts);   
	}
}
