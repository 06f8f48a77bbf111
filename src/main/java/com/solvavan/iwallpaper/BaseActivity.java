package com.solvavan.iwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Base of the screens with a title bar: loads the bar's hide and show animations before the
 * subclass's onCreate body runs, and listens to both.
 */
public class BaseActivity extends Activity implements Animation.AnimationListener {
	protected Animation animHide, animShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up by name, so a missing titlebar_hide or titlebar_show resource gives id 0 and
		// loadAnimation throws here.
		animHide = AnimationUtils.loadAnimation(this, getResources().getIdentifier(
				"titlebar_hide", "anim", getPackageName()));
		animShow = AnimationUtils.loadAnimation(this, getResources().getIdentifier(
				"titlebar_show", "anim", getPackageName()));
		animHide.setAnimationListener(this);
		animShow.setAnimationListener(this);
	}

	/**
	 * Both animations report to these empty callbacks unless a subclass overrides them.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
