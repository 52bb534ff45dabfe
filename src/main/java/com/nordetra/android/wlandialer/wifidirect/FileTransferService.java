package com.nordetra.android.wlandialer.wifidirect;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the file named by "file_url" to the group owner at "go_host":"go_port" and records the send.
 */
public class FileTransferService extends IntentService {

	public interface TransferListener {
		public void onTransferStart(String fileName);

		public void onTransferEnd(String fileName);
	}

	private static TransferListener transferListener;

	public static void setTransferListener(TransferListener listener) {
		transferListener = listener;
	}

	public FileTransferService() {
		super("FileTransferService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !"com.nordetra.android.wlandialer.SEND_FILE".equals(intent.getAction())) {
			return;
		}
		Uri uri = Uri.parse(intent.getStringExtra("file_url"));
		String fileName = getFileName(uri);
		boolean isSuccess = false;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(intent.getStringExtra("go_host"),
					intent.getIntExtra("go_port", 8988)), 5000);
			TransferListener listener = transferListener;
			if (listener != null) {
				listener.onTransferStart(fileName);
			}
			isSuccess = FileTransferTool.copyFile(getContentResolver().openInputStream(uri),
					socket.getOutputStream(), fileName);
			if (isSuccess && listener != null) {
				listener.onTransferEnd(fileName);
			}
		} catch (Exception e) {
			LogTool.e(e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				LogTool.e(e);
			}
		}
		LocalDataDao.insertFileRecord(new TransferRecord(System.currentTimeMillis(), 1,
				isSuccess ? 1 : 0, uri.getPath(), TransferFileType.getFileType(fileName)));
	}

	private String getFileName(Uri uri) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogTool.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getLastPathSegment();
	}
}
