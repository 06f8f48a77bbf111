/*
 * Makes sure the photo at a given position exists as a PNG file under FileUtils.photoFile,
 * decoding it from the asset of the same name when the file is missing. It then either inserts the
 * photo into the MediaStore images or shares it. ACTION_SHARE shows the given message before work
 * starts. ACTION_INSERT reports success or failure with a toast. When the asset cannot be read,
 * the task returns false and onPostExecute does nothing.
 */
package com.solvavan.iwallpaper.task;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.solvavan.iwallpaper.utils.FileUtils;
import com.solvavan.iwallpaper.utils.ShareUtil;
import com.solvavan.iwallpaper.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileLocalTask extends AsyncTask<Void, Void, Boolean> {
	public static final int ACTION_SHARE = 1;
	public static final int ACTION_INSERT = 2;
	private File file;
	private Context context;
	private int action;
	private String msg;
	private int position;
	private Bitmap bitmap;

	public FileLocalTask(Context context, String msg, int position, int action) {
		this.context = context;
		this.msg = msg;
		this.action = action;
		this.position = position;
		file = new File(FileUtils.photoFile, FileUtils.getPhotoName(position));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// An existing file is reused as it is. Only a missing one is rebuilt from the asset, and
		// that bitmap is recycled once written.
		if (file == null || !file.exists()) {
			bitmap = createBitmap();
			if (bitmap == null) {
				return false;
			}
			FileUtils.savePhoto2PNG(bitmap, file.getPath());
			bitmap.recycle();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (action == ACTION_INSERT) {
				boolean isInsert = true;
				ContentResolver resolver = context.getContentResolver();
				String uri = null;
				try {
					uri = MediaStore.Images.Media.insertImage(resolver,
							file.getPath(), "", "");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bitmap = createBitmap();
					if (bitmap != null) {
						uri = MediaStore.Images.Media.insertImage(resolver,
								bitmap, "", "");
						bitmap.recycle();
					}
				}
				Log.d("insert media photo", "uri = " + uri);
				if (StringUtil.isNull(uri)) {
					isInsert = false;
				}
				if (isInsert) {
					int resID = context.getResources().getIdentifier(
							"msg_save_to_photo", "string",
							context.getPackageName());
					Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
				} else {
					int resID = context.getResources().getIdentifier(
							"msg_save_to_photo_err", "string",
							context.getPackageName());
					Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
				}
			} else {
				ShareUtil.share(context, file);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (action == ACTION_SHARE) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		super.onPreExecute();
	}

	/**
	 * Returns null when the asset cannot be opened. Also stores the decoded bitmap in the field,
	 * and callers recycle it after use.
	 */
	private Bitmap createBitmap() {
		InputStream is = null;
		try {
			is = context.getAssets().open(FileUtils.getPhotoName(position));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
