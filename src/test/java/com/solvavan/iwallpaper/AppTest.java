/*
 * Base for the app's Robolectric tests, which share one order of work: the executor override is
 * set up first, a test starts the home screen with startHome, acts on it, and calls idle after any
 * step that posts to the main looper. The static fields of FileUtils, ScoreWall, AppStoreManager
 * and AppUtils are cleared afterwards.
 */
package com.solvavan.iwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.solvavan.iwallpaper.manager.AppStoreManager;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.AppUtils;
import com.solvavan.iwallpaper.utils.FileUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Shared set-up: AsyncTasks run in place, and the app's static state starts fresh for each test,
 * as it does in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void runTasksInPlace() {
		// Runnable::run runs each AsyncTask's background work on the calling thread inside
		// execute, so idle is all that remains to deliver the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void resetAppState() throws Exception {
		FileUtils.photoFile = FileUtils.appFile = FileUtils.tempFile = null;
		// The field is reached by reflection because it is private, and nulling it makes the next
		// getInstance call see no instance.
		Field wall = ScoreWall.class.getDeclaredField("scoreWall");
		wall.setAccessible(true);
		wall.set(null, null);
		AppStoreManager.packageList = null;
		AppUtils.idmaps.clear();
		AppUtils.wallpaperIDs.clear();
	}

	static ActivityController<MainActivity> startHome() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// setup takes the activity through create, start and resume; idling then runs the messages
		// those steps posted.
		idle();
		return home;
	}

	/** The window added last, such as an open popup menu. */
	static View topWindow(Activity activity) {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
				.getViews();
		// The list must not be empty, since get(-1) would throw.
		return windows.get(windows.size() - 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
