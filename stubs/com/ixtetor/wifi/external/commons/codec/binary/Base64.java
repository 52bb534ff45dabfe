/* The Ixtetor roaming SDK's repackaged commons-codec Base64: hands on to commons-codec. */
package com.ixtetor.wifi.external.commons.codec.binary;

public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
