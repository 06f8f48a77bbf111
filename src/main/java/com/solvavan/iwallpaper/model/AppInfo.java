/*
 * Plain data holder for one listed app: its title, icon and download URLs, package name, file
 * size, texts, image URLs and a load status that starts at STATUS_NO.
 */
package com.solvavan.iwallpaper.model;

import java.util.ArrayList;

public class AppInfo {
	public String title;
	public String iconurl;
	public String url;
	public String packageName;
	public float filesize;
	public String desc;
	public String memo;
	public ArrayList<String> imageList = new ArrayList<String>();
	
	public enum Status {
		STATUS_NO, STATUS_LOADING, STATUS_HAS
	};
	public Status status;

	public AppInfo() {
		status = Status.STATUS_NO;
	}

	@Override
	public String toString() {
		return "[title = " + title + " iconurl = " + iconurl + " url = " + url
				+ " packageName = " + packageName + " desc = " + desc
				+ " memo " + memo + " status = " + status
				+ "]";
	}
}
