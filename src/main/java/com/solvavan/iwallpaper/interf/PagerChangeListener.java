/*
 * Callback for photo pager data updates and page changes to a position.
 */
package com.solvavan.iwallpaper.interf;

/**
 * 图片浏览容器数据变化时，监听器
 *
 */
public interface PagerChangeListener {
	void onUpdate();
	void onPagerChanged(int position);
}
