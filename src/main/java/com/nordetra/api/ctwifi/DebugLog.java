/*
 * Writes debug text and binary records to external storage. The info and error methods, and
 * writeLog, do nothing until setEnabled(true). When enabled they send the message to the Android
 * log and append it, timestamped, to a per-day text file. writeRecord ignores the flag and appends
 * length-prefixed byte entries to the file at logPath, starting the file over once it passes
 * maxFileSize. Storage that is not mounted is skipped silently, and I/O errors are logged and
 * swallowed.
 */
package com.nordetra.api.ctwifi;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {
	
	private static boolean enabled = false;
	
	public static String logPath = "/wifi/wlandialer_sdk.log";

	private static int maxFileSize = 10000;

	/**
	 * Reads four bytes big-endian starting at offset; for example bytes 00 00 01 02 give 258.
	 * offset + 3 must be inside the array or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static int readInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}
	
	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
			writeLog(msg);
		}
	}
	
	public static void infoWithException(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.i(tag, msg, tr);
			writeLog(msg);
		}
	}
	
	/**
	 * The file name comes from today's date, so each calendar day gets its own sdk_yyyyMMdd.log
	 * under /wifi on external storage.
	 */
	public static void writeLog(String logText, Object... args) {
        if (!enabled) {
            return;
        }

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date());

        //log to sdcard if external store present
        FileOutputStream fos = null;

        //check if external storage present (if we have WRITE_EXTERNAL_STORAGE permissions)
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(time).append(" ");
                // String.format runs only when arguments are given, so a plain message containing
                // a percent sign is written as is rather than failing to format.
                builder.append(args == null || args.length == 0 ? logText : String.format(logText, args));
                builder.append("\n");
                //open file
                String sdFormat = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
                String name = Environment.getExternalStorageDirectory() + "/wifi/sdk_" + sdFormat + ".log";
                
                File file = new File(name);
                // Creates the /wifi directory first, because FileOutputStream cannot create
                // missing parent directories.
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file, true);
                
                fos.write(builder.toString().getBytes());
            } catch (Exception e) {
                Log.e("NORDETRA", "Failed saving log file.", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
	
	/**
	 * Each entry is a 4-byte big-endian length followed by the raw data, so a reader can walk the
	 * file with readInt.
	 */
	public void writeRecord(byte[] logData) {
        if (logData == null || !android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return;
        }

        //prepend length before entry (4 bytes, big-endian)
        int dataLen = logData.length;
        byte[] entry = new byte[dataLen + 4];
        byte[] b = encodeLength(dataLen);
        for (int i = 0; i < 4; ++i) {
            entry[i] = b[i];
        }

        //transfer entry
        for (int i = 0; i < dataLen; ++i)
            entry[i + 4] = logData[i];

        FileOutputStream fos = null;
        try {
            // open file
        	String fileName = Environment.getExternalStorageDirectory() + logPath;
            File file = new File(fileName);
            
            //create directory structure if it doesn't exist
            file.getParentFile().mkdirs();

            // The size is checked before writing, so the file can pass the limit by one entry. For
            // example, at 9990 bytes a 50-byte entry is appended, giving 10040, and the next write
            // truncates the file and starts over.
            if (file.length() > maxFileSize)
                fos = new FileOutputStream(file, false);
            else
                fos = new FileOutputStream(file, true);

            fos.write(entry);
        } catch (Exception e) {
            // This goes through infoWithException, so the failure is only reported when logging is
            // enabled.
            DebugLog.infoWithException("NORDETRA", "Failed saving WriteLoginResult file.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
	
	/**
	 * Fills only as many low-order bytes as the value needs, and leaves the leading bytes zero.
	 * For 300, bitLen is 9 and byteLen is (9+8)/8 = 2, giving 00 00 01 2C; 0 gives byteLen 1 and
	 * four zero bytes. Array lengths are never negative, so bitLen is at most 31 and byteLen at
	 * most 4.
	 */
	private byte[] encodeLength(int value) {
        int bitLen = 32 - Integer.numberOfLeadingZeros(value < 0 ? ~value : value);
        int byteLen = (bitLen + 8) / 8;

        byte[] b = new byte[4];
        for (int i = 0; i < byteLen; ++i) {
            b[3 - i] = (byte) (value >>> i * 8);
        }

        return b;
    }
	
	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
			writeLog(msg);
		}
	}
	
	public static void errorWithException(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag, msg, tr);
			writeLog(msg);
		}
	}

	public static void setEnabled(boolean enabled) {
	    DebugLog.enabled = enabled;
	}
	
	public static boolean isEnabled() {
	    return enabled;
	}
}
