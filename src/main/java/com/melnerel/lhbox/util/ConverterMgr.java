/*
 * An Application subclass that records itself in a static field in onCreate, plus static helpers
 * for date and time strings, MD5 hex digests, device and package info, dp-to-pixel scaling, checks
 * of the current time against fixed evening times, and number padding and coloring. getMacMd5,
 * getGeo, getVersionName and dip2px read the static instance, so onCreate must have run before
 * they are called. The time checks write today's date with a fixed hour and minute as text and
 * parse it back with one pattern in the default time zone. Each check catches its own parse error,
 * logs it and returns its starting value.
 */
package com.melnerel.lhbox.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melnerel.lhbox.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat") 
public class ConverterMgr extends Application{

	private static ConverterMgr application;
	/**
	 * Returns null until onCreate has run.
	 */
	public static ConverterMgr getInstance() { return application; }
	
	@Override
	public void onCreate() {
		application = this;
	}
	
	/**
	 * 获取当前日期
	 */
	public static String formatToday() {
		// Uses the device's default time zone and locale, giving a ten-character year-month-day
		// string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}
	
	public static String formatNow() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
	
	/**
	 * 32位MD5加密
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		// A null input returns null without touching MessageDigest.
		if(str!=null){
			try {  
				// If MD5 is unavailable the whole process exits.
				messageDigest = MessageDigest.getInstance("MD5");  
				messageDigest.reset();  
				messageDigest.update(str.getBytes("UTF-8")); 
			}catch (NoSuchAlgorithmException e) {System.exit(-1);} 
			catch (UnsupportedEncodingException e) { e.printStackTrace();} 
		}
		else return null;
		// The digest is 16 bytes, so the result is 32 lowercase hex characters.
		byte[] byteArray = messageDigest.digest(); 
		StringBuffer md5StrBuff = new StringBuffer(); 
		for (int i = 0; i < byteArray.length; i++) {            
			// Masking with 0xFF turns negative bytes into 0 to 255, so -1 becomes "ff"; values
			// below 0x10 give one hex digit and get a leading zero, so 0x0A becomes "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	 }

	/**
	 * 获取手机MAC的MD5值
	 */
	public static String getMacMd5() {
		WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo info = wifi.getConnectionInfo();
		// Stays empty when no connection info is available; a null MAC makes getMD5Str return
		// null.
		String macMd5 = "";
		if (info != null) {
			String mac = info.getMacAddress();
			macMd5 = getMD5Str(mac);
		}
		return macMd5;
	}
	
	/**
	 * 获取地理坐标
	 */
	public static String getGeo() {
		LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider's last fix is preferred and the network provider is asked only when GPS
		// has none; neither call requests a fresh fix.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation (LocationManager.NETWORK_PROVIDER);
		}
		// The result is "latitude,longitude", or empty when neither provider has a fix.
		if (location != null) return String.valueOf(location.getLatitude()) + "," + location.getLongitude();
		return "";
	}
	
	/**
	 * 获取应用版本信息
	 */
	public static String getVersionName() {
		PackageManager packageManager = application.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		// An unknown package yields an empty string.
		try { packageInfo = packageManager.getPackageInfo(application.getPackageName(),0); } catch (PackageManager.NameNotFoundException e) { return versionName; }
		versionName = packageInfo.versionName;
		return versionName;
	}
	
