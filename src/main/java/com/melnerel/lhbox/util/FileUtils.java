/*
 * Checks for and writes files under the external storage root, whose path is captured once when
 * the object is built. Both methods first check that external storage is mounted and answer false
 * or null when it isn't.
 */
package com.melnerel.lhbox.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	 
	 private String SDPATH;
	      
	 public FileUtils() {
		 //得到当前外部存储设备的目录( /SDCARD) 
		 SDPATH = Environment.getExternalStorageDirectory() + "/";
		 }
	      
	 public String getSDPATH() { return SDPATH; }
	 
	 /**
	  * 判断SD卡上的文件是否存在
	  */
	 public boolean isFileExist(String fileName){
		 boolean flag = false;
		 String state = Environment.getExternalStorageState();  
		 if (state.equals(Environment.MEDIA_MOUNTED)){
		     // fileName is relative to the storage root and may hold subdirectories.
		     File file = new File(SDPATH + fileName); 
		     flag = file.exists();
		 }  else {
			 Log.i("tag","sdcard is not exist!");
			 flag = false;
		 }
		 return flag;
	 }

	 /**
	  * 将一个InputStream里面的数据写入到SD卡中
	  */
	 public File write2SDFromInput(String path,String fileName,InputStream input){     
		 File file = null;  
		 OutputStream output = null;  
		 try{ 
			 String state = Environment.getExternalStorageState();  
			 if (Environment.MEDIA_MOUNTED.equals(state)) {  
				 File dir = new File(SDPATH + path);  
				 if (!dir.exists()) {  
					 // mkdir creates only the last directory level, so any parent directories in
					 // path must already exist.
					 dir.mkdir();  
				 }
				 file = new File(dir, fileName);  
				 // An existing file of the same name is truncated and overwritten.
				 output = new FileOutputStream(file);
				 // Copies in 4 KB chunks until read returns -1; the input stream is left open for
				 // the caller.
				 byte[] buffer = new byte[4 * 1024];
				 int len;  
				 while ((len = input.read(buffer)) != -1){  
					 output.write(buffer, 0, len);
				 }
				 output.flush();  
			 } else { return null; }
		 }catch (Exception e){ 
			 e.printStackTrace(); 
			 // A failed copy leaves no partial file behind and answers null.
			 if (file != null) file.delete();
			 file = null;
		 } finally { 
			 // When no output stream was opened, close throws NullPointerException, which is
			 // caught here.
			 try { output.close(); } catch (Exception e) { e.printStackTrace(); }
			 }
		 	return file;	
	 } 
}
