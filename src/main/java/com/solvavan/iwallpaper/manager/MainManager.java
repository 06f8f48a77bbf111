/*
 * Starts the home screen's background services and loads bundled wallpaper snapshots from assets.
 * The constructor only obtains the ScoreWall and builds the file task. init then refreshes the
 * Umeng online config, starts Baidu push with the manifest's api_key meta value, starts the
 * ScoreWall task and runs the file task, in that order.
 */
package com.solvavan.iwallpaper.manager;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvavan.iwallpaper.WallpaperApplication;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.task.InitFileTask;
import com.solvavan.iwallpaper.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页管理器，提供加载壁纸服务，广告积分服务的启动加载功能
 *
 */
public class MainManager {
	public static String photourlformat = "assets://photo%d.jpg";
    private InitFileTask task;
    private ScoreWall wall;
    private Context context;
    public MainManager(Context context){
    	this.context = context;
    	wall = ScoreWall.getInstance(context);
        task = new InitFileTask(context);
    }
	public void init(){    	
    	MobclickAgent.updateOnlineConfig(context);
    	
		String api_key = Utils.getMetaStringValue(context, "api_key");
		PushManager.startWork(context, 0, api_key);
    	
		wall.startTask();
		
    	task.execute();
	}
	
	public boolean checkedUnlock(int index){
		return wall.isUnlock(index);
	}
	
	public void displayImage(int index, ImageView ivPhoto,
			ImageLoadingListener imageLoadingListener) {
		String imageurl = String.format(photourlformat, index);
        // Uses the snapshot display options and forwards loading events to the caller's listener.
        ImageLoader.getInstance().displayImage(imageurl, ivPhoto,WallpaperApplication.snapshotDisplayOpts, imageLoadingListener);            
	}
	
}
