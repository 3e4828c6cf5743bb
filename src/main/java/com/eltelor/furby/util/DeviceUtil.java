/*
 * Builds a display name from the build manufacturer and model, and tests a device name against two
 * fixed models that pick the playback volume.
 */
package com.eltelor.furby.util;

import android.os.Build;

import com.eltelor.furby.Constants;

public class DeviceUtil {
	
	public int deviceWidth;
	public int deviceHeight;
	
	
	/**
	 * Compares Constants.getDeviceName, not getDeviceName below, against two exact model strings;
	 * any other value, including null, yields false.
	 */
	public static boolean isGalaxyS3(){
		boolean flag = false;
		String model = Constants.getDeviceName();
		if ("Samsung GT-I9300".equals(model)) {
			flag = true;
		}else if("Samsung SCH-I535".equals(model)){
			flag = true;
		}
		return flag;
		
	}
	
	public static String getDeviceName() {
		
		String manufacturer = Build.MANUFACTURER; 
		String model = Build.MODEL; 
		// A case-sensitive prefix check avoids repeating the maker. Manufacturer "abc" with model
		// "X1" gives "Abc X1", and model "abc X1" gives "Abc X1" from the model alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model); 
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Uppercases only the first character; null or empty input gives an empty string.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
		    return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
		    return s;
		} else {
		    return Character.toUpperCase(first) + s.substring(1);
		}
	} 

}
