/*
 * A Universal Image Loader downloader that prints each asset URI to standard output, then loads it
 * through the base class; both constructors pass their arguments straight through.
 */
package com.solvavan.iwallpaper.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperImageDownloader extends BaseImageDownloader {

	public WallpaperImageDownloader(Context context) {
		super(context);
	}

	public WallpaperImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected InputStream getStreamFromAssets(String imageUri, Object extra)
			throws IOException {
		System.out.println("asset path = " + imageUri);
		return super.getStreamFromAssets(imageUri, extra);
	}

}
