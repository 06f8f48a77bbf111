/*
 * Drives the full-screen photo pager, opened by an intent whose phototag extra gives the page
 * index. The helpers send touch input: swipe sends a down, moves 30 pixels apart and an up along
 * y=200, and tap sends a down and up at x=160, each then advancing the main looper so scrolls,
 * animations and posted work finish. Pages are compared as drawn bitmaps, and menu actions are
 * checked through toasts, content resolver inserts, started intents and the shadow
 * WallpaperManager; pages 0 to 2 act as unlocked and page 5 as locked.
 */
package com.solvavan.iwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.FileUtils;
import com.solvavan.iwallpaper.view.AppstoreDialog;
import com.solvavan.waibo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives drawn bitmaps real pixels, which the sameAs comparisons depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerActivityTest extends AppTest {
	/**
	 * The controller is returned rather than the activity so a test can pause and resume it; idle
	 * runs the messages posted during start-up.
	 */
	private static ActivityController<PagerActivity> pager(int index) {
		Intent intent = new Intent().putExtra("phototag", index);
		ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class, intent).setup();
		idle();
		return pager;
	}

	private PagerActivity open(int index) {
		return pager(index).get();
	}

	private static Bitmap drawn(View view) {
		// The view must already be laid out, since createBitmap rejects a zero width or height.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Each event uses the same down and event time and keeps y at 200; only the action and x
		// change.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
	}

	private static void swipe(View pager, float from, float to) {
		// step is 30 pixels towards to, so from must differ from to. For 280 to 40, step is -30
		// and moves go to 250, 220 and so on down to 40, because (x - 40) * -30 stays at or below
		// zero until x drops under 40.
		float step = Math.signum(to - from) * 30;
		touch(pager, MotionEvent.ACTION_DOWN, from);
		for (float x = from + step; (x - to) * step <= 0; x += step) {
			touch(pager, MotionEvent.ACTION_MOVE, x);
		}
		touch(pager, MotionEvent.ACTION_UP, to);
		// Three seconds of looper time let the pager settle after the fling and any dialog it
		// posts appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static void tap(View pager) {
		touch(pager, MotionEvent.ACTION_DOWN, 160);
		touch(pager, MotionEvent.ACTION_UP, 160);
		// Down and up at the same point make a tap; the 600 ms idle lets the delayed work and
		// animation it starts finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void swipingMovesOnAndALockedPageOpensTheAppStore() {
		PagerActivity activity = open(1);
		View pager = activity.findViewById(R.id.pagerview);
		// From page 1 the first swipe left reaches unlocked page 2 with no dialog; the second
		// reaches locked page 3, which opens the store dialog.
		swipe(pager, 280, 40);
		assertNull(ShadowDialog.getLatestDialog());
		swipe(pager, 280, 40);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppstoreDialog);
	}

	@Test
	@Config(qualifiers = "land")
	public void onTheFirstAndLastPagesADragOutwardsLeavesANarrowPhotoInPlace() {
		// Each row is page, start x and end x: page 0 is dragged right and page 19 dragged left,
		// both past the ends, and in landscape the frame must come out pixel-identical after the
		// drag.
		float[][] drags = {{0, 40, 280}, {19, 280, 40}};
		for (float[] drag : drags) {
			View pager = open((int) drag[0]).findViewById(R.id.pagerview);
			Bitmap before = drawn(pager);
			swipe(pager, drag[1], drag[2]);
			assertTrue(before.sameAs(drawn(pager)));
		}
	}

	@Test
	public void aPageUnlockedWhileAwayIsFittedAnewOnReturn() {
		ActivityController<PagerActivity> away = pager(5);
		// Unlocking while page 5 is showing, then pausing and resuming, must redraw it exactly as
		// a pager freshly opened at page 5 after the unlock.
		ScoreWall.getInstance(away.get()).unlock();
		away.pause().resume();
		idle();
		assertTrue(drawn(open(5).findViewById(R.id.pagerview))
				.sameAs(drawn(away.get().findViewById(R.id.pagerview))));
	}

	@Test
	public void aTapHidesTheTitleBarAndASecondShowsIt() {
		PagerActivity activity = open(0);
		View pager = activity.findViewById(R.id.pagerview);
		View back = activity.findViewById(R.id.iv_menu_back);
		// The first tap hides the bar, so a click on back then does nothing; after the second tap
		// shows the bar, back finishes the activity.
		tap(pager);
		back.performClick();
		assertFalse(activity.isFinishing());
		tap(pager);
		back.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveAddsThePhotoToTheGallery() {
		PagerActivity activity = open(1);
		activity.findViewById(R.id.iv_menu_save).performClick();
		idle();
		assertEquals(activity.getString(R.string.msg_save_to_photo), ShadowToast.getTextOfLatestToast());
		// The save is checked through the shadow resolver's recorded inserts: the first must
		// target the external images table.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void shareHandsThePhotoFileToTheChooser() {
		PagerActivity activity = open(1);
		activity.findViewById(R.id.iv_menu_share).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared URI is the file in FileUtils.photoFile named after the page index.
		assertEquals(Uri.fromFile(new File(FileUtils.photoFile, "photo1.jpg")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setWallpaperCropsThenSetsTheCroppedImage() throws Exception {
		PagerActivity activity = open(2);
		activity.findViewById(R.id.tv_menu_setwallpaper).performClick();
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// Setting the wallpaper first asks for a crop of the page's own photo file.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(FileUtils.photoFile, "photo2.jpg")), crop.getData());

		// The test answers as the crop app would: a 30x40 PNG is written to FileUtils.tempFile and
		// RESULT_OK is returned.
		Bitmap cropped = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		try (OutputStream out = new FileOutputStream(FileUtils.tempFile)) {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		// A height of 40 shows the wallpaper was taken from the cropped file and not from the
		// photo itself.
		assertEquals(40, wallpaper.getHeight());
		assertEquals(activity.getString(R.string.msg_setwallpaper_complete),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLockedPhotoRefusesEachActionAndBackFinishes() {
		PagerActivity activity = open(5);
		String locked = activity.getString(R.string.msg_wallpaper_is_lock);
		int[] actions = {R.id.iv_menu_save, R.id.iv_menu_share, R.id.tv_menu_setwallpaper};
		for (int id : actions) {
			// Clearing the toasts first makes each check see only the toast from that click.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			idle();
			assertEquals(locked, ShadowToast.getTextOfLatestToast());
		}
		// After all three refusals no activity was started and no photo5.jpg was written.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(FileUtils.photoFile, "photo5.jpg").exists());
		activity.findViewById(R.id.iv_menu_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
