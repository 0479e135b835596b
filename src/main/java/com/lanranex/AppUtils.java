/*
 * Small helpers bound to one Android Context: named SharedPreferences lookup, an MD5 hex digest,
 * screen size in pixels and half-up decimal rounding. GetAllprefs builds a file name from the
 * package name and passes it to GetPref, and toMD5 formats its digest through toHexString.
 */
package com.lanranex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.security.MessageDigest;

public class AppUtils{
	
	 /**
	  * Captured at construction and read by GetPref and GetAllprefs; the screen-size methods use
	  * their own Context argument instead.
	  */
	 Context mContext ;
     public AppUtils(Context mcontext) {
         mContext = mcontext ;
     }

     //获取瞬时配置
     public SharedPreferences GetPref(String type){
    	 // The given type string becomes the preferences file name; MODE_PRIVATE limits that file
    	 // to this app.
    	 return mContext.getSharedPreferences(type,Context.MODE_PRIVATE);
     }
     
     //获得全局配置
     public SharedPreferences GetAllprefs(){
    	 // The "<package>_preferences" name matches the file Android uses for the app's default
    	 // shared preferences.
    	 return GetPref(mContext.getPackageName()+"_preferences");
     }
     
     //md5 string
     public String toMD5(byte[] bytes) {
 		// Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if any
 		// exception is thrown.
 		try {
 			MessageDigest lDigest = MessageDigest.getInstance("MD5");
             lDigest.reset();
             lDigest.update(bytes);
             byte[] digestValue = lDigest.digest();
             return toHexString(digestValue, "");
         } catch (Exception e) {
             e.printStackTrace();
         }

         return "";
     }
     
     private String toHexString(byte[] b, String seperator) {
         StringBuilder sb = new StringBuilder();
         for (byte element : b) {
        	 // Masking turns a negative byte such as -1 into 255, so the result is "ff" rather
        	 // than "ffffffff".
        	 int element_int = (int)element&0xFF;
             String s = Integer.toHexString(element_int);
 			// Pads single-digit values, e.g. 0x0a gives "a" and then "0a", so each byte takes
 			// exactly two characters.
 			if (s.length() == 1) {
                 sb.append("0");
             }
             sb.append(s).append(seperator);
         }
         return sb.toString();
     }

     //获取屏幕的Width(像素)
     public int getScreenWidth(Context context) {
 		int width;
 		DisplayMetrics displayMetrics = new DisplayMetrics();
 		WindowManager windowManager = (WindowManager) context
 				.getSystemService(Context.WINDOW_SERVICE);
 		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
 		width = displayMetrics.widthPixels;
 		return width;
     }
     
     //获取屏幕的Height(像素)
     public int getScreenHeight(Context context) {
 		int height;
 		DisplayMetrics displayMetrics = new DisplayMetrics();
 		WindowManager windowManager = (WindowManager) context
 				.getSystemService(Context.WINDOW_SERVICE);
 		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
 		height = displayMetrics.heightPixels;
 		return height;
     }
     
     //四舍五入,保留indexs位小数
     public  double RoundHalfUp(double x, int indexs){
    	 BigDecimal bigDecimal = new BigDecimal(x);
    	 // Example: RoundHalfUp(1.25, 1) sets scale 1 with half-up rounding, so 1.25 becomes 1.3.
    	 return bigDecimal.setScale(indexs,BigDecimal.ROUND_HALF_UP).doubleValue();
     }
    
     
}
