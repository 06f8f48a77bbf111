/*
 * Callbacks reporting a photo refresh's success, failure with a message, or cancellation.
 */
package com.solvavan.iwallpaper.interf;

public interface PhotoRefresh {
	void onPhotoRefresh();
	void onPhotoRefreshErr(String msg);
	void onCancel();
}
