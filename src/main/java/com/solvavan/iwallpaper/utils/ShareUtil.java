/*
 * Hands one image file to another app: an ACTION_SEND intent carries the file's URI as any image
 * type, and it is started through the system chooser.
 */
package com.solvavan.iwallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtil {
	/**
	 * Hands the photo file to the system's share chooser.
	 */
	public static void share(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// With a null title the chooser shows its default heading.
		context.startActivity(Intent.createChooser(intent, null));
	}
}
