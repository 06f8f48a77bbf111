/*
 * Fetches the rewards list and the wallpapers list in the background, each only when ScoreWall
 * reports that its last save is more than 24 hours old. Each request carries this app's
 * versionCode and package name. The data field of the JSON reply is stored through ScoreWall,
 * which also stamps the time that gates the next fetch. The result is always true, so callers
 * learn nothing about failures.
 */
package com.solvavan.iwallpaper.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.solvavan.iwallpaper.model.ScoreWall;
import com.solvavan.iwallpaper.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoListTask extends AsyncTask<Void, Void, Boolean> {
	
	private Context context;
	private ScoreWall scorewall;

	private final String scorewallHeader = "http://appapi.eoemarket.com/rewards?versionCode=%d&packageName=%s&pn=1&ps=50";
	private final String wallpaperHeader = "http://appapi.eoemarket.com/wallpapers?versionCode=%d&packageName=%s&pn=1&ps=50";
	private final String TAG = "appinfotask";
	
	public AppInfoListTask(Context context) {
		this.context = context;
		scorewall = ScoreWall.getInstance(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String packageName = context.getPackageName();
		// Stays 1 if the package info lookup fails.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(scorewall.canDownloadAppList()) {
			String urlString = String.format(scorewallHeader, versionCode,
					packageName);
			download(urlString, true);
		}
		if(scorewall.canDownloadPaperList()) {
			String urlString = String.format(wallpaperHeader, versionCode,
					packageName);
			download(urlString, false);
		}
		
		return true;
	}
	private void download(String urlString, boolean isScorewall) {
		Log.d(TAG, "url = " + urlString);
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Only a 200 reply is read. Any other code or an I/O error leaves the stored list and
			// its time unchanged, so the next run tries again.
			if (conn.getResponseCode() == 200) {
				InputStream instream = conn.getInputStream();
				StringBuilder sb = new StringBuilder();
				String line = null;
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String jsonString = sb.toString();
				Log.d(TAG, "json = " + jsonString);
				// Replaces the raw reply with its data field and returns without saving when
				// StringUtil.isNull reports that field as null. If the reply is not valid JSON,
				// the raw text is kept and saved.
				try {
					jsonString = new JSONObject(jsonString)
							.optString("data");
					if (StringUtil.isNull(jsonString))
						return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(isScorewall) {
					scorewall.saveJsonString(jsonString);
				} else {
					scorewall.savePaperJsonString(jsonString);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
