/*
 * Parses a WISPr-style XML reply with a SAX ContentHandler and exposes the values through getters
 * that depend on the parsed message type. The constructor runs the parse once. The inner handler
 * writes straight into this instance's fields, using txtNode to track which element's text it is
 * reading. Some fields are shared by two element names, so the getters check msgType before
 * returning one, and return "" or -1 otherwise.
 */
package com.nordetra.wifi;

import android.util.Xml;

import com.nordetra.wifi.util.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class WisprReply {
	public enum REP_TYPE {
		REP_UNKNOW, REP_REDIRECT, REP_AUTHREP, REP_LOGOFFREP
	};

	// /////////////////////////////////////////
	// Message types
	public final static int MSG_UNKNOW = 0;
	/**
	 * These are compared with the number read from MessageType; msgType keeps any other number
	 * unchanged.
	 */
	public final static int MSG_REDIRECT = 100;
	public final static int MSG_AUTHREP = 120;
	public final static int MSG_LOGOFFREP = 130;

	// /////////////////////////////////////////
	// Private member
	private final static int TXT_NONE = 0;
	/**
	 * These tags for txtNode tell characters() which field the current text belongs to; TXT_NONE
	 * (0) makes it store nothing.
	 */
	private final static int TXT_MESSAGE_TYPE = 1;
	private final static int TXT_RESPONSE_CODE = 2;

	private final static int TXT_ACCESS_LOCATION = 101;
	private final static int TXT_RESERVED_102 = 102;

	/**
	 * Each of the codes 201 to 204 covers two element names whose values share one field.
	 */
	private final static int TXT_LOGIN_OR_LOGOFF_URL = 201;
	private final static int TXT_ABORT_OR_RESULTS_URL = 202;
	private final static int TXT_LOCATION_NAME_OR_MESSAGE = 203;
	private final static int TXT_ACCESS_PROCEDURE = 204;

	// Response codes
	private final static int RC_LOFF_SUCCESS = 150;
	private final static int RC_AUTH_SUCCESS = 50;
	private final static int RC_AUTH_WRONGPWD = 100;
	private final static int RC_AUTH_RADIUSERR = 102;
	private final static int RC_AUTH_NORADIUS = 105;
	private final static int RC_ERROR = 255;

	/**
	 * This is set by a Redirect, AuthenticationReply or LogoffReply start tag, and stays
	 * REP_UNKNOW if none appears or parsing fails.
	 */
	private REP_TYPE repType = REP_TYPE.REP_UNKNOW;

	private String 	loginOrLogoffUrl;
	private String 	abortOrResultsUrl;
	private String 	locationNameOrMessage;

	private String 	accessProcedure;
	/**
	 * This holds AccessLocation in a redirect or KeepAlive in an authentication reply, and is 0
	 * until one is parsed.
	 */
	private int 	accessLocation;
	private int 	responseCode;

	private int 	msgType = MSG_UNKNOW;
	/**
	 * This is shared with the handler: startElement sets it and every endElement resets it, so
	 * text between elements is not stored.
	 */
	private int 	txtNode = TXT_NONE;

	private class xmlHandle implements ContentHandler {
		private StringBuilder builder = null;

		@Override
		public void characters(char[] arg0, int arg1, int arg2)
				throws SAXException {
			// An element's text can arrive in several calls, so the buffer accumulates it and the
			// field is rewritten from the full text each time; for example "12" delivered as "1"
			// then "2" sets msgType to 1, then to 12.
			builder.append(arg0, arg1, arg2);

			switch (txtNode) {
			case TXT_MESSAGE_TYPE: {
				try {
					// If the text is not numeric, the error is logged and the field keeps its
					// previous value.
					msgType = Integer.valueOf(builder.toString());
				} catch (NumberFormatException e) {
					LogUtil.e("N_MT", e.getLocalizedMessage());
				}
				break;
			}

			case TXT_RESPONSE_CODE: {
				try {
					responseCode = Integer.valueOf(builder.toString());
				} catch (NumberFormatException e) {
					LogUtil.e("N_RC", e.getLocalizedMessage());
				}
				break;
			}

			case TXT_ACCESS_LOCATION: {
				try {
					accessLocation = Integer.valueOf(builder.toString());
				} catch (NumberFormatException e) {
					LogUtil.e("N_I1", e.getLocalizedMessage());
				}
				break;
			}

			case TXT_LOGIN_OR_LOGOFF_URL:
				loginOrLogoffUrl = builder.toString();
				break;
			case TXT_ABORT_OR_RESULTS_URL:
				abortOrResultsUrl = builder.toString();
				break;
			case TXT_LOCATION_NAME_OR_MESSAGE:
				locationNameOrMessage = builder.toString();
				break;
			case TXT_ACCESS_PROCEDURE:
				accessProcedure = builder.toString();
				break;
			default:
				break;
			}

		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			txtNode = TXT_NONE;
		}

		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void processingInstruction(String target, String data)
				throws SAXException {
		}

		@Override
		public void setDocumentLocator(Locator locator) {
		}

		@Override
		public void skippedEntity(String name) throws SAXException {
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			// Every start tag, known or not, begins an empty buffer, so text never carries over
			// from one element to the next.
			builder = new StringBuilder();
			// The three reply elements only set repType, and the field elements only set txtNode.
			if (localName.equals("Redirect")) {
				repType = REP_TYPE.REP_REDIRECT;
			} else if (localName.equals("AuthenticationReply")) {
				repType = REP_TYPE.REP_AUTHREP;
			} else if (localName.equals("LogoffReply")) {
				repType = REP_TYPE.REP_LOGOFFREP;
			} else if (localName.equals("MessageType")) {
				txtNode = TXT_MESSAGE_TYPE;
			} else if (localName.equals("ResponseCode")) {
				txtNode = TXT_RESPONSE_CODE;
			} else if (localName.equals("AccessLocation") || localName.equals("KeepAlive")) {
				txtNode = TXT_ACCESS_LOCATION;
			} else if (localName.equals("LoginURL") || localName.equals("LogoffURL")) {
				txtNode = TXT_LOGIN_OR_LOGOFF_URL;
			} else if (localName.equals("AbortLoginURL") || localName.equals("LoginResultsURL")) {
				txtNode = TXT_ABORT_OR_RESULTS_URL;
			} else if (localName.equals("LocationName") || localName.equals("ReplyMessage")) {
				txtNode = TXT_LOCATION_NAME_OR_MESSAGE;
			} else if (localName.equals("AccessProcedure")) {
				txtNode = TXT_ACCESS_PROCEDURE;
			}
		}

		@Override
		public void startPrefixMapping(String prefix, String uri)
				throws SAXException {
		}
	}

	// Constructor
	public WisprReply(String utf8Rep) {
		parse(utf8Rep);
	}

	private void parse(String utf8Rep) {
		try {
			// A parse error is logged and swallowed, leaving what was parsed so far or the
			// defaults (msgType 0, responseCode 0, strings null).
			Xml.parse(utf8Rep, new xmlHandle());
		} catch (Exception e) {
			LogUtil.e("parse", e.getLocalizedMessage());
		}
	}

	// /////////////////////////////////////////
	// public function
	public REP_TYPE GetType() {
		return repType;
	}

	public int GetMessageType() {
		return msgType;
	}

	public int GetResponseCode() {
		return responseCode;
	}

	public String GetAccessProcedure() {
		// Getters for redirect values return "" (or -1 for the location) unless msgType is 100.
		return msgType == WisprReply.MSG_REDIRECT ? accessProcedure : "";
	}

	public int GetAccessLocation() {
		return msgType == WisprReply.MSG_REDIRECT ? accessLocation : -1;
	}

	public String GetLocationName() {
		return msgType == WisprReply.MSG_REDIRECT ? locationNameOrMessage : "";
	}

	public String GetLoginURL() {
		return msgType == WisprReply.MSG_REDIRECT ? loginOrLogoffUrl : "";
	}

	public String GetAbortLoginURL() {
		return msgType == WisprReply.MSG_REDIRECT ? abortOrResultsUrl : "";
	}

	public String GetReplyMessage() {
		// These read the same shared fields as reply message, results URL and logoff URL, but only
		// when msgType is 120.
		return msgType == WisprReply.MSG_AUTHREP ? locationNameOrMessage : "";
	}

	public String GetLoginResultsURL() {
		return msgType == WisprReply.MSG_AUTHREP ? abortOrResultsUrl : "";
	}

	public String GetLogoffURL() {
		return msgType == WisprReply.MSG_AUTHREP ? loginOrLogoffUrl : "";
	}

	boolean KeepAliveEnabled() {
		// This is true only for msgType 120 with KeepAlive text "1".
		return msgType == WisprReply.MSG_AUTHREP ? accessLocation == 1 : false;
	}
	
	public boolean IsSuccess(){
		LogUtil.WriteLog("IsSuccess msgType: %d, rc:%d", msgType, responseCode);
		boolean ret_success = true;
		// Type 120 needs code 50 and 130 needs 150, while 0 always fails; any other type,
		// including 100, succeeds because ret_success starts true.
		switch(msgType){
		case MSG_AUTHREP:
			ret_success = (responseCode == RC_AUTH_SUCCESS);
			break;
		case MSG_LOGOFFREP:
			ret_success = (responseCode == RC_LOFF_SUCCESS);
			break;
		case MSG_UNKNOW:
			ret_success = false;
			break;
		}
		
		return ret_success;
	}
}