	//密度换算
	public static int dip2px(float dpValue){
    	final float scale = application.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
    	// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
    	return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * 判断是否是在开奖当天
	 */
	public static boolean isOpenDay(String openDate){
		if(openDate == null) return false;
		
		Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; padding turns month 3 and day 5 into "03" and
        // "05", so openDate only matches if it uses two-digit month and day in the same character
        // form.
        String month = padTwoDigits(calendar.get(Calendar.MONTH) + 1);
        String day = padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
		String date = calendar.get(Calendar.YEAR) + "年" + month + "月" + day + "日";
		// Both sides are trimmed, so spaces around openDate don't affect the match.
		if (openDate.trim().equals(date.trim())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取2100的时间差
	 */
	public static long getTimeTo2100(){
		long diff = 0;
		try {
			long currentTime = System.currentTimeMillis();
			Date currentDate;
			SimpleDateFormat simpleDateFormat;
			Calendar calendar = Calendar.getInstance();
			// Month and day aren't padded here, yet the pattern's numeric fields still parse
			// single digits because non-digit characters separate them.
			String str21 = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + 21 + "時" + "00" + "分";
			simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH時mm分", Locale.CHINA);
			currentDate = simpleDateFormat.parse(str21);
			long long21 = currentDate.getTime();
			// Milliseconds until 21:00 today, negative once that time has passed; at 20:30 the
			// result is 1,800,000.
			diff = long21 - currentTime;
		} catch (ParseException e) {
			// On a parse failure the method returns 0.
			LogWriter.write("getTimeTo2100:"+e.toString());
		}
		return diff;
	}
	
	public static boolean betw2100and2130(){
		boolean flag = false;
		try {
			long currentTime = System.currentTimeMillis();
			Date currentDate;
			SimpleDateFormat simpleDateFormat;
			Calendar calendar = Calendar.getInstance();
			simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH時mm分", Locale.CHINA);
			String str21 = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + 21 + "時" + "00" + "分";
			String str2130 = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + 21 + "時" + 30 + "分";
			
			currentDate = simpleDateFormat.parse(str21);
			long long21 = currentDate.getTime();
			currentDate = simpleDateFormat.parse(str2130);
			long long2130 = currentDate.getTime();
			// Both ends are inclusive, so 21:00 and 21:30 exactly both count.
			if(currentTime >= long21 && currentTime <= long2130) flag = true;
		} catch (ParseException e) {
			LogWriter.write("betw2100and2130:"+e.toString());
		}
		return flag;
	}
	
	public static boolean after2130(){
		// Starts true, so a failure reports the time as past 21:30.
		boolean flag = true;
		try {
			long currentTime = System.currentTimeMillis();
			Date currentDate;
			SimpleDateFormat simpleDateFormat;
			Calendar calendar = Calendar.getInstance();
			String str2130 = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + 21 + "時" + 30 + "分";
			simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH時mm分", Locale.CHINA);
			currentDate = simpleDateFormat.parse(str2130);
			long long2130 = currentDate.getTime();
			// At exactly 21:30 the answer is still false.
			if(currentTime <= long2130) flag = false;
		} catch (Exception e) {
			LogWriter.write("after2130:"+e.toString());
		}
		return flag;
	}
	
	public static boolean before2135(){
		// A failure reports true; exactly 21:35 counts as not before.
		boolean flag = true;
		try {
			long currentTime = System.currentTimeMillis();
			Date currentDate;
			SimpleDateFormat simpleDateFormat;
			Calendar calendar = Calendar.getInstance();
			String str2135 = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + 21 + "時" + 35 + "分";
			simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH時mm分", Locale.CHINA);
			currentDate = simpleDateFormat.parse(str2135);
			long long2135 = currentDate.getTime();
			if(currentTime >= long2135) flag = false;
		} catch (Exception e) {
			LogWriter.write("before2135:"+e.toString());
		}
		return flag;
	}
	
	public static boolean after2140(){
		// A failure reports true; exactly 21:40 counts as not after.
		boolean flag = true;
		try {
			long currentTime = System.currentTimeMillis();
			Date currentDate;
			SimpleDateFormat simpleDateFormat;
			Calendar calendar = Calendar.getInstance();
			String str2140 = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + 21 + "時" + 40 + "分";
			simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH時mm分", Locale.CHINA);
			currentDate = simpleDateFormat.parse(str2140);
			long long2140 = currentDate.getTime();
			if(currentTime <= long2140) flag = false;
		} catch (Exception e) {
			LogWriter.write("after2140:"+e.toString());
		}
		return flag;
	}
	
	/**
	 * Single-digit numbers appear both with and without a leading zero, so values padded by
	 * padTwoDigits still match.
	 */
	private final static String[] red = {"1", "2", "7", "8", "01", "02", "07", "08", "12", "13", "18", "19", "23", "24", "29", "30", "34", "35","40","45","46"};
	private final static String[] blue = {"3", "4", "9", "03", "04", "09", "10", "14", "15", "20", "25", "26", "31", "36", "37", "41", "42","47","48"};
	private final static String[] green = {"5", "6", "05", "06", "11", "16", "17", "21", "22", "27", "28", "32", "33", "38", "39", "43", "44","49"};
	
	public static int getColor(String num) {
		// 0 means no drawable; callers pass it to setBackgroundResource, where 0 clears the
		// background.
		int color = 0;
		if(num == null || num.equals("")) return color;
		int red_len = red.length;
		int blue_len = blue.length;
		int green_len = green.length;
		// The tables are searched red, then blue, then green, by exact string match, so "10"
		// returns the blue drawable while "50" or " 7" returns 0.
		for (int i = 0; i < red_len; i++) {
			if (num.equals(red[i])) return R.drawable.red;
		}
		for (int j = 0; j < blue_len; j++) {
			if (num.equals(blue[j])) return R.drawable.blue;
		}
		for (int k = 0; k < green_len; k++) {
			if (num.equals(green[k])) return R.drawable.green;
		}
		return color;
	}
	
	public static String padTwoDigits(Object obj){
		String str = "";
		// Null gives "". Strings are trimmed and parsed, so "7" gives "07" and " 12 " gives "12";
		// an Integer 3 gives "03"; other types, and text that isn't a number, give "".
		if(obj == null) return str;
		try {
			if(obj instanceof String){
				if(obj.equals("")) return "";
				int i = Integer.parseInt(((String)obj).trim());
				str = (i > 9)?i+"":"0"+i;
			} else if(obj instanceof Integer) {
				str = (Integer)obj > 9?obj+"":"0"+obj;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 时间格式 
	 */
	public static String formatDuration(long time){
		SimpleDateFormat format;
		String str = null;
		// A negative duration returns the text "illegal time" instead of a clock value.
		if (time < 0) return "illegal time";
		else {
			format = new SimpleDateFormat("HH:mm:ss");
			// GMT keeps the local offset out, so the milliseconds print as a plain duration:
			// 3,725,000 gives "01:02:05".
			format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			str = format.format(time);
		}
		return str;
	}
}
