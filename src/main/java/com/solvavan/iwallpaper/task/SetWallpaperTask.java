/*
 * Sets the system wallpaper from the image at FileUtils.tempFile on a background thread, with
 * start, success and failure toasts whose strings are looked up by resource name at run time.
 */
package com.solvavan.iwallpaper.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solvavan.iwallpaper.utils.FileUtils;

import java.io.IOException;

public class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;

	public SetWallpaperTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// getIdentifier returns 0 when no string resource has that name.
		if (result) {
			int resID = context.getResources().getIdentifier(
					"msg_setwallpaper_complete", "string",
					context.getPackageName());
			Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
		} else {
			int resID = context.getResources().getIdentifier(
					"msg_setwallpaper_err", "string",
					context.getPackageName());
			Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		int resID = context.getResources().getIdentifier(
				"msg_setwallpaper_doing", "string",
				context.getPackageName());
		Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		final WallpaperManager manager = WallpaperManager
				.getInstance(context);
		try {
			// decodeFile returns null rather than throwing when the file is missing or cannot be
			// decoded; only an IOException from setBitmap leads to the failure toast.
			Bitmap bm = BitmapFactory.decodeFile(FileUtils.tempFile.getPath());
			manager.setBitmap(bm);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
