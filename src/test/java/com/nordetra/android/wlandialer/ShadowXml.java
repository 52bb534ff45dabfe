package com.nordetra.android.wlandialer;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Host support (registered in robolectric.properties): Robolectric lacks the platform's native Expat parser
 * behind android.util.Xml.parse, so these parse with the JDK's namespace-aware SAX parser instead.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(String xml, ContentHandler contentHandler) throws Exception {
		parse(new InputSource(new StringReader(xml)), contentHandler);
	}

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.toString().replace('_', '-'));
		parse(source, contentHandler);
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		reader.parse(source);
	}
}
