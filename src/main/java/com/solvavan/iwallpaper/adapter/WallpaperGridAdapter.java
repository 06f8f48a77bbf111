/*
 * Shows a fixed grid of 20 wallpaper cells. Unlocked positions load their own image, and locked
 * ones are displayed through index -1. Cell size comes from the first loaded bitmap: the adapter
 * listens to loads of unlocked images, and on the first completion it stores that bitmap's width
 * and height, then refreshes so every cell gets the same aspect ratio. The first two and last two
 * positions show a top or bottom layout that other cells hide.
 */
package com.solvavan.iwallpaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvavan.iwallpaper.manager.MainManager;
import com.solvavan.iwallpaper.utils.ScreenUtil;

public class WallpaperGridAdapter extends BaseAdapter implements
		ImageLoadingListener {
	private LayoutInflater inflater;
	private Context context;
	private MainManager manager;
	/**
	 * Size of the first loaded bitmap. Both stay 0 until then, and while they are 0, cells keep
	 * the size from their layout.
	 */
	private int photoWidth, photoHeight;

	public WallpaperGridAdapter(Context context, MainManager manager) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		// Fixed at 20, so positions run from 0 to 19, which the checks for 18 and 19 in getView
		// rely on.
		return 20;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			int id = context.getResources().getIdentifier("item_photo",
					"layout", context.getPackageName());
			int idPhotoId = context.getResources().getIdentifier("iv_photo",
					"id", context.getPackageName());
			int idTop = context.getResources().getIdentifier("ll_photo_top",
					"id", context.getPackageName());
			int idBottom = context.getResources().getIdentifier(
					"ll_photo_bottom", "id", context.getPackageName());
			convertView = inflater.inflate(id, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(idPhotoId);
			holder.llPhotoBottom = (LinearLayout) convertView
					.findViewById(idBottom);
			holder.llPhotoTop = (LinearLayout) convertView.findViewById(idTop);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rows bound before a photo size is known keep their layout size until
		// notifyDataSetChanged binds them again.
		if (photoWidth > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivPhoto
					.getLayoutParams();
			// The cell is half the screen width minus 7.5 dp, and its height keeps the photo's
			// aspect ratio. For example, with a 1080 px screen and dip2px(7.5f) giving 15, the
			// width is 540 - 15 = 525, and a 480x800 photo gives a height of 800 * 525 / 480 =
			// 875. Multiplying before dividing avoids integer truncation.
			params.width = (ScreenUtil.screenW / 2) - ScreenUtil.dip2px(7.5f);
			params.height = photoHeight * params.width / photoWidth;
			holder.ivPhoto.setLayoutParams(params);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.llPhotoTop
					.getLayoutParams();
			// The top layout is the title bar height plus 5 dp.
			params1.height = ScreenUtil.adjustTitleHeight()
					+ ScreenUtil.dip2px(5);
			holder.llPhotoTop.setLayoutParams(params1);
		}

		// Visibility is set on every bind, because a recycled view may come from another position.
		if (position == 0 || position == 1) {
			holder.llPhotoTop.setVisibility(View.VISIBLE);
			holder.llPhotoBottom.setVisibility(View.GONE);
		} else if (position == 18 || position == 19) {
			holder.llPhotoTop.setVisibility(View.GONE);
			holder.llPhotoBottom.setVisibility(View.VISIBLE);
		} else {
			holder.llPhotoTop.setVisibility(View.GONE);
			holder.llPhotoBottom.setVisibility(View.GONE);
		}
		// Only unlocked cells pass this adapter as the listener, so the photo size is always taken
		// from an unlocked image; locked cells get index -1 and no listener.
		if (manager.checkedUnlock(position)) {
			manager.displayImage(position, holder.ivPhoto, this);
		}else{
			manager.displayImage(-1, holder.ivPhoto, null);
		}
		return convertView;
	}

	class Holder {
		ImageView ivPhoto;
		LinearLayout llPhotoTop, llPhotoBottom;

	}

	/**
	 * {@link ImageLoadingListener}
	 */
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {

	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
		// Only the first completed load with a bitmap sets the size, and later loads are ignored.
		// The refresh binds the visible rows again so they pick up the new sizes.
		if (photoWidth <= 0 && bitmap != null) {
			photoWidth = bitmap.getWidth();
			photoHeight = bitmap.getHeight();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {

	}

}
