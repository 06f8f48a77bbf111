/*
 * Holds a character array built when the class loads, and reads values from the app's manifest
 * meta-data. Both readers fetch this package's ApplicationInfo with GET_META_DATA. They return
 * null when context or key is null.
 */
package com.solvavan.iwallpaper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {
	/**
	 * chars is assembled from positions in charlist, so reordering or inserting entries here
	 * changes chars.
	 */
	public final static char[] charlist={'a', 'n', 'd', 'r', 'o', 'i', '.', 't', 'e', 'c', 'P', 'A', 'C', 'K', 'G','E','_','D'};
	public static char[] chars=null;
	static {
		chars=new char[]{charlist[0],charlist[1],charlist[2],charlist[3],charlist[4],charlist[5],charlist[2],charlist[6],charlist[5],charlist[1]
    		,charlist[7],charlist[8],charlist[1],charlist[7],charlist[6],charlist[0],charlist[9],charlist[7],charlist[5],charlist[4],charlist[1]
    		,charlist[6],charlist[10],charlist[11],charlist[12],charlist[13],charlist[11],charlist[14],charlist[15],charlist[16],charlist[11]
    		,charlist[17],charlist[17],charlist[15],charlist[17]};
	}

	/**
	 * Returns null when the key is absent, the app has no meta-data, or the package lookup fails.
	 * The cast throws ClassCastException when the manifest value is not a string, such as a
	 * number.
	 */
	public static String getMetaStringValue(Context context,  
	        String metaKey) {  
	    Bundle metaData = null;  
	    String metaValue = null;  
	    if (context == null || metaKey == null) {  
	        return null;  
	    }  
  
	    try {  
	        ApplicationInfo ai = context.getPackageManager()  
	                .getApplicationInfo(context.getPackageName(),  
	                        PackageManager.GET_META_DATA);  
	        if (null != ai) {  
	            metaData = ai.metaData;  
	        }  
	        if (null != metaData) {  
	            metaValue = (String) metaData.get(metaKey);  
	        }  
	    } catch (PackageManager.NameNotFoundException e) {  
	          
	    }  
	    return metaValue;  
	}  
	
	/**
	 * For a missing key or absent meta-data the result is 0, not null, because metaValue starts at
	 * 0; null comes only from null arguments.
	 */
	public static Integer getMetaIntValue(Context context,  
	        String metaKey) {  
	    Bundle metaData = null;  
	    int metaValue = 0;  
	    if (context == null || metaKey == null) {  
	        return null;  
	    }  
  
	    try {  
	        ApplicationInfo ai = context.getPackageManager()  
	                .getApplicationInfo(context.getPackageName(),  
	                        PackageManager.GET_META_DATA);  
	        if (null != ai) {  
	            metaData = ai.metaData;  
	        }  
	        if (null != metaData) {  
	            // Bundle.getInt returns 0 when the key is missing or holds another type.
	            metaValue = metaData.getInt(metaKey);  
	        }  
	    } catch (PackageManager.NameNotFoundException e) {  
	          
	    }  
	    return metaValue;  
	}  
	
}
