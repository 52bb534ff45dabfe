/*
 * Receives one file over Wi-Fi Direct TCP in a background task and provides the stream-copy
 * helpers used on both sides of the transfer. The wire format is a 200-byte UTF-8 header holding
 * "name;" padded with zero bytes, followed by the raw file bytes until the sender closes the
 * connection. FileServerAsyncTask accepts one connection and reads the header with getFileName. It
 * then saves the rest of the stream under the app's external-storage folder, logs a FileRecord,
 * and returns the saved path, or null on failure. The String overload of copyFile writes the same
 * header on the sending side.
 */
package com.nordetra.android.wlandialer.wifidirect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.dialog.HintDialog;
import com.nordetra.android.wlandialer.tool.AppTool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class FileTransferTool {
	protected static final int CHOOSE_FILE_RESULT_CODE = 20;
	private View mContentView = null;
	ProgressDialog progressDialog = null;

	public static class FileServerAsyncTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private OnFileTransferListener onFileTransferListener;

		public FileServerAsyncTask(Context context, View statusText,
				OnFileTransferListener listener) {
			this.context = context;
			this.onFileTransferListener = listener;
		}

		@Override
		protected String doInBackground(Void... params) {
			String fullname = null;
			ServerSocket serverSocket = null;
			Socket client = null;
			try {
				// Fixed port 8988; the task serves exactly one connection and then closes the
				// listening socket.
				serverSocket = new ServerSocket(8988);
				Log.d("WiFiDirectActivity", "Server: Socket opened");
				// Blocks the worker thread until a peer connects.
				client = serverSocket.accept();
				Log.d("WiFiDirectActivity", "Server: connection done");
				final InputStream inputstream = client.getInputStream();
				// The header must be consumed first so the stream is positioned at the file data
				// when copyFile starts reading.
				final String fileName = getFileName(inputstream);

				final File baseDir = new File(Environment.getExternalStorageDirectory() + "/"
						+ context.getPackageName());
				final File f = new File(Environment.getExternalStorageDirectory() + "/"
						+ context.getPackageName() + "/" + fileName);
				// Canonical paths defeat names such as "../x". An empty name resolves to baseDir
				// itself, which lacks the trailing separator and is rejected too. Rejection ends
				// in the IOException handler, so no record is written.
				if (!f.getCanonicalPath().startsWith(
						baseDir.getCanonicalPath() + File.separator)) {
					serverSocket.close();
					throw new IOException("Invalid file name: " + fileName);
				}
				// A name like "a/b.txt" needs its parent folders created before the file.
				File dirs = new File(f.getParent());
				if (!dirs.exists())
					dirs.mkdirs();
				f.createNewFile();
				Log.d("WiFiDirectActivity", "server: copying files "
						+ f.toString());
				// copyFile closes both the file stream and the socket's input stream.
				boolean isSuccess = copyFile(inputstream,
						new FileOutputStream(f));
				int successStatus = 0;
				if (isSuccess) {
					successStatus = 1;
				}
				serverSocket.close();
				// The record is inserted even when the copy failed, with status 0 instead of 1.
				FileRecord record = new FileRecord(
						System.currentTimeMillis(),
						0, successStatus,
						f.getAbsolutePath(), TransferFileType.getFileType(fileName));
				LocalDataDao.insertFileRecord(record);
				// fullname is still null here, so a failed copy returns null and onPostExecute
				// shows no hint.
				return isSuccess ? f.getAbsolutePath() : fullname;
			} catch (IOException e) {
				Log.e("WiFiDirectActivity", e.getMessage());
			} finally {
				if (client != null) {
					try {
						client.close();
					} catch (IOException e) {
						Log.d("WiFiDirectActivity", e.toString());
					}
				}
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException e) {
						Log.d("WiFiDirectActivity", e.toString());
					}
				}
			}
			return fullname;
		}

		/**
		 * Reads until 200 bytes are collected or the stream ends, because a single read may return
		 * fewer bytes. For example, "photo.jpg;" plus 190 zero bytes yields "photo.jpg". A header
		 * without ';' or a read error yields "".
		 */
		public String getFileName(InputStream inputStream) {
			// the sender prefixes the data with a fixed 200-byte header holding "name;"
			byte[] nameBuf = new byte[200];
			try {
				int off = 0;
				int n;
				while (off < nameBuf.length
						&& (n = inputStream.read(nameBuf, off, nameBuf.length - off)) != -1) {
					off += n;
				}

				// All 200 bytes are decoded, but the cut at ';' drops the zero padding.
				String fileName = new String(nameBuf, "UTF-8");
				int end = fileName.indexOf(";");
				return end < 0 ? "" : fileName.substring(0, end);

			} catch (IOException e) {
				LogTool.e(e);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				AppTool.dismissLoading();
				if (result != null) {

					HintDialog hintDialog = new HintDialog(
							context,
							" 文件已经接收成功，请到传输记录中查看！！！");
					hintDialog.show();
				}
				if (onFileTransferListener != null) {
					onFileTransferListener.onFinish();
				}
			} catch (Exception e) {
				LogTool.e(e);
			}

		}

		@Override
		protected void onPreExecute() {
			if (onFileTransferListener != null) {
				onFileTransferListener.onStart();
			}
		}

	}

	/**
	 * 文件传输监听
	 * 
	 */
	public interface OnFileTransferListener {
		public void onStart();

		public void onFinish();
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(InputStream inputStream, OutputStream out) {
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				out.write(buf, 0, len);

			}
			out.close();
			inputStream.close();
		} catch (IOException e) {
			Log.d("WiFiDirectActivity", e.toString());
			closeQuietly(out);
			closeQuietly(inputStream);
			return false;
		}
		return true;
	}

	/**
	 * Accepts null, and only logs a failure to close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			Log.d("WiFiDirectActivity", e.toString());
		}
	}

	/**
	 * Same copy loop, but on failure this overload leaves both streams open.
	 */
	public static boolean copyFile(InputStream inputStream, OutputStream out,
			int start) {
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				out.write(buf, 0, len);

			}
			out.close();
			inputStream.close();
		} catch (IOException e) {
			Log.d("WiFiDirectActivity", e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Sending side: writes the 200-byte header and then the data. For "a.png", that is 6 bytes
	 * "a.png;" followed by 194 zero bytes.
	 */
	public static boolean copyFile(InputStream inputStream, OutputStream out,
			String fileName) {

		byte buf[] = new byte[1024];
		int len;
		byte bufName[] = new byte[200];
		try {
			byte[] name = (fileName + ";").getBytes("UTF-8");

			// A name longer than 199 encoded bytes makes arraycopy throw. The Exception handler
			// catches it and returns false.
			System.arraycopy(name, 0, bufName, 0, name.length);
			out.write(bufName, 0, bufName.length);
			Log.d("NORDETRA", "bufName length =" + bufName.length);

			while ((len = inputStream.read(buf)) != -1) {
				Log.d("NORDETRA", "write length =" + len);
				out.write(buf, 0, len);
			}

			out.close();

			inputStream.close();
		} catch (Exception e) {
			Log.d("WiFiDirectActivity", e.toString());
			closeQuietly(out);
			closeQuietly(inputStream);
			return false;
		}

		return true;
	}
}
