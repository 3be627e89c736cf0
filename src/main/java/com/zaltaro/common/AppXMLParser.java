/*
 * Flattens an XML stream into a map from tag name to that element's attributes, ignoring text and
 * nesting.
 */
package com.zaltaro.common;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a file such as assets/ShareSDK.xml.
 */
public class AppXMLParser {

	/**
	 * Maps each element's tag to a map of its attributes.
	 */
	public static Map<String, Map<String, String>> getData(InputStream in) throws Exception {
		Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					// Entries are keyed by tag name alone, so a repeated tag keeps only the
					// attributes of its last occurrence.
					data.put(parser.getName(), attributes);
				}
			}
		} finally {
			// The stream is closed here even when parsing throws, so callers must not reuse it.
			in.close();
		}
		return data;
	}
}
