/*
 * Main screen: a two-column waterfall of photos bundled as assets inside MainScrollView, with a
 * title bar that animates in and out, a popup menu and two store dialogs. onCreate runs findViews
 * before setProperties because adjustTitleSize and initView use the views it found. Tapping a tile
 * opens PagerActivity with its position if manager.checkedUnlock allows it, otherwise the app
 * store dialog. onResume registers the scroll view and refreshes the photos, onPause unregisters
 * it and clears the image loader caches. Leaving by back needs two presses within two seconds.
 */
package com.solvavan.iwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvavan.iwallpaper.interf.PhotoRefresh;
import com.solvavan.iwallpaper.interf.TitlebarRefresh;
import com.solvavan.iwallpaper.manager.MainManager;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.ScreenUtil;
import com.solvavan.iwallpaper.view.AppstoreDialog;
import com.solvavan.iwallpaper.view.MainScrollView;
import com.solvavan.iwallpaper.view.WallPaperStoreDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends BaseActivity implements PhotoRefresh, TitlebarRefresh, View.OnClickListener{
	private MainScrollView scrollview;
	private TextView tvTitleMenu, tvTitleMore, tvMenuFeedback, tvMenuMore, tvMenuUnlock;
	private AppstoreDialog dialog;
	private WallPaperStoreDialog paperDialog;
	private MainManager manager;
	/**
	 * Message code that the handler uses to reset the exit flag.
	 */
	private final int EXIT = -100;
	private final String TAG = "main";
	/**
	 * Per-instance flag, so the start event is sent once per activity instance rather than on
	 * every resume.
	 */
	private boolean isPkgNamePushed = false;
	private View vTitlebar;
	private ImageView ivIcon;
	private PopupWindow popWindow;
	/**
	 * Title bar height in pixels, computed once and reused for the bar, its icon and the
	 * placeholder tiles.
	 */
	private int titlebarHeight = 0;
	private boolean exit = false;
	private LayoutInflater inflater;
	private AssetManager assets;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "==========onCreate()=========");
		int portlayout = getResources().getIdentifier("activity_main", "layout", getPackageName());
		setContentView(portlayout);
		findViews();
		setProperties();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "==========onDestroy()=========");
	}


	@Override
	protected void onPause() {
		super.onPause();
		if(scrollview != null){			
			scrollview.unregister();
		}
		// Both the memory cache and the disc cache of the shared ImageLoader are cleared every
		// time this screen pauses.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		Log.d(TAG, "==========onPause()=========");
	}


	private void showAppstore(){
		hideMenu();
		if(dialog==null){
			int nTheme = getResources().getIdentifier("MyDialog", "style",
					getPackageName());
			dialog = new AppstoreDialog(this, nTheme);
		}
		dialog.showDialog();
	}
	
	private void createMenu() {
		// The popup is built only on first use and then reused; initMenu wires its three entries
		// to this activity's onClick.
		if (popWindow == null) {
			Log.d(TAG, "createPopwindow");
			LayoutInflater layout = getLayoutInflater();
			int menulayout = getResources().getIdentifier("menu_main", "layout",
					getPackageName());
			View view = layout.inflate(menulayout, null);
			popWindow = new PopupWindow(view);
			popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			initMenu(view);
		}
	}

	private void showMenu() {
		if (popWindow == null) {
			createMenu();
		}
		if (!popWindow.isShowing()) {
			// Drops the menu down below the menu button in the title bar.
			popWindow.showAsDropDown(tvTitleMenu);
		}
	}

	private void hideMenu() {
		Log.d(TAG, "----hideMenu----");
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

	private void initMenu(View view) {
		int feedid = getResources().getIdentifier("tv_menu_feedback", "id",
				getPackageName());
		int moreid = getResources().getIdentifier("tv_menu_more", "id",
				getPackageName());
		int unlockid = getResources().getIdentifier("tv_menu_unlock", "id",
				getPackageName());

		tvMenuFeedback = (TextView) view.findViewById(feedid);
		tvMenuMore = (TextView) view.findViewById(moreid);
		tvMenuUnlock = (TextView) view.findViewById(unlockid);

		tvMenuUnlock.setOnClickListener(this);
		tvMenuFeedback.setOnClickListener(this);
		tvMenuMore.setOnClickListener(this);
	}
	
	private void showWallpaperStore() {
		hideMenu();
		if (paperDialog == null) {
			int nTheme = getResources().getIdentifier("MyDialog", "style",
					getPackageName());
			paperDialog = new WallPaperStoreDialog(this, nTheme);
		}
		paperDialog.showDialog();
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "==========onResume()=========");
		onPhotoRefresh();
		hideMenu();
		if(scrollview != null){
			scrollview.register(this);
		}
		// The install event is sent only once per installation, because its flag is stored in
		// default shared preferences; commit writes it synchronously.
		if(!isPkgNamePushed){
			MobclickAgent.onEvent(this, "start_package_name", getPackageName());
			isPkgNamePushed = true;
			String key = "IS_INSTALL_PKG_NAME_PUSHED";
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			if(!sp.getBoolean(key, false)){
				MobclickAgent.onEvent(this, "install_package_name", getPackageName());
				sp.edit().putBoolean(key, true).commit();
			}
		}
	}
	
	private void setProperties(){
		inflater = LayoutInflater.from(this);
		assets = getAssets();
		manager = new MainManager(this);
		// Must run before initView, since the placeholder tiles take their height from
		// titlebarHeight.
		adjustTitleSize();
		manager.init();
		tvTitleMenu.setOnClickListener(this);
		tvTitleMore.setOnClickListener(this);	
		initView();
	}
	
	private void initView(){
		// Fallback size used when the asset cannot be opened.
		int lockImgw = 305;
		int lockImgh = 270;
		String lockImg = "assets://photo-1.jpg";
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Decodes only the image dimensions, without allocating pixels.
		option.inJustDecodeBounds = true;
		InputStream is = null;
		try {
			is = assets.open("photo-1.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(is!=null){
			BitmapFactory.decodeStream(is, null, option);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each column is half the screen minus a 5dp gap; for example with screenW 1080 and
			// dip2px(5) = 15, width is 532, and an 600x800 image gives height 532*800/600 = 709.
			lockImgw = (ScreenUtil.screenW - ScreenUtil.dip2px(5))/2;
			int w = option.outWidth;
			int h = option.outHeight;
			lockImgh = (lockImgw*h)/w;
		}
		int llframid = getResources()
				.getIdentifier("ll_left_frame", "id", getPackageName());
		int lrframid = getResources()
				.getIdentifier("ll_right_frame", "id", getPackageName());
		LinearLayout llleft = (LinearLayout) findViewById(llframid);
		LinearLayout llright = (LinearLayout) findViewById(lrframid);
		scrollview.init(llleft, llright);
		// Starting at -2 adds two placeholder tiles before photos 0 to PHOTO_SIZE-1.
		for(int i=-2; i<ScoreWall.PHOTO_SIZE; ++i){
			addView(i, lockImgw, lockImgh, lockImg);
		}
	}
	
	private void addView(final int position, int lockImgW, int lockImgH, String lockImg){
		int p = position;
		// Both -1 and -2 take the placeholder branch; the click listener still receives the
		// original position.
		if(p==-1){
			p=-2;
		}
		int layout = getResources().getIdentifier("item_waterfall", "layout", getPackageName());
		int ivid = getResources().getIdentifier("iv_item_waterfall", "id", getPackageName());
		
		View view = inflater.inflate(layout, null);
		ImageView iv = (ImageView) view.findViewById(ivid);
		
		int dstw = (ScreenUtil.screenW - ScreenUtil.dip2px(5))/2;
		int dsth;
		if(p<0){
			// placeholder items under the title bar
			dsth= titlebarHeight + ScreenUtil.dip2px(5);
			scrollview.addView(view, iv, dstw, dsth, lockImgW, lockImgH, null, lockImg);
		}else{
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			InputStream is = null;
			try {
				is = assets.open("photo" + p + ".jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A photo asset that cannot be opened is skipped entirely, so no tile and no click
			// listener are added for it.
			if(is==null){
				return;
			}
			BitmapFactory.decodeStream(is, null, option);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			int w = option.outWidth;
			int h = option.outHeight;
			// Same aspect-ratio rule as initView: column width times height over width, truncated.
			dsth = (dstw*h)/w;
			
			scrollview.addView(view, iv, dstw, dsth, lockImgW, lockImgH, "assets://photo" + p + ".jpg", lockImg);
		}

		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Placeholder positions -2 and -1 reach this check as well.
				if(manager.checkedUnlock(position)){
					Intent intent = new Intent();
					intent.putExtra("phototag", position);
					intent.setClass(MainActivity.this, PagerActivity.class);
					startActivity(intent);
				}else{
					showAppstore();
				}
			}
		});
	}
	
	private void adjustTitleSize() {
		if (titlebarHeight == 0) {
			titlebarHeight = ScreenUtil.adjustTitleHeight();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vTitlebar.getLayoutParams();
		params.height = titlebarHeight;
		vTitlebar.setLayoutParams(params);
		
		LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) ivIcon.getLayoutParams();
		// Icon is square, 20 pixels smaller than the bar, for example a 100px bar gives an 80x80
		// icon with a 10px left margin; these are raw pixels, not dp.
		llparams.width = ( titlebarHeight - 20);
		llparams.height = ( titlebarHeight - 20);
		llparams.leftMargin = 10;
		ivIcon.setLayoutParams(llparams);
	}
	
	private void findViews() {
		int scrollviewid = getResources().getIdentifier("sv_scrollview", "id",
				getPackageName());
		this.scrollview = (MainScrollView) findViewById(scrollviewid);
				
		int titlebarid = getResources().getIdentifier("in_title_bar", "id",
	    		getPackageName());
		vTitlebar = findViewById(titlebarid);
		
		int iconid = getResources().getIdentifier("iv_main_title_icon", "id",
	    		getPackageName());
		ivIcon = (ImageView) vTitlebar.findViewById(iconid);
		
		int moreid = getResources().getIdentifier("tv_main_title_more", "id",
	    		getPackageName());
		tvTitleMore = (TextView) vTitlebar.findViewById(moreid);
		
		int menuid = getResources().getIdentifier("tv_main_title_menu", "id",
    			getPackageName());
		tvTitleMenu = (TextView) vTitlebar.findViewById(menuid);
	}
	

	@Override
	public void onPhotoRefresh() {
		if(scrollview != null){			
			scrollview.resetAllViews();
			scrollview.updateViews();
		}
	}

	@Override
	public void onPhotoRefreshErr(String result) {
			
	}

	@Override
	public void onCancel() {
			
	}

	@Override
	public void onBackPressed() {
		// An open menu absorbs the back press without starting the exit countdown.
		if(popWindow!=null && popWindow.isShowing()){
			hideMenu();			
		}else
		if(exit){
			finish();
		}else{
			int id = getResources().getIdentifier("msg_exit", "string", getPackageName());
			Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
			// Shows the hint, arms the exit flag and schedules its reset after 2000 ms; a second
			// press before then finishes the activity.
			handler.sendEmptyMessageDelayed(EXIT, 2000);
			exit = true;			
		}
	}

	@Override
	public void onRefresh(boolean state) {
		if(state){
			vTitlebar.startAnimation(animShow);
		}else{
			vTitlebar.startAnimation(animHide);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == animHide){
			// Hidden only after the hide animation ends, so the bar stays visible while it slides
			// out and then takes no layout space.
			vTitlebar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
			
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if(animation == animShow){
			// Made visible at the start of the show animation so the animation itself can be seen.
			vTitlebar.setVisibility(View.VISIBLE);
		}
		hideMenu();
	}

	@Override
	public void onClick(View v) {
		if(v==tvTitleMenu){
			if(popWindow!=null && popWindow.isShowing()){
				hideMenu();
			}else{
				showMenu();
			}
		}else if(v==tvTitleMore || v==tvMenuMore){
			showWallpaperStore();
		}else if(v==tvMenuFeedback){
			startFeedback();
		}else if(v==tvMenuUnlock){
			showAppstore();
		}
	}

	private void startFeedback(){
		hideMenu();
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
	}

	// resets the "press back again to exit" state
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only EXIT is handled; any other message code is ignored.
			switch (msg.what) {
			case EXIT:
				exit = false;
				break;
			}
		}
	};
}
