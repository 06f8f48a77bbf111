/*
 * Syncs the photo files for indices 0 to 19 with the unlock state in ScoreWall. Locked ones are
 * deleted from FileUtils.photoFile, and unlocked ones missing there are copied from the assets.
 */
package com.solvavan.iwallpaper.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class InitFileTask extends AsyncTask<Void, Void, Void> {
	private AssetManager manager;
	private ScoreWall wall;

	public InitFileTask(Context context) {
		this.manager = context.getAssets();
		wall = ScoreWall.getInstance(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i <= 19; i++) {
			File file = new File(FileUtils.photoFile,
					FileUtils.getPhotoName(i));
			if (!wall.isUnlock(i)) {
				if(file != null && file.exists()) {
					file.delete();
				}
			} else {
				if(file == null || !file.exists()) {
					try {
						// A failed copy is only logged, so that photo stays absent until the next
						// run.
						FileUtils.copyFile(manager.open(FileUtils.getPhotoName(i)), file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
