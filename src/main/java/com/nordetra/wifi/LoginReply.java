package com.nordetra.wifi;

import android.util.Xml;

import com.nordetra.wifi.util.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class LoginReply {
	public enum ReplyType {
		REP_UNKNOW, REP_REDIRECT, REP_AUTHREP, REP_LOGOFFREP
	};

	private ReplyType replyType = ReplyType.REP_UNKNOW;
	private int messageType = 0;
	private int responseCode;
	private int accessLocation;
	private String primaryText;
	private String secondaryText;
	private String locationName;
	private String accessProcedure;

	private int parseState = 0;

	public ReplyType getReplyType() {
		return this.replyType;
	}

	public int getMessageType() {
		return this.messageType;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public String getRedirectUrl() {
		if (this.messageType != 100) {
			return "";
		}
		return this.primaryText;
	}

	public String getRedirectAbortUrl() {
		if (this.messageType != 100) {
			return "";
		}
		return this.secondaryText;
	}

	public String getLogoffUrl() {
		if (this.messageType != 120) {
			return "";
		}
		return this.primaryText;
	}

	public String getLogoffText() {
		if (this.messageType != 120) {
			return "";
		}
		return this.secondaryText;
	}

	public LoginReply(String xmlContent) {
		parseXml(xmlContent);
	}

	private void parseXml(String content) {
		try {
			Xml.parse(content, new ReplyXmlHandler());
		} catch (Exception e) {
			LogUtil.e("parse", e.getLocalizedMessage());
		}
	}

	private class ReplyXmlHandler implements ContentHandler {
		private StringBuilder strbuf = null;

		@Override
		public void characters(char[] buf, int start, int len)
				throws SAXException {
			strbuf.append(buf, start, len);

			switch (parseState) {
			case 1:
				try {
					messageType = Integer.valueOf(strbuf.toString());
				} catch (NumberFormatException e) {
					LogUtil.e("N_MT", e.getLocalizedMessage());
				}
				break;

			case 2:
				try {
					responseCode = Integer.valueOf(strbuf.toString());
				} catch (NumberFormatException e) {
					LogUtil.e("N_RC", e.getLocalizedMessage());
				}
				break;

			case 101:
				try {
					accessLocation = Integer.valueOf(strbuf.toString());
				} catch (NumberFormatException e) {
					LogUtil.e("N_I1", e.getLocalizedMessage());
				}
				break;

			case 201:
				primaryText = strbuf.toString();
				break;

			case 202:
				secondaryText = strbuf.toString();
				break;

			case 203:
				locationName = strbuf.toString();
				break;

			case 204:
				accessProcedure = strbuf.toString();
				break;
			}
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String name) throws SAXException {
			parseState = 0;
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
		public void startElement(String namespaceURI, String localName,
				String name, Attributes atts) throws SAXException {
			strbuf = new StringBuilder();

			if (localName.equals("Redirect")) {
				replyType = ReplyType.REP_REDIRECT;
			}

			else if (localName.equals("AuthenticationReply")) {
				replyType = ReplyType.REP_AUTHREP;
			}

			else if (localName.equals("LogoffReply")) {
				replyType = ReplyType.REP_LOGOFFREP;
			}

			else if (localName.equals("MessageType")) {
				parseState = 1;
			}

			else if (localName.equals("ResponseCode")) {
				parseState = 2;
			}

			else if (localName.equals("AccessLocation")) {
				parseState = 101;
			}

			else if (localName.equals("KeepAlive")) {
				parseState = 101;
			}

			else if (localName.equals("LoginURL")) {
				parseState = 201;
			}

			else if (localName.equals("LogoffURL")) {
				parseState = 201;
			}

			else if (localName.equals("AbortLoginURL")) {
				parseState = 202;
			}

			else if (localName.equals("LoginResultsURL")) {
				parseState = 202;
			}

			else if (localName.equals("LocationName")) {
				parseState = 203;
			}

			else if (localName.equals("ReplyMessage")) {
				parseState = 203;
			}

			else if (localName.equals("AccessProcedure")) {
				parseState = 204;
			}
		}

		@Override
		public void startPrefixMapping(String prefix, String uri)
				throws SAXException {
		}
	}

	public boolean isSuccess() {
		LogUtil.WriteLog("IsSuccess msgType: %d, rc:%d", this.messageType,
				this.responseCode);

		boolean isSuccess = true;
		switch (messageType) {
		case 100:
			isSuccess = true;
			break;

		case 120:
			if (responseCode != 50) {
				isSuccess = false;
			}
			break;

		case 130:
			if (responseCode != 150) {
				isSuccess = false;
			}
			break;
		case 0:
			isSuccess = false;
			break;
		default:
			isSuccess = false;
			break;
		}

		return isSuccess;
	}

}
