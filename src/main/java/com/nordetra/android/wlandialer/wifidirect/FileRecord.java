package com.nordetra.android.wlandialer.wifidirect;

/**
 * The same fileRecord row under the name that dao.SourceDao uses.
 */
public class FileRecord extends TransferRecord {

	public FileRecord(long time, int action, int isSuccess, String filePath, String fileType) {
		super(time, action, isSuccess, filePath, fileType);
	}
}
