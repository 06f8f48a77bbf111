/*
 * Keeps one process-wide ScoreWall that stores, in a private SharedPreferences file, two fetched
 * JSON lists, the time each was last saved and a count of unlock steps. init must run first,
 * because isUnlock reads the UNLOCK_INIT and UNLOCK_CELL values it loads. AppInfoListTask, started
 * by startTask, checks the canDownload methods and stores what it fetches through the save
 * methods, which also stamp the times that gate the next fetch.
 */
package com.solvavan.iwallpaper.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solvavan.iwallpaper.WallpaperApplication;
import com.solvavan.iwallpaper.task.AppInfoListTask;
import com.solvavan.iwallpaper.utils.Utils;

public class ScoreWall {
	public static final String TAG = "ScoreWall";
	public static int PHOTO_SIZE;
	public static int UNLOCK_CELL;
	public static int UNLOCK_INIT;
	
	private static ScoreWall scoreWall = null;
	private SharedPreferences sp;
	private Context context;
	private AppInfoListTask task;

	private final String WALL_FILE = "wall_file" + WallpaperApplication.PACKNAME;
	
	private final String WALL_UNLOCK_COUNT = "wall_unlock_count_" + WallpaperApplication.PACKNAME;
	
	private final String WALL_APP_LIST = WallpaperApplication.PACKNAME;
	
	private final String IWALLPAPER_APP_LIST = WallpaperApplication.PACKNAME + "iwallpaper_";
	
	private final String APP_LIST_TIME = "app_time_" + WallpaperApplication.PACKNAME;
	
	private final String PAPER_LIST_TIME = "paper_time_" + WallpaperApplication.PACKNAME;

	// number of unlock steps granted so far
	private int wallUnlockCount = 0;

	/**
	 * Until this runs the static sizes stay 0, so isUnlock treats every index as locked.
	 */
	public static void init(Context context) {
		PHOTO_SIZE = Utils.getMetaIntValue(context, "photo_size");
		UNLOCK_CELL = Utils.getMetaIntValue(context, "unlock_cell");
		UNLOCK_INIT = Utils.getMetaIntValue(context, "unlock_init");
	}
	
	/**
	 * Creates the instance lazily from the application context, so the singleton never holds the
	 * caller's own context.
	 */
	public static ScoreWall getInstance(Context context) {
		if(scoreWall == null) {
			scoreWall = new ScoreWall(context.getApplicationContext());
		}
		return scoreWall;
	}
	
	private ScoreWall(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(WALL_FILE, Context.MODE_PRIVATE);
		initWallValue();
	}
	public void savePaperTime() {
		sp.edit().putLong(PAPER_LIST_TIME, System.currentTimeMillis()).commit();
	} 
	public void saveAppTime() {
		sp.edit().putLong(APP_LIST_TIME, System.currentTimeMillis()).commit();
	}
	/**
	 * True when no time was saved yet (0) or more than 24 hours (86,400,000 ms) have passed; a
	 * save 23 hours ago gives false. canDownloadPaperList applies the same rule to
	 * PAPER_LIST_TIME.
	 */
	public boolean canDownloadAppList() {
		boolean can = true;
		long time = sp.getLong(APP_LIST_TIME, 0);
		if(time != 0) {
			time = System.currentTimeMillis() - time;
			System.out.println("time = " + time);
			if(time <= 24 * 3600 * 1000) {
				can = false;
			}
		}
		return can;
	}
	public boolean canDownloadPaperList() {
		boolean can = true;
		long time = sp.getLong(PAPER_LIST_TIME, 0);
		if(time != 0) {
			time = System.currentTimeMillis() - time;
			System.out.println("time = " + time);
			if(time <= 24 * 3600 * 1000) {
				can = false;
			}
		}
		return can;
	}
 	public String getJsonString() {
		return sp.getString(WALL_APP_LIST, null);
	}
	/**
	 * Saving also stamps APP_LIST_TIME, which blocks another download for 24 hours.
	 */
	public void saveJsonString(String jsonstring) {
		sp.edit().putString(WALL_APP_LIST, jsonstring).commit();
		saveAppTime();
	}
	public String getPaperJsonString() {
		return sp.getString(IWALLPAPER_APP_LIST, null);
	}
	public void savePaperJsonString(String jsonstring) {
		sp.edit().putString(IWALLPAPER_APP_LIST, jsonstring).commit();
		savePaperTime();
	}
	
	private void initWallValue() {
		wallUnlockCount = sp.getInt(WALL_UNLOCK_COUNT, 0);
	}

	/**
	 * Leaves a fetch that is still running to finish; only a new task (none yet, or the last one
	 * finished) is executed.
	 */
	public void startTask() {
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new AppInfoListTask(context);
			task.execute();
		}
	}

	/**
	 * With UNLOCK_INIT 4, UNLOCK_CELL 2 and 3 unlocks the limit is 4 + 3 * 2 = 10, so indices 0 to
	 * 9 are unlocked.
	 */
	public boolean isUnlock(int i) {
		int curUnlockSize = UNLOCK_INIT + wallUnlockCount * UNLOCK_CELL;
		return i < curUnlockSize;
	}

	public void unlock() {
		saveLockStatus();
	}
	/**
	 * Increments before committing, so the in-memory count and the stored count match after each
	 * unlock.
	 */
	private void saveLockStatus() {
		wallUnlockCount++;
		sp.edit().putInt(WALL_UNLOCK_COUNT, wallUnlockCount).commit();
	}
}
