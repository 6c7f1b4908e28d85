/*
 * Static helpers for logging, toasts, progress dialogs, string shortening, random values, request
 * parameters and image links; no method shares state.
 */
package com.evravio.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;
import java.util.Random;

public class Util {
		
	public static void Log(String tag, String str) {
		if (str != null)
			Log.d(tag, str);
	}
	
	public static void Toast(Context context, String str) {
		if (str != null) {
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void ToastShort(Context context, String str) {
		if (str != null) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static ProgressDialog ProgressShow(Context context, String title, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
		return progressDialog;
	}
	
	public static String SubString(String val, int max) {
	    String str = val;
	    // Needs max of at least 3; a 10-char string with max 8 keeps 5 chars plus "...", totalling
	    // 8.
	    if(str.length() > max) {
	        str = str.substring(0, (max - 3));
	        str += "...";
	    }   
	    return str;
	}
	
	public static String IdParam() {
		 Random r = new Random();  
		 // Gives "&" plus 1 to 100, e.g. "&42".
		 return "&" + (r.nextInt(100) + 1);		
	}
	
	public static int Random(int min, int max) {
		 Random r = new Random();  
		 // Result lies in [min, max); max must exceed min or nextInt throws.
		 return r.nextInt(max - min) + min;
	}
	
	public static boolean PutParam(Map<String, Object> params, String key, String value) {
		// Null or whitespace-only values are skipped; others are stored untrimmed.
		boolean added = (value != null && value.trim().length() > 0) ? true : false;
		if(added) {
			params.put(key, value);
		}
		return added;
	}
	
	public static String getFullImageLink(Context context, String image, int host_string_id) {
		String finalImage = image;
		if(image == null) {
			finalImage = null;
		} else if(!image.contains("http")) {
			finalImage = context.getString(host_string_id) + "/" + image;
		}
		return finalImage;
	}
			
}
