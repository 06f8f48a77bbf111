/*
 * Adds title-bar control to WallScrollView: whenever the vertical scroll offset is computed, a
 * registered TitlebarRefresh is told to show or hide the bar. The bar is shown while the offset is
 * within the title height. Beyond that, a move of 10px or more down hides it, and a move of more
 * than 10px up shows it. The callback fires only when the shown/hidden state changes.
 */
package com.solvavan.iwallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solvavan.iwallpaper.interf.TitlebarRefresh;
import com.solvavan.iwallpaper.utils.ScreenUtil;

public class MainScrollView extends WallScrollView {

	private int height;
	private int preOffset;
	private boolean isShowMenu = true;
	private TitlebarRefresh refresh;
	

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		height = ScreenUtil.adjustTitleHeight();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		int offset = getScrollY();
		if (refresh != null) {
			if (offset <= height) {
				if (!isShowMenu) {
					isShowMenu = true;
					refresh.onRefresh(isShowMenu);
				}
			} else if (offset - preOffset >= 10) {
				preOffset = offset;
				if (isShowMenu) {
					isShowMenu = false;
					refresh.onRefresh(isShowMenu);
				}
			} else if (offset - preOffset < -10) {
				preOffset = offset;
				if (!isShowMenu) {
					isShowMenu = true;
					refresh.onRefresh(isShowMenu);
				}
			}
		}
		// Calling super also runs WallScrollView's image-loading check.
		return super.computeVerticalScrollOffset();
	}
	
	public void register(TitlebarRefresh refresh) {
		this.refresh = refresh;
	}
	
	public void unregister() {
		refresh = null;
	}
}
