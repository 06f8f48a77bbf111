/*
 * Sets up process-wide state when the app starts: screen data, file locations, ScoreWall, the
 * system DownloadManager, the image loader, and two sets of image display options kept in static
 * fields for other classes. It then registers two AppBroadcastReceivers, one for finished
 * downloads and one for an action filtered on the package data scheme, and unregisters them in
 * onTerminate.
 */
package com.solvavan.iwallpaper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.receiver.AppBroadcastReceiver;
import com.solvavan.iwallpaper.utils.FileUtils;
import com.solvavan.iwallpaper.utils.ScreenUtil;
import com.solvavan.iwallpaper.utils.Utils;
import com.solvavan.iwallpaper.utils.WallpaperImageDownloader;

public class WallpaperApplication extends FrontiaApplication {
	/**
	 * Static fields stay null until onCreate fills them.
	 */
	public static String PACKNAME;

	protected AppBroadcastReceiver receiverInstall;
	protected AppBroadcastReceiver receiverDownload;
	protected IntentFilter filterInstall;
	protected IntentFilter filterDownload;
	public static DownloadManager manager;
	public static DisplayImageOptions iconDisplayOpts, snapshotDisplayOpts;

	@Override
	public void onCreate() {
		super.onCreate();
		ScreenUtil.initScreenData(this);
		FileUtils.createFile(this);
		ScoreWall.init(this);
		// ic_load is the placeholder for snapshots, and ic_launcher is the placeholder for icons.
		int idLoadRes = this.getResources().getIdentifier("ic_load",
				"drawable", this.getPackageName());
		int idEmptyRes = this.getResources().getIdentifier("ic_launcher",
				"drawable", this.getPackageName());
		PACKNAME = this.getPackageName();
		manager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Image loader setup: 3 worker threads one step below normal priority, a 4 MB memory cache
		// (4 * 1024 * 1024 bytes), MD5-hashed disk cache file names, first-in-first-out task
		// order, and the app's own downloader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(3)
				.memoryCacheSize(4 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.imageDownloader(new WallpaperImageDownloader(getApplicationContext()))
				.build();
		ImageLoader.getInstance().init(config);
		iconDisplayOpts = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(idEmptyRes)
				.showImageOnFail(idEmptyRes) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.build();

		snapshotDisplayOpts = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(idLoadRes)
				.showImageOnFail(idLoadRes) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		registerReceiver();
		
	}

	@Override
	public void onTerminate() {
		unregisterReceiver();
		super.onTerminate();
	}

	private void registerReceiver() {
		// Receivers and filters are created only once, but registration runs on every call.
		if (receiverInstall == null) {
			receiverInstall = new AppBroadcastReceiver();
			filterInstall = new IntentFilter();
			filterInstall.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		}
		if (receiverDownload == null) {
			receiverDownload = new AppBroadcastReceiver();
			filterDownload = new IntentFilter();
			filterDownload.addAction(String.valueOf(Utils.chars));
			// The package data scheme limits this filter to intents that carry a package: URI.
			filterDownload.addDataScheme("package");
		}
		registerReceiver(receiverInstall, filterInstall);
		registerReceiver(receiverDownload, filterDownload);
	}

	/**
	 * Unregisters in the reverse order of registration, skipping any receiver that was never
	 * created.
	 */
	private void unregisterReceiver() {
		if (receiverDownload != null) {
			unregisterReceiver(receiverDownload);
		}
		if (receiverInstall != null) {
			unregisterReceiver(receiverInstall);
		}
	}
}
