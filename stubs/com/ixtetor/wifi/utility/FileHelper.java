/* Stand-in for the Ixtetor roaming SDK's file helper: copies a stream into a file. */
package com.ixtetor.wifi.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileHelper {
	public static void copy(InputStream in, File file) throws IOException {
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
