/* The Ixtetor roaming SDK's repackaged commons-io IOUtils: hands on to commons-io. */
package com.ixtetor.wifi.utility;

public class IOUtils extends org.apache.commons.io.IOUtils {
}
