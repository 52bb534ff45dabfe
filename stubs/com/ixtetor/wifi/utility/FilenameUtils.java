/* The Ixtetor roaming SDK's repackaged commons-io FilenameUtils: hands on to commons-io. */
package com.ixtetor.wifi.utility;

public class FilenameUtils extends org.apache.commons.io.FilenameUtils {
}
