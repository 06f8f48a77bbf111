/*
 * Runs the store flows against ListServer, started on a free port before each test: the
 * http.proxyHost and http.proxyPort properties send the app's HTTP requests to it, so list
 * fetches, both store dialogs, downloads and the install unlock all read its catalogue files.
 * Pointing the proxy port elsewhere makes a fetch fail or hang. Results are read back through
 * ScoreWall, shadow dialogs and toasts, the shadow DownloadManager, and started intents.
 */
package com.solvavan.iwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.task.AppInfoListTask;
import com.solvavan.iwallpaper.utils.AppUtils;
import com.solvavan.iwallpaper.utils.FileUtils;
import com.solvavan.iwallpaper.utils.Utils;
import com.solvavan.iwallpaper.view.AppstoreDialog;
import com.solvavan.iwallpaper.view.WallPaperStoreDialog;
import com.solvavan.waibo.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import listserver.ListServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs that reach the list server: the stand-in runs, and the app's HTTP goes to it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest extends AppTest {
	private HttpServer server;
	private Application app;

	@Before
	public void startListServer() throws Exception {
		// Port 0 lets the system choose a free port; the port actually bound is read back through
		// getAddress.
		server = ListServer.start(0, new File("stubs/listserver"));
		// Through the proxy the app's requests reach this server whatever host they name, and
		// ListServer answers by path alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopListServer() {
		server.stop(0);
		// Clearing both properties keeps later tests from sending requests to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The first list fetch, which starts with the home screen, fails; later fetches reach the server. */
	private MainActivity startHomeWhileTheListServerIsDown() {
		// Port 1 is taken to have no listener, so the fetch started with the home screen fails.
		System.setProperty("http.proxyPort", "1");
		MainActivity activity = startHome().get();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return activity;
	}

	private Dialog openFromMenu(MainActivity activity, int item) {
		activity.findViewById(R.id.tv_main_title_menu).performClick();
		// topWindow is the popup menu opened by the previous click.
		topWindow(activity).findViewById(item).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static View row(Dialog dialog, int position) {
		// getChildAt counts only rows that have been laid out, so position must be a row on
		// screen.
		return ((ListView) dialog.findViewById(R.id.lv_appstore_list)).getChildAt(position);
	}

	/** Waits for the image loader, then counts the waterfall cells that show the lock image. */
	private static int lockImagesShown(MainActivity activity) throws Exception {
		// The image loader decodes off the main thread, so three seconds of sleeping and idling
		// give it time to post its bitmaps.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			idle();
		}
		// The pixel at 5,5 of the asset photo-1.jpg marks the lock image, and a cell counts when
		// its bitmap has the same colour there.
		int lock = BitmapFactory.decodeStream(activity.getAssets().open("photo-1.jpg")).getPixel(5, 5);
		int count = 0;
		for (int column : new int[] {R.id.ll_left_frame, R.id.ll_right_frame}) {
			LinearLayout frame = activity.findViewById(column);
			for (int i = 0; i < frame.getChildCount(); i++) {
				Drawable shown = ((ImageView) frame.getChildAt(i)).getDrawable();
				// A cell whose drawable is not yet a bitmap is not counted.
				if (shown instanceof BitmapDrawable
						&& ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) == lock) {
					count++;
				}
			}
		}
		return count;
	}

	private DownloadManager downloads() {
		return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Test
	public void fetchStoresBothListsAtMostOnceADay() throws Exception {
		// The background part runs inside execute and idle delivers the result, after which the
		// server's lists are saved: 3 apps and 2 wallpaper sets.
		new AppInfoListTask(app).execute();
		idle();
		ScoreWall wall = ScoreWall.getInstance(app);
		assertEquals(3, new JSONArray(wall.getJsonString()).length());
		assertEquals(2, new JSONArray(wall.getPaperJsonString()).length());

		String pkg = app.getPackageName();
		SharedPreferences prefs = app.getSharedPreferences("wall_file" + pkg, Context.MODE_PRIVATE);
		// The saved app list, kept under the package name as key, is overwritten with [] so a
		// second fetch within a day can be seen to leave it alone.
		prefs.edit().putString(pkg, "[]").commit();
		new AppInfoListTask(app).execute();
		idle();
		assertEquals("[]", wall.getJsonString());

		// Backdating app_time_ by 25 hours, 90,000,000 ms, makes the last fetch over a day old, so
		// the next fetch replaces the list with the server's 3 entries.
		prefs.edit().putLong("app_time_" + pkg, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		new AppInfoListTask(app).execute();
		idle();
		assertEquals(3, new JSONArray(wall.getJsonString()).length());
	}

	@Test
	public void appStoreWithoutAListFetchesItThenListsAndDownloads() {
		MainActivity activity = startHomeWhileTheListServerIsDown();
		// The failed start-up fetch leaves no list, so this open builds the dialog without showing
		// it and toasts nodata; the second open below finds the list and shows it.
		Dialog dialog = openFromMenu(activity, R.id.tv_menu_unlock);
		assertTrue(dialog instanceof AppstoreDialog);
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.msg_appstore_nodata), ShadowToast.getTextOfLatestToast());

		// With com.example.weather installed, the title still counts 3 apps but the list shows
		// only 2 rows.
		shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.weather"));
		dialog = openFromMenu(activity, R.id.tv_menu_unlock);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.title_appinfo, 3),
				((TextView) dialog.findViewById(R.id.tv_appstore_title)).getText().toString());
		assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_appstore_list)).getChildCount());
		View row = row(dialog, 1);
		assertEquals("Chess", ((TextView) row.findViewById(R.id.tv_app_title)).getText().toString());
		// Clicking the status of an app not yet downloaded closes the dialog and queues one
		// DownloadManager request.
		row.findViewById(R.id.tv_app_status).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, shadowOf(downloads()).getRequestCount());
		assertEquals(activity.getString(R.string.msg_pre_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoreOpenedWhileTheFirstFetchRunsLeavesItToFinish() throws Exception {
		ExecutorService threads = Executors.newCachedThreadPool();
		// A real thread pool replaces the in-place executor, so a fetch stuck on the silent socket
		// does not block the test thread.
		ShadowPausedAsyncTask.overrideExecutor(threads);
		// Accepts connections into its backlog and never answers them.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		try {
			MainActivity activity = startHome().get();
			LinearLayout right = activity.findViewById(R.id.ll_right_frame);
			// Tapping the locked last cell while the first fetch still waits must not show the
			// dialog, only the nodata toast.
			right.getChildAt(right.getChildCount() - 1).performClick();
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof AppstoreDialog);
			assertFalse(dialog.isShowing());
			assertEquals(activity.getString(R.string.msg_appstore_nodata), ShadowToast.getTextOfLatestToast());
		} finally {
			// Closing the socket ends the waiting fetch so the pool can shut down within 30
			// seconds; the last idle runs the result it posted.
			silent.close();
			threads.shutdown();
			assertTrue(threads.awaitTermination(30, TimeUnit.SECONDS));
			idle();
		}
	}

	@Test
	public void aRowWhoseApkIsDownloadedInstallsIt() throws Exception {
		MainActivity activity = startHome().get();
		// A file named after the package with .apk in FileUtils.appFile counts as already
		// downloaded, so the click opens the installer and queues nothing.
		new File(FileUtils.appFile, "com.example.notes.apk").createNewFile();
		Dialog dialog = openFromMenu(activity, R.id.tv_menu_unlock);
		row(dialog, 0).findViewById(R.id.tv_app_status).performClick();
		assertEquals(0, shadowOf(downloads()).getRequestCount());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(FileUtils.appFile, "com.example.notes.apk")), install.getData());
	}

	@Test
	public void wallpaperStoreWithoutAListFetchesItThenPreviewsAndDownloads() throws Exception {
		MainActivity activity = startHomeWhileTheListServerIsDown();
		// The first open of the wallpaper store hits the failed start-up fetch and only toasts;
		// the second finds the list.
		activity.findViewById(R.id.tv_main_title_more).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.msg_appstore_nodata), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.tv_main_title_more).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog instanceof WallPaperStoreDialog);
		// The adapter's count, unlike the child count, covers both wallpaper sets whether or not
		// every row is laid out.
		assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_appstore_list)).getAdapter().getCount());
		row(dialog, 1).findViewById(R.id.tv_app_preview).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), preview.getComponent().getClassName());

		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, preview).setup().get();
		assertEquals("Hill wallpapers",
				((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
		LinearLayout strip = detail.findViewById(R.id.ll_preview_frame);
		// Waits up to five seconds, 50 rounds of 100 ms, for three preview images to reach the
		// strip.
		for (int i = 0; i < 50 && strip.getChildCount() < 3; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(3, strip.getChildCount());
		detail.findViewById(R.id.tv_detail_download).performClick();
		assertEquals(1, shadowOf(downloads()).getRequestCount());
	}

	private static PackageInfo packageInfo(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	/**
	 * Registers the package with a launcher activity named pkg plus .Main, so a launch intent for
	 * the package can be resolved.
	 */
	private void installWithLauncher(String pkg) {
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(packageInfo(pkg));
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	private void packageAdded(String pkg) {
		// The action is built from Utils.chars and the data is a package: URI; idle lets the app's
		// receiver handle it.
		app.sendBroadcast(new Intent(String.valueOf(Utils.chars), Uri.parse("package:" + pkg)));
		idle();
	}

	@Test
	public void downloadInstallAndLaunchUnlocksMorePhotos() throws Exception {
		ActivityController<MainActivity> home = startHome();
		assertEquals(3, lockImagesShown(home.get()));
		Dialog dialog = openFromMenu(home.get(), R.id.tv_menu_unlock);
		row(dialog, 0).findViewById(R.id.tv_app_status).performClick();
		// The one download just queued is looked up through AppUtils.idmaps to get its id.
		long id = AppUtils.idmaps.keySet().iterator().next();

		// A completion for an id the app did not queue, id + 1, must start nothing.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(FileUtils.appFile, "com.example.notes.apk")), install.getData());

		// A package that the app did not download must start nothing and unlock no photo.
		installWithLauncher("com.example.other");
		packageAdded("com.example.other");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ScoreWall.getInstance(app).isUnlock(3));

		// Adding the downloaded package launches its launcher activity and shows the unlock toast.
		installWithLauncher("com.example.notes");
		packageAdded("com.example.notes");
		assertEquals("com.example.notes.Main",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.msg_unlock), ShadowToast.getTextOfLatestToast());

		// Pausing and resuming lets the home screen redraw: the 3 lock images seen at start are
		// gone.
		home.pause().resume();
		assertEquals(0, lockImagesShown(home.get()));
	}
}
