/*
 * Writes debug text and raw login results to files on external storage, alongside logcat. The d, i
 * and e methods do nothing unless EnableLogFile(true) was called. When enabled, they log to logcat
 * and append a timestamped line through WriteLog to a per-day file. WriteLoginResult appends each
 * byte array as a four-byte big-endian length followed by the bytes, which byteArrayToInt can read
 * back. Every file write first checks the storage permission and that external storage is mounted,
 * and skips the write without reporting otherwise.
 */
package com.nordetra.android.wlandialer.tool;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.common.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	/**主动控制log的开关**/
	private static boolean LogEnable = false;
	/**
	 * Path under the external storage root that WriteLoginResult uses. It is public and non-final,
	 * so other code can change it.
	 */
	public static  String SDK_LogPathName   = "/wifi/wlandialer_sdk.log";
	/**
	 * Size in bytes above which WriteLoginResult truncates its file before the next write.
	 */
	private static int LogMaxLen = 10000;
	/**
	 * Check whether the phone permits writing files.
	 * @return true if permitted.
	 */
	public static boolean isPermissioned() {
		// Before Android 6.0 the permission is granted at install time, so only newer versions
		// check it at runtime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int success = WlanApplication.getApplication().getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return success == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	public static void WriteLog(String format, Object... args) {
		if (!LogEnable ) {
			return;
		}
		if (!isPermissioned()) {
			return;
		}
		FileOutputStream fos = null;
		
		SimpleDateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String logstr = _formatter.format(new Date()) ;
		// d, i and e pass their message as a %s argument, so a literal % in a
		// message is written as is.
		logstr+= " " + String.format(format, args) +"\n";
        //检查存储是否可用
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		// With no mounted storage the line is dropped.
		if(sdcardExist){
			
			try {
				SimpleDateFormat myFmt= new SimpleDateFormat("yyyyMMdd");
				String date= myFmt.format(System.currentTimeMillis());
				// The file name comes from the current day in yyyyMMdd form. Each call opens the
				// file, appends one line and closes it.
				String path = Environment.getExternalStorageDirectory() + "/wifi/wlandialer_"+date+".log";
				File mfile = new File(path);
				File dir = new File(mfile.getParent());
				//路径不存在创建路径
				dir.mkdirs();

				fos = new FileOutputStream(mfile, true);
				fos.write(logstr.getBytes());
			} catch (Exception e) {
				Log.e("NORDETRA", "Failed saving log file.", e);
				
			}finally{
				try {
					if(fos!=null){
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	/**
	 * Not gated by LogEnable, so only the null, permission and storage checks can skip it. Write
	 * failures are reported through i, so they reach logcat only while logging is enabled.
	 */
	public void WriteLoginResult(byte[] resultBytes) {
		try {
			if (resultBytes == null) {
				return;
			}
			if(!isPermissioned()){
				return;
			}
			FileOutputStream fosResult = null;
			boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if(sdcardExist){
				//下面在byte数组第一个4个字节用来写数组的长度信息
				int lenth = resultBytes.length;
				byte[] bytesResultLong = new byte[lenth+4];
				
				byte[] lenthBytes= intToByteArray(lenth);
				
				bytesResultLong[0] = lenthBytes[0];
				bytesResultLong[1] = lenthBytes[1];
				bytesResultLong[2] = lenthBytes[2];
				bytesResultLong[3] = lenthBytes[3];
				for (int i = 0; i < resultBytes.length; i++) {
					bytesResultLong[i+4] = resultBytes[i];
				}
				
				try{
					String path =  Environment.getExternalStorageDirectory() +SDK_LogPathName;
					File mfile = new File(path);
					File dir = new File(mfile.getParent());
					//路径不存在创建路径
					dir.mkdirs();
					
					///log文件保存到一定大小后需清空，否则会很大
					if (mfile.length() > LogMaxLen)
					{
						// Once the file exceeds LogMaxLen bytes it is overwritten, so the new
						// record becomes its only content.
						fosResult = new FileOutputStream(mfile, false);
					}else {
						fosResult = new FileOutputStream(mfile, true);						
					}
					
					fosResult.write(bytesResultLong);
				} catch (Exception e) {
					i("NORDETRA", "Failed saving WriteLoginResult file.", e);
					
				}finally{
					try {
						if(fosResult != null){
							fosResult.close();
						}
					} catch (Exception e) {
						
					}
				}
			}

		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * 将int转换为byte数组，大端
	 *
	 * @param number
	 *            int
	 * @return byte[]
	 */
	private byte[] intToByteArray(int number) {
		// Fills only the low-order bytes needed, where 40 minus the leading zeros, divided by 8,
		// gives the byte count. For 300, with nine significant bits, this is (40 - 23) / 8 = 2, so
		// b is {0, 0, 1, 0x2C}, and the untouched high bytes stay zero.
		int temp = number;
		int significant_digits = temp >= 0 ? temp : ~temp;
		significant_digits = 40 - Integer.numberOfLeadingZeros(significant_digits);
		int byte_num = significant_digits / 8;
		byte[] b = new byte[4];

		for (int i = 0; i < byte_num; i++) {
			b[4 - i - 1] = (byte) (temp >>> i * 8);
		}
		return b;
	}

	/**
	 * Reads four bytes from offset as a big-endian int, masking each to 0..255 so sign bits do not
	 * spread, so {0, 0, 1, 0x2C} gives 300. It requires offset + 4 <= b.length.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		//由高位到低位
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;//往高位游
		}
		return value;
	}

	/**
	 * Both d overloads log at info level. In the overloads taking a Throwable, the throwable goes
	 * only to logcat and the file gets just the message.
	 */
	public static void d(String TAG, String msg)
	{
		if (LogEnable)
		{
			Log.i(TAG, msg);
			WriteLog("%s", msg);
		}
	}

	public static void d(String TAG, String msg, Throwable t)
	{
		if (LogEnable)
		{
			Log.i(TAG, msg, t);
			WriteLog("%s", msg);
		}
	}

	public static void i(String TAG, String msg)
	{
		if (LogEnable)
		{
			Log.i(TAG, msg);
			WriteLog("%s", msg);
		}
	}

	public static void i(String TAG, String msg, Throwable t)
	{
		if (LogEnable)
		{
			Log.i(TAG, msg, t);
			WriteLog("%s", msg);
		}
	}

	public static void e(String TAG, String msg)
	{
		if (LogEnable)
		{
			Log.e(TAG, msg);
			WriteLog("%s", msg);
		}
	}

	public static void e(String TAG, String msg, Throwable t)
	{
		if (LogEnable)
		{
			Log.e(TAG, msg, t);
			WriteLog("%s", msg);
		}
	}
	
	public static boolean isLogEnable(){
		return LogEnable;
	}
	
	public static void EnableLogFile(boolean enable){
		LogEnable = enable;
	}
	
	

}
