/*
 * Drives the home screen through Robolectric: each test starts MainActivity with startHome and
 * checks one visible effect, such as the files left in the photo folder, the title bar after
 * scrolling, what a tapped photo opens, the popup menu's window count with the double-back exit,
 * or the grid adapter's cells. Photos 0 to 2 act as unlocked, and the last cell of the right
 * column as locked.
 */
package com.solvavan.iwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solvavan.iwallpaper.adapter.WallpaperGridAdapter;
import com.solvavan.iwallpaper.manager.MainManager;
import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.FileUtils;
import com.solvavan.iwallpaper.view.AppstoreDialog;
import com.solvavan.iwallpaper.view.MainScrollView;
import com.solvavan.waibo.R;
import com.umeng.fb.FeedbackActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MainActivityTest extends AppTest {
	@Test
	public void startKeepsOnlyUnlockedPhotosInTheFolder() throws Exception {
		// createFile fills in FileUtils.photoFile before start-up, so an extra photo10.jpg can be
		// planted that start-up must remove.
		FileUtils.createFile(RuntimeEnvironment.getApplication());
		new File(FileUtils.photoFile, "photo10.jpg").createNewFile();
		startHome().get();
		String[] files = FileUtils.photoFile.list();
		// File.list returns names in no set order, so they are sorted before the comparison.
		Arrays.sort(files);
		assertArrayEquals(new String[] {"photo0.jpg", "photo1.jpg", "photo2.jpg"}, files);
	}

	@Test
	public void scrollingDownHidesTheTitleBarAndUpShowsIt() {
		MainActivity activity = startHome().get();
		MainScrollView scroll = activity.findViewById(R.id.sv_scrollview);
		View bar = activity.findViewById(R.id.in_title_bar);
		// Going from 0 to 600 scrolls down and should hide the bar; going from 600 back to 300
		// scrolls up and should show it again.
		scrollAndDraw(activity, scroll, 600);
		assertEquals(View.GONE, bar.getVisibility());
		scrollAndDraw(activity, scroll, 300);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** Draws one frame at the new offset, then plays the title bar's animation to its end. */
	private void scrollAndDraw(MainActivity activity, MainScrollView scroll, int y) {
		scroll.scrollTo(0, y);
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470,
				Bitmap.Config.ARGB_8888)));
		Animation animation = activity.findViewById(R.id.in_title_bar).getAnimation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		// The first call starts the animation at now, and the second, one full duration later,
		// takes it to its end so the end callback fires; idle then runs anything that callback
		// posted.
		animation.getTransformation(now, new Transformation());
		animation.getTransformation(now + animation.getDuration(), new Transformation());
		idle();
	}

	@Test
	public void tappingPhotosOpensThePagerOrTheAppStore() {
		// One app entry is saved before start-up, so a locked photo has a list to open the store
		// with instead of the no-data path.
		ScoreWall.getInstance(RuntimeEnvironment.getApplication()).saveJsonString(
				"[{\"icon\":\"\",\"url\":\"http://x/a.apk\",\"desc\":\"d\",\"memo\":\"m\","
						+ "\"package\":\"com.example.a\",\"title\":\"A\",\"fileSize\":\"1048576\"}]");
		MainActivity activity = startHome().get();
		LinearLayout right = activity.findViewById(R.id.ll_right_frame);
		// Child 1 of the right column is the photo with index 1, as the phototag extra below
		// checks.
		right.getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
		// -5 is only a default, so an intent lacking the extra fails the check.
		assertEquals(1, intent.getIntExtra("phototag", -5));

		// The last cell is locked: it shows the store dialog and starts no activity.
		right.getChildAt(right.getChildCount() - 1).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppstoreDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuTogglesAndBackClosesItThenTwiceExits() {
		MainActivity activity = startHome().get();
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		// Window counts are taken relative to this base, so the open popup menu shows as exactly
		// one extra window.
		int base = windows.getViews().size();
		View menu = activity.findViewById(R.id.tv_main_title_menu);
		menu.performClick();
		assertEquals(base + 1, windows.getViews().size());
		menu.performClick();
		assertEquals(base, windows.getViews().size());

		menu.performClick();
		// With the menu open, back only closes it and does not count towards exiting.
		activity.onBackPressed();
		assertEquals(base, windows.getViews().size());
		assertFalse(activity.isFinishing());
		// The first back press with nothing open only shows the exit toast.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
		// Idling 2100 ms lets the window for a second press run out, so the next press again only
		// warns and the one after it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackFromTheMenuOpensTheFeedbackScreen() {
		MainActivity activity = startHome().get();
		activity.findViewById(R.id.tv_main_title_menu).performClick();
		// topWindow is the popup menu that the click just opened.
		topWindow(activity).findViewById(R.id.tv_menu_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gridAdapterGivesTwentyCellsWithEdgeSpacers() {
		MainActivity activity = startHome().get();
		// A separate adapter outside the activity's own grid lets getView be called directly.
		WallpaperGridAdapter adapter = new WallpaperGridAdapter(activity, new MainManager(activity));
		GridView grid = new GridView(activity);
		assertEquals(20, adapter.getCount());
		// Position 1 shows its top spacer and hides the bottom one; position 19, the last of 20,
		// does the reverse.
		View first = adapter.getView(1, null, grid);
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_photo_top).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.ll_photo_bottom).getVisibility());
		// Passing the first cell as convertView checks that a reused cell has both spacers set
		// again rather than kept.
		View last = adapter.getView(19, first, grid);
		assertEquals(View.GONE, last.findViewById(R.id.ll_photo_top).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.ll_photo_bottom).getVisibility());
	}
}
