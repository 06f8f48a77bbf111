/*
 * Backs the photo pager. It tracks the current photo index, gates the save, share and
 * set-wallpaper actions on that photo's unlock state, and decodes asset bitmaps. Each action first
 * calls checkUnlock, which shows a toast when the photo is locked. It then starts a fresh
 * background task unless the previous task of that kind is still running.
 */
package com.solvavan.iwallpaper.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.task.FileLocalTask;
import com.solvavan.iwallpaper.task.SetWallpaperTask;
import com.solvavan.iwallpaper.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 浏览界面的功能提供管理器
 *
 */
public class PagerManager {
	public final String TAG = "pagermanger";
	public static final String PHOTOTAG = "phototag";

	/**
	 * One slot per photo, sized to ScoreWall.PHOTO_SIZE; the slots stay null until callers fill
	 * them.
	 */
	private Bitmap[] bitmaplist;
	private FileLocalTask shareTask, insertTask;
	private SetWallpaperTask wallpaperTask;
	
	private int currentIndex = 0;
	private int photoSize = ScoreWall.PHOTO_SIZE;
	
    private ScoreWall wall;
	
    private Context context;
    
	public PagerManager(Context context, Intent intent) {
		this.context = context;
        wall = ScoreWall.getInstance(context);
        
		if (intent != null) {
			// The start position comes from the PHOTOTAG extra and defaults to 0 when the extra is
			// absent or no intent is given.
			int index = intent.getIntExtra(PHOTOTAG, 0);
			currentIndex += index;
		}
		
		bitmaplist = new Bitmap[photoSize];
	}

	public Bitmap[] getBitmapList() {
		return bitmaplist;
	}

	public int getMaxSize() {
		return bitmaplist.length;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int newIndex) {
		currentIndex = newIndex;
	}

	public void save() {
		if(checkUnlock()){
			// A new FileLocalTask is built each time because an AsyncTask instance can execute
			// only once. A tap while the previous insert is still RUNNING is ignored, while a
			// pending or finished task is replaced.
			if(insertTask == null || AsyncTask.Status.RUNNING !=insertTask.getStatus()){
				int R_string_msg_start_share = context.getResources().getIdentifier("msg_start_share", "string", context.getPackageName());
			   	String msg = context.getString(R_string_msg_start_share);
			   	
				insertTask = new FileLocalTask(context, msg, currentIndex, FileLocalTask.ACTION_INSERT);
				insertTask.execute();
			}
		}
	}

	public void share() {
		if(checkUnlock()){
			// Same pattern as save, but with its own task field, so a save and a share can run at
			// the same time.
			if(shareTask == null || AsyncTask.Status.RUNNING !=shareTask.getStatus()){
				int R_string_msg_start_share = context.getResources().getIdentifier("msg_start_share", "string", context.getPackageName());
	 		   	String msg = context.getString(R_string_msg_start_share);
	 		   	
				shareTask = new FileLocalTask(context, msg, currentIndex, FileLocalTask.ACTION_SHARE);
				shareTask.execute();			
			}
		}
	}
	
	public void setWallpaper(){
		if(checkUnlock()){
			if(wallpaperTask == null || wallpaperTask.getStatus() !=AsyncTask.Status.RUNNING){
				wallpaperTask = new SetWallpaperTask(context);
				wallpaperTask.execute();
			}
		}
	}
	
	/**
	 * Unlike isUnlock, this shows a toast when the current photo is locked.
	 */
	public boolean checkUnlock(){
		boolean isUnlock = false;
		if(wall.isUnlock(currentIndex)){
			isUnlock = true;
		}else{
			int R_string_msg_wallpaper_is_lock = context.getResources().getIdentifier("msg_wallpaper_is_lock", "string", context.getPackageName());
			Toast.makeText(context, R_string_msg_wallpaper_is_lock, Toast.LENGTH_SHORT).show();
		}
		
		return isUnlock;
	}
	
	public boolean isUnlock(){
		return wall.isUnlock(currentIndex);
	}

	public boolean isUnlock(int index){
		return wall.isUnlock(index);
	}
	
	/**
	 * The parameter shadows the field. A locked index is replaced by -1 before FileUtils is asked
	 * for the asset name.
	 */
	public Bitmap getBitmap(int currentIndex){
		int index = -1;
		if(isUnlock(currentIndex)){
			index = currentIndex;
		}
		
		InputStream is = null;
		try {
			is = context.getAssets().open(FileUtils.getPhotoName(index));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the asset cannot be opened; decodeStream may also return null for data
		// it cannot decode.
		if (is == null)
			return null;
		Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
}
