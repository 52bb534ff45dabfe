/*
 * Parses an XML reply once, in the constructor, with a SAX handler. Element starts either set
 * replyType or pick a numeric currentTag, and the character callback stores the element's text in
 * the field that tag selects. endElement clears the tag. Malformed XML is logged, and any fields
 * not yet reached keep their defaults. The getters read those fields, with getMessage,
 * getAltMessage and isSuccess depending on msgType.
 */
package com.nordetra.api.ctwifi;

import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class ResponseParser {

    public enum ReplyType {
        REP_UNKNOW, REP_REDIRECT, REP_AUTHREP, REP_LOGOFFREP
    }

    /**
     * Stays REP_UNKNOW if no Redirect, AuthenticationReply or LogoffReply element appears.
     */
    private ReplyType replyType = ReplyType.REP_UNKNOW;
    private int msgType = 0;
    private int responseCode;
    /**
     * Filled from either an AccessLocation or a KeepAlive element.
     */
    private int accessFlag;
    /**
     * Holds the text of a LoginURL or LogoffURL element.
     */
    private String message;
    /**
     * Holds the text of an AbortLoginURL or LoginResultsURL element.
     */
    private String resultUrl;
    /**
     * Holds the text of a LocationName or ReplyMessage element.
     */
    private String locationName;
    private String accessProcedure;
    
    /**
     * The code of the element whose text is being processed. If no tag being
     * processed, it's set to 0.
     */
    private int currentTag = 0;

    public ResponseParser(String xml) {
        parse(xml);
    }

    private class XmlHandler implements ContentHandler {
        private StringBuilder buffer = null;
        
        public void setDocumentLocator(Locator locator) {
        }

        public void startDocument() {
        }

        public void endDocument() {
        }

        public void startPrefixMapping(String prefix, String uri) {
        }

        public void endPrefixMapping(String prefix) {
        }

        public void startElement(String namespaceUri, String localName, String qName,
            Attributes attributes) {
            // The buffer is reset at every element start, so text is collected per element rather
            // than across siblings.
            buffer = new StringBuilder();;
            if (localName.equals("Redirect")) {
                replyType = ReplyType.REP_REDIRECT;
            } else if (localName.equals("AuthenticationReply")) {
                replyType = ReplyType.REP_AUTHREP;
            } else if (localName.equals("LogoffReply")) {
                replyType = ReplyType.REP_LOGOFFREP;
            } else if (localName.equals("MessageType")) {
                currentTag = 1;
            } else if (localName.equals("ResponseCode")) {
                currentTag = 2;
            } else if (localName.equals("AccessLocation") || localName.equals("KeepAlive")) {
                currentTag = 101;
            } else if (localName.equals("LoginURL") || localName.equals("LogoffURL")) {
                currentTag = 201;
            } else if (localName.equals("AbortLoginURL") || localName.equals("LoginResultsURL")) {
                currentTag = 202;
            } else if (localName.equals("LocationName") || localName.equals("ReplyMessage")) {
                currentTag = 203;
            } else if (localName.equals("AccessProcedure")) {
                currentTag = 204;
            }
        }

        public void endElement(String namespaceUri, String localName, String qName) {
            // Clearing the tag keeps text that follows an element, such as whitespace before the
            // next sibling, from overwriting the field just read.
            currentTag = 0;
        }

        /**
         * SAX may deliver one element's text in several chunks, and each chunk re-reads the whole
         * buffer. For example, "12" arriving as "1" then "2" sets msgType to 1 and then to 12.
         */
        public void characters(char[] ch, int start, int length) {
            buffer.append(ch, start, length);
            switch (currentTag) {
            case 1:
                try {
                    // If the text so far is not a number, the error is logged and the previous
                    // value is kept.
                    msgType = Integer.valueOf(buffer.toString());
                } catch (NumberFormatException e) {
                    DebugLog.error("N_MT", e.getLocalizedMessage());
                }
                break;
                
            case 2:
                try {
                    responseCode = Integer.valueOf(buffer.toString());
                } catch (NumberFormatException e) {
                    DebugLog.error("N_RC", e.getLocalizedMessage());
                }
                break;
                
            case 101:
                try {
                    accessFlag = Integer.valueOf(buffer.toString());
                } catch (NumberFormatException e) {
                    DebugLog.error("N_I1", e.getLocalizedMessage());
                }
                break;
                
            case 201:
                message = buffer.toString();
                break;
            case 202:
                resultUrl = buffer.toString();
                break;
            case 203:
                locationName = buffer.toString();
                break;
            case 204:
                accessProcedure = buffer.toString();
                break;
            }
        }

        public void ignorableWhitespace(char[] ch, int start, int length) {
        }

        public void processingInstruction(String target, String data) {
        }

        public void skippedEntity(String name) {
        }
    }

    private void parse(String xml) {
        try {
            // Any parse failure is caught here, so the constructor never throws for bad XML.
            Xml.parse(xml, new XmlHandler());
        } catch (Exception e) {
            DebugLog.error("parse", e.getLocalizedMessage());
        }
    }

    public int getMsgType() {
        return msgType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        // Returns the LoginURL/LogoffURL text only when msgType is 100, and otherwise an empty
        // string. It is null if that element was absent.
        return (msgType == 100) ? message : "";
    }

    public String getAltMessage() {
        // Returns the same text as getMessage, but only when msgType is 120.
        return (msgType == 120) ? message : "";
    }

    /**
     * msgType 0, which also means nothing was parsed, is a failure. 120 succeeds only with
     * responseCode 50, and 130 only with 150. For example, 120 with code 100 gives false. Any
     * other msgType, 100 included, counts as success.
     */
    boolean isSuccess() {
        boolean rst = true;
        
        DebugLog.writeLog("IsSuccess msgType: %d, rc:%d", msgType, responseCode);
        
        switch (msgType) {
        case 0:
            rst = false;
            break;
        case 120:
            if (responseCode != 50) {
                rst = false;
            }
            break;
        case 130:
            if (responseCode != 150) {
                rst = false;
            }
            break;
        }

        return rst;
    }
}
