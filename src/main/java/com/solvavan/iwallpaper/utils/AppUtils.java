/*
 * Downloads APK files through DownloadManager, installs and launches apps, and logs MobclickAgent
 * analytics events along the way. downloadAPK saves each file as "<packageName>.apk" in
 * FileUtils.appFile and returns the download id. A caller can store that id with putMap, and
 * getPackageName later maps it back so installAPK opens the same path. FileUtils.createFile must
 * run first, because appFile is used without a null check. The two static maps are shared across
 * the process, and nothing in this class removes their entries.
 */
package com.solvavan.iwallpaper.utils;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.solvavan.iwallpaper.WallpaperApplication;
import com.solvavan.iwallpaper.model.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AppUtils {
	/**
	 * Keeps app downloads apart from wallpaper downloads, so an id is looked up only in the map
	 * for its kind.
	 */
	public static HashMap<Long, String> idmaps = new HashMap<Long, String>(); //app download ids
	public static HashMap<Long, String> wallpaperIDs = new HashMap<Long, String>(); // wallpaper download ids
	/**
	 * Stores the id in the map chosen by isWallpaper; storing an id again replaces the earlier
	 * package name.
	 */
	public static void putMap(long id, String packageName, boolean isWallpaper) {
		if (isWallpaper) {
			wallpaperIDs.put(id, packageName);
		}
		else {
		    idmaps.put(id, packageName);
		}
	}
	
	/**
	 * Returns null when the id was never stored in the chosen map.
	 */
	public static String getPackageName(long id, boolean isWallpaper) {
	    if (isWallpaper) {
	    	return wallpaperIDs.get(id);
	    }
	    else {
	        return idmaps.get(id);
	    }
	}
	
	public static void installAPK(Context context, String packageName, boolean isWallpaper) {
		if (isWallpaper) {
			MobclickAgent.onEvent(context, "TEST_wallpaper_complete");
		}
		else {
			MobclickAgent.onEvent(context, "TEST_complete");
		}

		// Builds the same path that downloadAPK used as its destination, so packageName must match
		// the one that was downloaded.
		String path = FileUtils.appFile.getPath() + "/" + packageName + ".apk";
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
        // The APK MIME type lets the system package installer handle the view intent.
        i.setDataAndType(Uri.parse("file://" + path),
        "application/vnd.android.package-archive");
        // NEW_TASK is required when an activity is started from a Context that is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}
	
	/**
	 * Returns false when the package is installed but has no launcher activity; throws
	 * NameNotFoundException when it is not installed.
	 */
	public static boolean startAPK(Context context, String packageName) throws PackageManager.NameNotFoundException {
		boolean result = false;
		    PackageManager pm = context.getPackageManager();
		    
		        // getPackageInfo throws for an unknown package, and the exception reaches the
		        // caller before any intent is built.
		        PackageInfo pi = pm.getPackageInfo(packageName, 0);
		        
		        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		             resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		             resolveIntent.setPackage(pi.packageName);
		         
		             List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
		         
		             // only the first launcher activity is started
		             ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		             if (ri != null) {
		                 String activityPackageName = ri.activityInfo.packageName;
		                 String className = ri.activityInfo.name;

		                 Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		                 launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		                 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                 
		                 // An explicit component targets exactly the resolved activity instead of
		                 // letting the system pick one.
		                 ComponentName cn = new ComponentName(activityPackageName, className);
		                 launchIntent.setComponent(cn);
		                 
		                 // starts the activity.
		                 context.startActivity(launchIntent);
		                 MobclickAgent.onEvent(context, "install_app");
		 				 MobclickAgent.onEvent(context, "TEST_install");
		                

		                 result = true;
		             }
		    
		return result;
	}
	
	/**
	 * WallpaperApplication.manager must already be set; the returned id is what the caller passes
	 * to putMap.
	 */
	public static long downloadAPK(Context context, AppInfo info, boolean isWallpaper){
		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));

		// setNotificationVisibility needs API 11 or later, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}

		request.setTitle(info.title);
		request.setDescription(info.desc);
		
		File dstFile = new File(FileUtils.appFile, info.packageName + ".apk");
		request.setDestinationUri(Uri.fromFile(dstFile));

		MobclickAgent.onEvent(context, "click_download");
		if (isWallpaper) {
			MobclickAgent.onEvent(context, "TEST_wallpaper_download");
		}
		else {
			MobclickAgent.onEvent(context, "TEST_download");
		}

		return WallpaperApplication.manager.enqueue(request);

	}
	
	/**
	 * Checks only that a file exists at the download path, not its size or whether the download
	 * finished.
	 */
	public static boolean checkAPKInFile(AppInfo info) {
		File apkFile = new File(FileUtils.appFile, info.packageName + ".apk");
		if(apkFile != null && apkFile.exists()){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * A missing package is caught and printed, and the method returns false.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean installed =false;
		PackageInfo pi = null;
	    try {
	    	pi = context.getPackageManager().getPackageInfo(packageName,0);
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }   
	    if(pi !=null ){
	    	installed = true;
	    }
		return installed;
	}
}
