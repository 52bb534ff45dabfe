/*
 * Writes diagnostic text to logcat and to a per-day file on external storage, but only while a
 * static switch set by EnableLogFile is on. The d, i and e helpers each log to logcat and then
 * call WriteLog, which adds a timestamp to the line and appends it. WriteLoginResult separately
 * appends length-prefixed binary records to a fixed file and starts that file over once it grows
 * past a size limit. byteArrayToInt reads back the same big-endian length layout.
 */
package com.nordetra.api.ctwifi;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    /**
     * Shared by the text-logging methods; false by default, so nothing is logged until
     * EnableLogFile(true).
     */
    private static boolean LogEnable = false;

    /**
     * Used only by WriteLoginResult, relative to the external storage root; WriteLog builds its
     * own dated name.
     */
    public static String SDK_LogPathName = "/wifi/wlandialer_sdk.log";

    /**
     * Size in bytes past which the next WriteLoginResult call truncates the file instead of
     * appending.
     */
    private static int LogMaxLen = 10000;

	/**
	 * 文件保存log
	 * @param format
	 * @param args
	 */
	public static void WriteLog(String format, Object... args) {

        // Disabled logging or unmounted storage returns with no effect; any failure while
        // formatting or writing, such as a bad format string, is caught and sent to logcat, never
        // thrown.
        if(LogEnable){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
            String timestr = sdf.format(new Date());
            FileOutputStream fos = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    String message = timestr + " " + String.format(format, args) + "\n";
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                    // One file per day, named sdk_ plus the yyyyMMdd date.
                    String filePath = "/wifi/sdk_" + format1.format(System.currentTimeMillis()) + ".log";
                    final File file = new File(Environment
                            .getExternalStorageDirectory() + filePath);
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file, true);
                    fos.write(message.getBytes());
                } catch (Exception e) {
                    Log.e("NORDETRA", "Failed saving log file.", e);
                } finally {
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (Exception e) {

                        }
                }
            }
        }
	}

    /**
     * Each record is a 4-byte big-endian length followed by the raw bytes, so records can be split
     * apart again; runs whether or not LogEnable is set.
     */
    public void WriteLoginResult(byte[] res) {
        if(res == null){
            return;
        }

        FileOutputStream fos = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            int len = res.length;
            byte[] neres = new byte[len + 4];
            byte[] lenth = intToByteArray(len);
            neres[0] = lenth[0];
            neres[1] = lenth[1];
            neres[2] = lenth[2];
            neres[3] = lenth[3];
            for (int j = 0; j < len; j++) {
                neres[4 + j] = res[j];
            }
            try {

                final File file = new File(Environment
                        .getExternalStorageDirectory() + SDK_LogPathName);

                file.getParentFile().mkdirs();
                // The size is checked before writing, so the file can pass the limit by one
                // record: a 9,990-byte file plus a 100-byte record becomes 10,094 bytes, and the
                // next call starts over.
                if (file.length() > LogMaxLen) {
                    fos = new FileOutputStream(file, false);
                } else {
                    fos = new FileOutputStream(file, true);
                }
                fos.write(neres);
            } catch (Exception e) {
                // Goes through i, so it is silent while LogEnable is false.
                i("NORDETRA", "Failed saving WriteLoginResult file.", e);
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (Exception e) {

                    }
            }
        }
    }

    /**
     * Big-endian, e.g. bytes 00 00 01 2C at pos give 256 + 44 = 300; b must hold pos+3.
     */
    public static int byteArrayToInt(byte[] b, int pos) {
        int value= 0;
		for(int i = 0; i < 4; i++) {
            int shift= (4- 1 - i) * 8;
            value +=(b[i + pos] & 0x000000FF) << shift;
        }
		return value;
	}

    /**
     * Writes only the low-order bytes that the value needs and leaves the rest zero: for 300,
     * numberOfLeadingZeros is 23, and (40-23)/8 = 2 bytes gives 00 00 01 2C.
     */
    private byte[] intToByteArray(int i) {
 
        byte[] result = new byte[4];
        // byte count is taken from the magnitude, bytes from the original value
        int temp = i < 0 ? ~i : i;
        int nul0 = Integer.numberOfLeadingZeros(temp);
        int izi = (32 + 8) - nul0;
        int nu =  izi / 8;
        for(int j = 0; j < nu; j++){
            result[4 - 1- j] = (byte)(i >>> (8 * j));
        }
        return result;
    }
	
	/**
	 * Passing "%s" keeps percent signs in text from being read as format specifiers.
	 */
	public static void d(final String tag, final String text){
		 if(LogEnable){
			 Log.i(tag, text);
			 WriteLog("%s", text);
		 }
	}
	
	public static void d(final String tag, final String text, final Throwable exc){
		 if(LogEnable){
			 Log.i(tag, text, exc);
			 WriteLog("%s", text);
		 }
	}

	public static void i(final String tag, final String text){
		 if(LogEnable){
			 Log.i(tag, text);
			 WriteLog("%s", text);
		 }
	}

	public static void i(final String tag, final String text, final Throwable exc){
		if(LogEnable){
			Log.i(tag, text, exc);
			WriteLog("%s", text);
		}
	}

	public static void e(final String tag, final String text){
		 if(LogEnable){
			 Log.e(tag, text);
			 WriteLog("%s", text);
		 }
	}

	public static void e(final String tag, final String text, final Throwable exc) {
		if(LogEnable){
			Log.e(tag, text, exc);
			WriteLog("%s", text);
		 }
	}

    public static boolean isLogEnable() {
        return LogEnable;
    }

    public static void EnableLogFile(boolean enable){
        LogEnable = enable;
    }
}
