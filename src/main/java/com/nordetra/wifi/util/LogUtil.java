/*
 * Mirrors messages to logcat and, when logging is enabled and external storage is mounted, appends
 * timestamped lines to a per-day file under the wifi folder. The d, e and i overloads check
 * LogEnable, then pass their message to WriteLog, which checks it again. WriteLoginResult ignores
 * the flag and stores length-prefixed binary records in a single file.
 */
package com.nordetra.wifi.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    /**
     * Off by default and changed only by EnableLogFile; it gates logcat output and daily-file
     * writes, but not WriteLoginResult.
     */
    private static boolean LogEnable = false;

    public static String SDK_LogPathName = "/wifi/wlandialer_sdk.log";// sdk日志名

    private static int LogMaxLen = 10000;// 文件最大长度为10K

    public static void EnableLogFile(boolean b) {
        LogEnable = b;
    }

    public static void WriteLog(String format, Object... args) {
        if (LogEnable) {
            Log.d("NORDETRA", format + args);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
            String time = df.format(new Date());

            FileOutputStream fout = null;
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    // With no arguments the format is written verbatim, so a stray % cannot make
                    // String.format throw; d, e and i always take this path.
                    String content = time + " " + (args == null || args.length == 0 ? format : String.format(format, args)) + "\n";
                    String id = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
                    // The file name carries the current yyyyMMdd stamp, so each day starts a new
                    // file; mkdirs creates the wifi folder if it is missing.
                    String path = Environment.getExternalStorageDirectory() + "/wifi/wlandialer_" + id + ".log";
                    File file = new File(path);
                    file.getParentFile().mkdirs();
                    fout = new FileOutputStream(file, true);
                    fout.write(content.getBytes());
                } catch (Exception e) {
                    Log.e("NORDETRA", "Failed saving log file.", e);
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends s1 to logcat at info level, then to the file; the tag is not written to the file.
     */
    public static void d(String s, String s1) {
        if (LogEnable) {
            Log.i(s, s1);
            WriteLog(s1);
        }
    }

    public static void d(String s, String s1, Throwable throwable) {
        if (LogEnable) {
            Log.i(s, s1, throwable);
            WriteLog(s1);
        }
    }

    public static void e(String s, String s1) {
        if (LogEnable) {
            Log.e(s, s1);
            WriteLog(s1);
        }
    }

    public static void e(String s, String s1, Throwable throwable) {
        if (LogEnable) {
            Log.e(s, s1, throwable);
            WriteLog(s1);
        }
    }

    public static void i(String s, String s1) {
        if (LogEnable) {
            Log.i(s, s1);
            WriteLog(s1);
        }
    }

    public static void i(String s, String s1, Throwable throwable) {
        if (LogEnable) {
            Log.i(s, s1, throwable);
            WriteLog(s1);
        }
    }

    /**
     * int 转换成 byte[]
     */
    private byte[] intToByteArray(int value) {
        // Counts the significant bytes, e.g. 300 has 23 leading zeros, so (40 - 23) / 8 = 2 and
        // the loop fills ret[3] = 44 and ret[2] = 1, giving big-endian [0, 0, 1, 44].
        int bytes = (40 - Integer.numberOfLeadingZeros(value < 0 ? ~value : value)) / 8;
        byte[] ret = new byte[4];
        int j = 0;
        while (j < bytes) {
            ret[3 - j] = (byte) (value >>> 8 * j);
            j++;
        }
        return ret;
    }

    /**
     * byte数据转int
     */
    public static int byteArrayToInt(byte[] buffer, int pos) {
        // Reads four bytes from pos as a big-endian int, so pos + 3 must be inside buffer; masking
        // with 0xFF stops sign extension, so [0, 0, 1, 44] gives (1 << 8) + 44 = 300.
        int res = 0;
        for (int j = 0; j < 4; j++) {
            int shift = (4 - 1 - j) * 8;
            res += (buffer[j + pos] & 0x000000FF) << shift;
        }
        return res;
    }

    /**
     * 获取是否输出log文件
     */
    public static boolean isLogEnable() {
        return LogEnable;
    }

    /**
     * 记录登录响应结果
     * 
     * @param result
     *            响应信息
     */
    public void WriteLoginResult(byte[] result) {
        // A null result writes nothing; an empty one still writes a four-byte zero length.
        if (result == null) {
            return;
        }

        FileOutputStream fout = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // byte数据整体长度
            int len = result.length;
            // Each record is a four-byte big-endian length followed by the raw bytes, which
            // byteArrayToInt can read back.
            byte[] buff = new byte[len + 4];
            byte[] by = intToByteArray(len);

            // 写入长度信息
            buff[0] = by[0];
            buff[1] = by[1];
            buff[2] = by[2];
            buff[3] = by[3];

            // 赋值数据
            for (int i = 0; i < len; i++) {
                buff[i + 4] = result[i];
            }

            try {
                String path = Environment.getExternalStorageDirectory()
                        + SDK_LogPathName;
                File file = new File(path);
                file.getParentFile().mkdirs();
                // Once the file is larger than LogMaxLen it is rewritten from the start; otherwise
                // the record is appended.
                if (file.length() > LogMaxLen) {
                    fout = new FileOutputStream(file, false);
                } else {
                    fout = new FileOutputStream(file, true);
                }
                fout.write(buff);

            } catch (Exception e) {
                // Reported through i, so this failure is visible only when LogEnable is true.
                i("NORDETRA", "Failed saving WriteLoginResult file.", e);
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
