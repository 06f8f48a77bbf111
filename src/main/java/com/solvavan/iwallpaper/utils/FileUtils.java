/*
 * Resolves where the app keeps images, APKs and a temp image, and writes bitmaps or streams to
 * files. createFile fills the static photoFile, appFile and tempFile. It uses a folder named after
 * the package on mounted external storage, or the internal files directory otherwise. AppUtils
 * reads appFile, so createFile must run before those calls. The remaining helpers stand alone: a
 * drawable URI, PNG saving, photo naming and stream copying.
 */
package com.solvavan.iwallpaper.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	private static final String TAG = "fileutils";
	
	public static File photoFile;
	public static File tempFile;
	public static File appFile;

	/**
	 * Each field is set only while null, so later calls keep the first paths even if storage state
	 * changes. Without external storage, photoFile and appFile both point to the same files
	 * directory.
	 */
	public static void createFile(Context context) {
		File storage = getStorage();
		boolean hasCard = storage != null && storage.exists();

		if (hasCard) {
			Log.d(TAG, "storage = " + storage.getPath());
		}

		String pkg = context.getPackageName();
		Log.d(TAG, "hasCard = " + hasCard);


		if(photoFile == null)
			photoFile =  new File(hasCard? storage.getPath() + "/" + pkg + "/img/" : context.getFilesDir().getPath());
		if(photoFile != null && !photoFile.exists()){
			photoFile.mkdirs();
		}

		if (appFile == null) {
			appFile =  new File(hasCard? storage.getPath() + "/" + pkg + "/app/" : context.getFilesDir().getPath());
		}
		if (appFile != null && !appFile.exists()) {
			appFile.mkdirs();
		}

		if (tempFile == null) {
			// tempFile is a file path that is not created here; its parent is the package folder,
			// or the files directory.
			tempFile = new File(hasCard? storage.getPath() + "/" + pkg +"/temp.jpg" : context.getFilesDir().getPath() + "/temp.jpg");
		}
	}
	
	public static Uri getDrawableUri(Context context, int id) {
		Resources r = context.getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + r.getResourcePackageName(id)
                + '/' + r.getResourceTypeName(id) + '/' + r.getResourceEntryName(id));
        Log.d(TAG, "uri string = " + uri.toString());
        uri = Uri.parse(uri.toString());
        
        return uri;
	}
	
	/**
	 * Returns compress's own result, or false when the stream cannot be opened or closed.
	 */
	public static boolean savePhoto2PNG(Bitmap bm, String f) {
		boolean result = true;
		try {
			FileOutputStream out = new FileOutputStream(f);
			result = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns null unless the state is MEDIA_MOUNTED, so read-only storage counts as absent.
	 */
	public static File getStorage() {
		System.out.println("state = " + Environment.getExternalStorageState()); 
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			return sdCardDir;
		}
		return null;
	}
	
	/**
	 * For example, position 3 gives "photo3.jpg".
	 */
	public static String getPhotoName(int position) {
		return "photo" + position + ".jpg";
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception makes the result false.
	 */
	public static boolean copyFile(InputStream in, File toFile){
        boolean result = false;
		try {
			FileOutputStream out = new FileOutputStream(toFile);
        	byte bt[] = new byte[1024];
            int c;
            while ((c = in.read(bt)) > 0) {
                out.write(bt, 0, c);
           }
            in.close();
            out.close();
            result = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
            
		return result;
    }
}
