/*
 * Single callback passing the title bar a refresh on/off flag.
 */
package com.solvavan.iwallpaper.interf;

public interface TitlebarRefresh {
	void onRefresh(boolean refresh);
}
