/*
 * A two-column scroll view of image tiles that loads images only for tiles near the screen.
 * Callers register tiles with addView and set the columns with init(left, right). resetAllViews
 * then places each tile in the shorter column, sizing it by whether ScoreWall reports it unlocked.
 * When the scroll offset has moved more than 30px, updateViews shifts each tile's rectangle by the
 * scroll. It then asks ImageLoader to load tiles entering the band and clears tiles leaving it. As
 * the loader's listener, this view shows a centred icon while loading and the stretched bitmap
 * once it arrives.
 */
package com.solvavan.iwallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvavan.iwallpaper.WallpaperApplication;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.ScreenUtil;

import java.util.ArrayList;

public class WallScrollView extends ScrollView implements
		ImageLoadingListener {

	/**
	 * List order matters: the index decides the lock lookup and which tiles updateViews skips.
	 */
	private ArrayList<ViewData> viewDatalist;
	/**
	 * Running column heights in pixels, used to pick the shorter column.
	 */
	private int leftHeight;
	private int rightHeight;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private Rect visibleRect;
	private ImageLoader loader;
	private ScoreWall scorewall;

	private int iconResId;

	/**
	 * The scroll offset at the last updateViews, used to throttle it.
	 */
	private int oldScrollY = 0;

	public WallScrollView(Context context) {
		super(context);
		init(context);
	}

	public WallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WallScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageView getChildImage(int index) {
		return null;
	}

	/**
	 * This only records the tile; nothing is added to a layout until resetAllViews.
	 */
	public void addView(View view, ImageView iv, int width, int height,
			int lockWidth, int lockHeight, String uri, String lockUri) {
		ViewData vd = new ViewData();
		vd.lockHeight = lockHeight;
		vd.lockWidth = lockWidth;
		vd.height = height;
		vd.width = width;
		vd.uri = uri;
		vd.view = view;
		vd.iv = iv;
		vd.lockUri = lockUri;
		viewDatalist.add(vd);
	}

	public void updateViews() {
		System.out.println("<----updateviews---->");
		int scrollY = getScrollY();
		int length = viewDatalist.size();
		for (int i = 0; i < length; i++) {
			// Entries 0 and 1 are never loaded or cleared by this pass.
			if (i >= 2) {
				ViewData vd = viewDatalist.get(i);
				vd.setOffset(scrollY);
				String uri;
				if (vd.isUnlock)
					uri = vd.uri;
				else
					uri = vd.lockUri;
				// Rect.intersect clips vd.rect in place, but setOffset rewrites top and bottom
				// before every test, so the clipping does not carry over.
				if (vd.rect.intersect(visibleRect)) {
					if (!vd.isLoad) {
						vd.isLoad = true;
						loader.displayImage(uri, vd.iv,
								WallpaperApplication.snapshotDisplayOpts, this);
					}
				} else if (vd.isLoad) {
					// Clearing isLoad lets the tile be requested again when it returns to the
					// band.
					vd.isLoad = false;
					loader.displayImage(null, vd.iv,
								WallpaperApplication.snapshotDisplayOpts, this);
				}
			}
		}
	}

	@Override
	protected int computeVerticalScrollOffset() {
		int scrollY = super.computeVerticalScrollOffset();
		// With oldScrollY 100, a scrollY of 131 differs by 31 and triggers an update, while 120
		// differs by 20 and does not.
		if (Math.abs(scrollY - oldScrollY) > 30) {
			updateViews();
			oldScrollY = scrollY;
		}
		return scrollY;
	}

	private void init(Context context) {
		viewDatalist = new ArrayList<WallScrollView.ViewData>();
		// The band reaches 100px above and below the screen, so tiles just off-screen load early;
		// with screenH 1920 it spans -100 to 2020.
		visibleRect = new Rect(0, -100, ScreenUtil.screenW, ScreenUtil.screenH + 100);
		loader = ImageLoader.getInstance();
		scorewall = ScoreWall.getInstance(context);
		iconResId = context.getResources().getIdentifier(
				"ic_launcher", "drawable", context.getPackageName());
	}

	public void init(LinearLayout left, LinearLayout right) {
		this.leftLayout = left;
		this.rightLayout = right;
	}

	class ViewData {
		View view;
		int width;
		int height;
		int lockWidth;
		int lockHeight;
		int top;
		int bottom;
		boolean isLoad;
		boolean isUnlock;
		String uri;
		String lockUri;
		ImageView iv;
		/**
		 * The horizontal span 0..100 overlaps the band's 0..screenW whenever screenW is positive,
		 * so visibility depends on vertical position.
		 */
		Rect rect = new Rect(0, 0, 100, 0);

		public void init() {
			// Sets the rectangle to content coordinates, the same as an offset of 0.
			rect.top = top;
			rect.bottom = bottom;
		}

		public void setOffset(int offset) {
			// A tile at 500..800 with scroll 300 maps to 200..500 on screen.
			rect.top = top - offset;
			rect.bottom = bottom - offset;
		}
	}

	@Override
	public void onLoadingCancelled(String uri, View row) {

	}

	@Override
	public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
		// The placeholder is replaced only when a non-null uri produced a bitmap.
		if (uri!=null && bitmap!=null) {
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	@Override
	public void onLoadingFailed(String uri, View view, FailReason reason) {
	}

	@Override
	public void onLoadingStarted(String uri, View view) {
		((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
		((ImageView) view).setImageResource(iconResId);
	}

	/**
	 * init(left, right) must be called first, or the column layouts are null here.
	 */
	public void resetAllViews() {
		leftLayout.removeAllViews();
		rightLayout.removeAllViews();
		leftHeight = 0;
		rightHeight = 0;
		int length = viewDatalist.size();
		for (int i = 0; i < length; i++) {
			ViewData vd = viewDatalist.get(i);
			vd.isLoad = false;
			// the first two items are always unlocked
			if(i<2)
				vd.isUnlock = true;
			else
				vd.isUnlock = scorewall.isUnlock(i-2);
			int width;
			if (vd.isUnlock)
				width = vd.width;
			else
				width = vd.lockWidth;
			int height;
			if (vd.isUnlock)
				height = vd.height;
			else
				height = vd.lockHeight;
			// put each item into the shorter column
			if (leftHeight <= rightHeight) {
				// Ties go to the left column, so the first tile always lands on the left.
				vd.top = leftHeight;
				leftHeight += height;
				vd.bottom = leftHeight;
				leftLayout.addView(vd.view, width, height);
			} else {
				// With left at 300 and right at 250, a 400px tile goes right and spans 250..650.
				vd.top = rightHeight;
				rightHeight += height;
				vd.bottom = rightHeight;
				rightLayout.addView(vd.view, width, height);
			}
			// Resets the rectangle to the new content position, ready for updateViews to shift it
			// by the scroll.
			vd.init();
		}
	}

}
