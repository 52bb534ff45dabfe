package com.nordetra.android.wlandialer.wifidirect;

/**
 * One row of the fileRecord table: action 0 is a receive and 1 a send, isSuccess 1 is a success.
 */
public class TransferRecord {

	private long time;
	private int action;
	private int isSuccess;
	private String filePath;
	private String fileType;

	public TransferRecord(long time, int action, int isSuccess, String filePath, String fileType) {
		this.time = time;
		this.action = action;
		this.isSuccess = isSuccess;
		this.filePath = filePath;
		this.fileType = fileType;
	}

	public long getTime() {
		return time;
	}

	public int getAction() {
		return action;
	}

	public int getDirection() {
		return action;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public int isSuccess() {
		return isSuccess;
	}

	public int getStatus() {
		return isSuccess;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getPath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}
}
