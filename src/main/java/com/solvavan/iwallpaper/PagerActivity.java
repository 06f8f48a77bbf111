/*
 * Shows a pager of wallpaper photos under a title bar with back, save, share and set-wallpaper
 * controls. onCreate resolves the layout and view ids by name, then hands the ScalePagerView a
 * PagerManager built from the launching Intent and sizes the title bar. When the pager reports a
 * page change, the manager's current index is updated and the store dialog opens if that page is
 * not unlocked. An update callback from the pager toggles the title bar. Setting a wallpaper
 * copies the current photo out of assets if needed, sends it to a crop activity, and asks the
 * manager to apply it only when the crop succeeds.
 */
package com.solvavan.iwallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavan.iwallpaper.interf.PagerChangeListener;
import com.solvavan.iwallpaper.manager.PagerManager;
import com.solvavan.iwallpaper.utils.FileUtils;
import com.solvavan.iwallpaper.utils.ScreenUtil;
import com.solvavan.iwallpaper.view.AppstoreDialog;
import com.solvavan.iwallpaper.view.ScalePagerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PagerActivity extends BaseActivity implements View.OnClickListener,
		PagerChangeListener {

	private final String TAG = "pager";

	private ImageView ivMenuBack, ivMenuSave, ivMenuShare;
	private TextView tvMenuSetWallpaper;
	private View inTitle;
	private ScalePagerView pagerView;
	private ViewTreeObserver observer;
	private PagerManager manager;
	private AppstoreDialog dialog;
	/**
	 * Request code checked in onActivityResult, so that only the crop result leads to setting the
	 * wallpaper.
	 */
	private int REQUEST_CROP = 100;

	/**
	 * Starts true because the title bar is visible at creation; showTitle flips it on each
	 * onUpdate.
	 */
	private boolean isShowTitle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "===========onCreate()===========");

		// Ids are resolved by name through getIdentifier rather than R constants; a name that does
		// not exist yields 0.
		int idLayout = getResources().getIdentifier("activity_pager",
				"layout", this.getPackageName());
		setContentView(idLayout);
		// findViews must run first, because setProperties uses inTitle, pagerView and the menu
		// views that it fills.
		findViews();
		setProperties();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "===========onDestroy()===========");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "===========onPause()===========");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including the return from the crop activity.
		pagerView.updateCurIndex();
		Log.d(TAG, "===========onResume()===========");
	}

	private void showAppstore() {
		// The dialog is built lazily on the first locked page and reused after that.
		if (this.dialog == null) {
			int style = this.getResources().getIdentifier("MyDialog", "style",
					this.getPackageName());
			this.dialog = new AppstoreDialog(this, style);
		}
		dialog.showDialog();
	}

	private void setProperties() {
		// The pager view is given the same manager that later receives index changes in
		// onPagerChanged.
		manager = new PagerManager(PagerActivity.this, getIntent());
		pagerView.setPagerManager(manager);

		setMenuClickListener();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inTitle
				.getLayoutParams();
		params.height = ScreenUtil.adjustTitleHeight();
		inTitle.setLayoutParams(params);
		tvMenuSetWallpaper.setTextSize(ScreenUtil.adjustFontSize());
		// animHide and animShow are inherited. Fill-after keeps the title bar in its end state
		// instead of letting it snap back when an animation ends.
		animHide.setFillAfter(true);
		animShow.setFillAfter(true);
	}

	private void setMenuClickListener() {
		ivMenuBack.setOnClickListener(this);
		ivMenuSave.setOnClickListener(this);
		tvMenuSetWallpaper.setOnClickListener(this);
		ivMenuShare.setOnClickListener(this);
	}

	/**
	 * Used while the title bar is hidden, so its buttons cannot react to taps while the bar is out
	 * of view.
	 */
	private void setMenuClickCancel() {
		ivMenuBack.setOnClickListener(null);
		ivMenuSave.setOnClickListener(null);
		tvMenuSetWallpaper.setOnClickListener(null);
		ivMenuShare.setOnClickListener(null);
	}

	private void findViews() {

		int backId = PagerActivity.this.getResources().getIdentifier(
				"iv_menu_back", "id", this.getPackageName());
		int saveId = PagerActivity.this.getResources().getIdentifier(
				"iv_menu_save", "id", this.getPackageName());

		int shareId = PagerActivity.this.getResources().getIdentifier(
				"iv_menu_share", "id", this.getPackageName());
		int setWallpaperId = PagerActivity.this.getResources().getIdentifier(
				"tv_menu_setwallpaper", "id", this.getPackageName());
		int resPagerViewId = this.getResources().getIdentifier("pagerview",
				"id", this.getPackageName());
		int resTitleId = this.getResources().getIdentifier("in_pager_title",
				"id", this.getPackageName());
		inTitle = this.findViewById(resTitleId);
		ivMenuBack = (ImageView) findViewById(backId);
		ivMenuSave = (ImageView) findViewById(saveId);

		ivMenuShare = (ImageView) findViewById(shareId);
		tvMenuSetWallpaper = (TextView) findViewById(setWallpaperId);
		pagerView = (ScalePagerView) findViewById(resPagerViewId);
		pagerView.setPagerChangeListener(this);
		observer = pagerView.getViewTreeObserver();
		// Fires before every draw of the view tree, not only the first, so initViewSize runs
		// repeatedly; returning true lets each draw go ahead.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				pagerView.initViewSize();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in findViews.
		if (v == ivMenuBack) {
			finish();
		} else if (v == ivMenuShare) {
			share();
		} else if (v == ivMenuSave) {
			save();
		} else if (v == tvMenuSetWallpaper) {
			setWallpaper();
		}
	}

	private void setWallpaper() {
		// A locked photo is refused with a toast before anything is copied or cropped.
		if (manager.checkUnlock()) {
			crop();
		}
	}

	private void crop() {
		// The current photo lives at photo<index>.jpg in the photo directory; for example, index 3
		// gives photo3.jpg.
		File file = new File(FileUtils.photoFile.getPath(), "/photo"
				+ manager.getCurrentIndex() + ".jpg");
		InputStream is = null;
		// If the file is not there yet, the asset with the same name is copied in. If the asset
		// cannot be opened, the method returns without cropping.
		if (file == null || !file.exists()) {
			try {
				is = getAssets().open("photo" + manager.getCurrentIndex() + ".jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is == null){
				return;
			}
			FileUtils.copyFile(is, file);
		}
		WallpaperManager wmanager = WallpaperManager.getInstance(this);
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The data URI is built from the same path as the file above, so the crop activity reads
		// the copied photo.
		intent.setDataAndType(Uri.parse("file://" + FileUtils.photoFile.getPath()
				+ "/photo" + manager.getCurrentIndex() + ".jpg"), "image/*");
		Log.d(TAG, "URI = " + intent.getData().toString());
		// The aspect extras use the wallpaper's desired minimum size, so the crop frame has the
		// home wallpaper's proportions; the result is written to FileUtils.tempFile.
		intent.putExtra("aspectX", wmanager.getDesiredMinimumWidth());
		intent.putExtra("aspectY", wmanager.getDesiredMinimumHeight());
		intent.putExtra("scale", true);
		intent.putExtra("crop", "true");
		intent.putExtra("output", Uri.fromFile(FileUtils.tempFile));
		startActivityForResult(intent, REQUEST_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed crop leaves the current wallpaper unchanged.
		if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
			manager.setWallpaper();
		}
	}

	private void share() {
		manager.share();
	}

	/**
	 * 保存图片
	 */
	private void save() {
		manager.save();

	}



	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onPagerChanged(int curIndex) {
		// The index is stored before the lock check, so isUnlock is asked while the manager holds
		// the new page.
		manager.setCurrentIndex(curIndex);
		if (!manager.isUnlock()) {
			showAppstore();
		}

	}

	@Override
	public void onUpdate() {
		showTitle();
	}

	private void showTitle() {
		// Each call reverses the state. Hiding removes the menu listeners before animating, and
		// showing restores them.
		if (isShowTitle) {
			setMenuClickCancel();
			inTitle.startAnimation(animHide);
			isShowTitle = false;
		} else {
			setMenuClickListener();
			inTitle.startAnimation(animShow);
			isShowTitle = true;
		}
	}
}
