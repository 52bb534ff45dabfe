/* Stand-in for the small XML DOM the roaming wrapper reads its hotspot list with, built on the platform's pull parser. */
package com.zalvilio.utils.xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class kXMLElement {
	private String name;
	private final StringBuilder contents = new StringBuilder();
	private final Vector<kXMLElement> children = new Vector<kXMLElement>();

	/** Reads the document's root element into this one. */
	public void parseString(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		read(parser);
	}

	private void read(XmlPullParser parser) throws Exception {
		name = parser.getName();
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				kXMLElement child = new kXMLElement();
				child.read(parser);
				children.add(child);
			} else if (event == XmlPullParser.TEXT) {
				contents.append(parser.getText());
			}
		}
	}

	public Vector<kXMLElement> getChildren() {
		return children;
	}

	/** The first child with this tag; an empty element when there is none. */
	public kXMLElement getChildrenByTagName(String tag) {
		for (kXMLElement child : children) {
			if (tag.equals(child.name)) {
				return child;
			}
		}
		return new kXMLElement();
	}

	public String getContents() {
		return contents.toString().trim();
	}
}
