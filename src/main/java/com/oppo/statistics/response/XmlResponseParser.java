/*
 * Decides whether an XML statistics response succeeded by reading a positive size from it. The
 * response must have a "response" root element. The parser walks its direct children, stores the
 * text of a "size" child in a ResponseSize, and skips any other child with its subtree. The result
 * is decided after parsing ends, even if parsing failed partway.
 */
package com.oppo.statistics.response;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.oppo.statistics.model.ResponseSize;
import com.oppo.statistics.util.ErrorLogger;
import com.oppo.statistics.util.FieldChecker;

public class XmlResponseParser {

	/**
	 * 对于不想处理的元素，跳过该元素及其子元素
	 */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = parser.getName();
		// Steps event by event until an end tag with the starting element's name appears. The
		// parser is left on that end tag, so the caller's require(END_TAG) check passes.
		while (parser.next() > 0) {
			if (parser.getEventType() == XmlPullParser.END_TAG && name.equals(parser.getName())) {
				break;
			}
		}
	}

	public static boolean parseSize(String xml) {
		boolean isSuccess = false;
		ResponseSize responseSize= new ResponseSize();
		try {
			if (TextUtils.isEmpty(xml)) {
				return isSuccess;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			// nextTag skips leading whitespace, so the parser lands on the root start tag that
			// require then checks.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, "", "response");
			// Each pass handles one child element, and the loop ends when nextTag reaches the
			// closing "response" tag instead of a start tag.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				parser.require(XmlPullParser.START_TAG, "", name);
				if ("size".equals(name)) {
					// nextText leaves the parser on the "size" end tag, which the require below
					// expects.
					responseSize.setSize(FieldChecker.parseInt(parser.nextText()));
				} else {
					skipElement(parser);
				}
				parser.require(XmlPullParser.END_TAG, "", name);
			}
			parser.require(XmlPullParser.END_TAG, "", "response");
		} catch (Exception e) {
			ErrorLogger.info("NearMeStatistics", e);
		}
		// Checked outside the try, so a size read before an exception still counts; for example, a
		// response whose size text is 5 gives true, and 0 gives false.
		isSuccess = responseSize.getSize() > 0 ;
		if (isSuccess) {
			ErrorLogger.info("NearMeStatistics", "Parser success! " + isSuccess);
		} else {
			ErrorLogger.error("NearMeStatistics", "Parser error:");
		}
		return isSuccess;
	}
}
