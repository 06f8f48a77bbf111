/*
 * Pairs a list position with its View and a photo ImageView that the constructor leaves null.
 */
package com.solvavan.iwallpaper.model;

import android.view.View;
import android.widget.ImageView;

public class ViewInfo {
	public int position;
	public View view;
	public ImageView ivPhoto;

	public ViewInfo(int position, View view) {
		this.view = view;
		this.position = position;
	}

	@Override
	public String toString() {
		return "position = " + position + " view = " + view;
	}
}
