/*
 * Shows a single app entry taken from WallpaperStoreManager.curAppInfo: its title, its icon, a
 * horizontal strip of preview images and a download control. onCreate looks up the layout and view
 * ids by name, then setProperties fills the views. It also registers a pre-draw listener, so
 * previews are requested only once the frame has a nonzero height, since onLoadingComplete sizes
 * each preview from that height. Tapping the download text either installs a package file that is
 * already present or starts a download.
 */
package com.solvavan.iwallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvavan.iwallpaper.manager.WallpaperStoreManager;
import com.solvavan.iwallpaper.model.AppInfo;
import com.solvavan.iwallpaper.utils.AppUtils;
import com.solvavan.iwallpaper.utils.ScreenUtil;

public class DetailActivity extends Activity implements View.OnClickListener, ImageLoadingListener {
	private AppInfo appinfo;
	private TextView tvTitle, tvDownload;
	private ImageView ivIcon;
	private ImageLoader loader;
	private ViewTreeObserver frameObserver;
	private LinearLayout llFrame;
	/**
	 * Guards against repeated loads: the pre-draw listener stays registered and runs before every
	 * frame, so without this flag every frame would start the whole set of loads again.
	 */
	private boolean loadPhoto = false;
	/**
	 * Strip height in pixels, read once from llFrame and then kept, so all previews share one
	 * height.
	 */
	private int photoH;
	/**
	 * Counts previews already added; only the first gets padding on both sides.
	 */
	private int childCount = 0;
	private int space = ScreenUtil.dip2px(5);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int portlayout = getResources().getIdentifier("activity_detail", "layout", getPackageName());
		setContentView(portlayout);
		findViews();
		setProperties();
	}
	
	private void findViews(){
		int titleid = getResources().getIdentifier("tv_detail_title", "id", getPackageName());
		int iconid = getResources().getIdentifier("iv_detail_icon", "id", getPackageName());
		int frameid = getResources().getIdentifier("ll_preview_frame", "id", getPackageName());
		int downloadid = getResources().getIdentifier("tv_detail_download", "id", getPackageName());
		
		tvTitle = (TextView) findViewById(titleid);
		ivIcon = (ImageView)findViewById(iconid);
		llFrame = (LinearLayout) findViewById(frameid);
		tvDownload = (TextView) findViewById(downloadid);
	}
	
	private void setProperties(){
		appinfo = WallpaperStoreManager.curAppInfo;
		// Without a current entry there is nothing to show, so the screen closes and the return
		// skips every view setup below.
		if(appinfo==null){
			finish();
			return;
		}
		loader=ImageLoader.getInstance();
		tvTitle.setText(appinfo.title);
		
		tvDownload.setOnClickListener(this);
		loader.displayImage(appinfo.iconurl, ivIcon);
		
		// wait until the frame has a height before loading the previews
		frameObserver = llFrame.getViewTreeObserver();
		frameObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(photoH<=0){
					photoH = llFrame.getHeight();
				}
				if(photoH>0 && loadPhoto == false){
					loadPhoto = true;
					loadPhoto();
				}
				// Returning true lets the frame draw go ahead.
				return true;
			}

		});
	}
	
	private void loadPhoto(){
		int len = appinfo.imageList.size();
		// Loads are asynchronous, so previews are added in whatever order they finish, not
		// necessarily in list order.
		for(int i=0; i<len; ++i){
			loader.loadImage(appinfo.imageList.get(i), this);
		}
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
			
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Keeps the bitmap's aspect ratio at the strip height, for example photoH 400 with a
		// 600x800 bitmap gives 400*600/800 = 300; integer division truncates.
		params.width = photoH*bitmap.getWidth()/bitmap.getHeight();
		if(childCount==0){
			iv.setPadding(space, 0, space, 0);
			// The first preview gets left and right padding; each later one only right padding,
			// and the width grows to match so the image area keeps its ratio.
			params.width+=(space*2);
		}else{
			iv.setPadding(0, 0, space, 0);
			params.width+=space;
		}
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		++childCount;
		iv.setImageBitmap(bitmap);
		llFrame.addView(iv);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
			
	}
	
	@Override
	public void onClick(View v) {
		if(v==tvDownload){
			// 文件夹里有安装包，直接安装
			if(AppUtils.checkAPKInFile(appinfo)){
				AppUtils.installAPK(this, appinfo.packageName, false);
			}else{
				// 下载
				long id=AppUtils.downloadAPK(this, appinfo, false);
				// The download id and package name are handed to AppUtils.putMap.
				AppUtils.putMap(id, appinfo.packageName, false);
			}
		}
	}

}
