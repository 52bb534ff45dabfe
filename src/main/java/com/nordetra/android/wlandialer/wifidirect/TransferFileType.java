/*
 * Classifies a file name by its extension, compared case-insensitively, into one of three type
 * strings. FileServerAsyncTask uses the result to tag each received file's record.
 */
package com.nordetra.android.wlandialer.wifidirect;

public class TransferFileType {

	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_DATA = "data";
	public static String getFileType(String fullName){
		// The extension is the text after the last '.'. With no dot, lastIndexOf gives -1, so the
		// whole name is tested; for example, "photo.JPG" gives "JPG", which is an image.
		String fileFormat=fullName.substring(fullName.lastIndexOf(".")+1,fullName.length());
		if("jpg".equalsIgnoreCase(fileFormat) ||
				"png".equalsIgnoreCase(fileFormat) ||
				"gif".equalsIgnoreCase(fileFormat) ||
				"tif".equalsIgnoreCase(fileFormat) ||
				"bmp".equalsIgnoreCase(fileFormat) ||
				"jpeg".equalsIgnoreCase(fileFormat))
			return TYPE_IMAGE;
		else if("avi".equalsIgnoreCase(fileFormat) ||
				"mp3".equalsIgnoreCase(fileFormat) ||
				"mp4".equalsIgnoreCase(fileFormat) ||
				"mov".equalsIgnoreCase(fileFormat) ||
				"rm".equalsIgnoreCase(fileFormat) ||
				"wav".equalsIgnoreCase(fileFormat) ||
				"asf".equalsIgnoreCase(fileFormat) ||
				"mpg".equalsIgnoreCase(fileFormat) ||
				"3gp".equalsIgnoreCase(fileFormat))
		return TYPE_VIDEO;
		else
			return TYPE_DATA;
	}
}
