/*
 * Turns a config XML document into a ParsedConfig holding one app object and an array of epaper
 * objects, reading through the XmlPullParser kept in the parser field. parse walks the children of
 * the root doc element, passing app to readApp and each epaper inside epapers to readEPaper, and
 * skips every other element with skipElement. Each reader starts with the parser on its own start
 * tag and leaves it on the matching end tag, so the caller's loop goes on with the next sibling.
 * Values that may differ per platform are read with readPlatformValue, and EPaperBuilder.build
 * fails unless all its fields were set.
 */
package de.evmero.epaper.config;

import android.util.Log;

import de.evmero.epaper.config.errors.ConfigException;
import de.evmero.epaper.config.errors.ConfigParseException;
import de.evmero.epaper.config.errors.IncompleteConfigException;

import util.time.format.iso.parsing.DateParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ConfigXmlParser {
	/**
	 * A null namespace makes require skip the namespace check.
	 */
	static final String NO_NAMESPACE = null;
	
	/**
	 * Shared cursor for all methods; it must be set, and placed on the doc start tag, before parse
	 * is called.
	 */
	XmlPullParser parser;
	
	/**
	 * Returns the text of a text-only element, or "" for an empty one such as <title/>, and leaves
	 * the parser on its end tag; a child element in place of the text makes the last require
	 * throw.
	 */
	private String readText(String tag) throws IOException, XmlPullParserException {	
		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, tag);
		String value = "";
		if ( parser.next() == XmlPullParser.TEXT) {
			value = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG,  NO_NAMESPACE, tag);
		return value;
	}

	// Prefers the value for the given platform, falls back to the value without a platform attribute.
	private String readPlatformValue(String containerTag, String tag, String platform) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, containerTag);
		String android = null;
		String none = null;
		while ( parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals(tag)) {
					// The attribute is read before readText, which moves the parser off the start
					// tag where attributes are available.
					String platform_id = parser.getAttributeValue(NO_NAMESPACE, "platform");
					String value = readText(tag);
					// A repeated child with the same platform attribute overwrites the earlier
					// value, so the last one wins. Example: zip-url a without a platform and
					// zip-url b with platform android give b for android, and a for any other
					// platform.
					if (platform_id == null) {
						none = value;
					}
					else if (platform_id.equals(platform)) {
						android = value;
					}
				}
				else {
					skipElement();
				}
			}
		}
		// Null is returned, after logging, when no child matched the platform and none lacked the
		// attribute.
		if (android == null) {
			if (none != null) {
				android = none;
			}
			else {
				Log.e("ConfigXMLParser", "Could not not retrieve platform value for :" + containerTag);
				android = null;
			}
		}
		return android;
	}
	
	/**
	 * Reads the app element's attributes into the builder and skips all its children, leaving the
	 * parser on the app end tag. kiosk is true only for the exact value "1"; a missing attribute
	 * gives false.
	 */
	private AppConfigObject readApp() throws ConfigException, IOException, XmlPullParserException, ParseException {
		AppConfigObjectBuilder builder = new AppConfigObjectBuilder();
		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "app");
		AppConfigObjectBuilder named = builder.setName(     parser.getAttributeValue(NO_NAMESPACE, "name"));
		String k = parser.getAttributeValue(NO_NAMESPACE, "kiosk"); 
		
		if ("1".equals(k)) {
			named.config.kiosk=true; 
		}
		else {
			named.config.kiosk=false;
		}
		named.markFieldSet("kiosk");
		
		String cd = parser.getAttributeValue(NO_NAMESPACE, "time_created");
		named.config.created = DateParser.parse(cd);
		named.markFieldSet("created");
		
		String md = parser.getAttributeValue(NO_NAMESPACE, "time_modified");
		named.config.modified = DateParser.parse(md);
		named.markFieldSet("modified");
		
		
		// Set to the time of parsing, not read from the document.
		named.config.lastUpdate = new Date();
		named.markFieldSet("lastUpdate");
		
		while ( parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				skipElement();
			}
		}
		return builder.build();
	}

	/**
	 * Fills an EPaperBuilder from the epaper element's id and lang attributes and its child
	 * elements, leaving the parser on the epaper end tag.
	 */
	private EPaperObject readEPaper() throws IncompleteConfigException, IOException, XmlPullParserException, ParseException {
		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "epaper");
		EPaperBuilder builder = EPaperObject.builder();
		// updatedAt, issueBrokerIdentifier, storeProductId and previewPages are preset here so
		// they count as set when their elements are absent; a later element overwrites them. With
		// id and lang, this leaves 13 child elements that must appear for build to reach its 19
		// fields.
		builder.setIdent(              parser.getAttributeValue(NO_NAMESPACE, "id")).
		        setLang(     	   	   parser.getAttributeValue(NO_NAMESPACE, "lang")).
		        setUpdatedAt(null).
		        setIssueBrokerIdentifier(null).
		        setStoreProductId(null).
		        setPreviewPages(6);
		String ms;
		
		while ( parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if      ( name.equals("title") ) {
					builder.setTitle(readText("title"));
				}
				else if ( name.equals("subtitle") ) {
					builder.setSubtitle(readText("subtitle"));
				}
				else if ( name.equals("teaser") ) {
					builder.setTeaser(readText("teaser"));
				}
				else if ( name.equals("num-pages") ) {
					ms = readText("num-pages");
					// Empty text makes Integer.parseInt throw NumberFormatException, unlike
					// preview-pages below.
					builder.setNumPages(Integer.parseInt(ms));
				}
				else if ( name.equals("enable-previews-unlocked") ) {
					ms = readPlatformValue("enable-previews-unlocked", "enable-preview-unlocked", "android");
					// Only the exact value "1" gives true. Any other value, or none, gives false.
					if ("1".equals(ms)) {
						builder.setPreviewUnlocked(true);
					}
					else {
						builder.setPreviewUnlocked(false);
					}
				}
			
				else if ( name.equals("zip-urls") ) {
					// setZipUrl builds a URL, so a malformed value throws MalformedURLException,
					// an IOException, out of parse.
					ms = readPlatformValue("zip-urls", "zip-url", "android");
					builder.setZipUrl(ms);
				}
				else if ( name.equals("cover-urls") ) {
					ms = readPlatformValue("cover-urls", "cover-url", "android");
					builder.setCoverUrl(ms);
				}
			
				else if ( name.equals("issue-urls") ) {
					ms = readPlatformValue("issue-urls", "issue-url", "android");
					builder.setIssueUrl(ms);
				}
			
				else if ( name.equals("published-at") ) {
					ms = readText("published-at");
					builder.setPublishedAt(DateParser.parse(ms));
				}
				else if ( name.equals("created-at") ) {
					ms = readText("created-at");
					builder.setCreatedAt(DateParser.parse(ms));
				}
				else if ( name.equals("updated-at") ) {
					ms = readText("updated-at");
					builder.setUpdatedAt(DateParser.parse(ms));
				}

				else if ( name.equals("archive-sizes") ) {
					ms = readPlatformValue("archive-sizes", "archive-size", "android");
					// A null from readPlatformValue, when no archive-size fits, makes
					// Integer.parseInt throw NumberFormatException.
					builder.setArchiveSize(Integer.parseInt(ms));
				}
				else if ( name.equals("unarchive-sizes") ) {
					ms = readPlatformValue("unarchive-sizes", "unarchive-size", "android");
					builder.setUnarchiveSize(Integer.parseInt(ms));
				}
				else if ( name.equals("must-purchases") ) {
					ms = readPlatformValue("must-purchases", "must-purchase", "android");
					if (ms.equals("1")) {
						builder.setMustPurchase(true);
					}
					else {
						builder.setMustPurchase(false);
					}
				}

				else if ( name.equals("issue-broker-identifier") ) {
					ms = readText("issue-broker-identifier");
					builder.setIssueBrokerIdentifier(ms);
				}
				else if ( name.equals("store-product-ids") ) {
					ms = readPlatformValue("store-product-ids", "store-product-id", "android");
					builder.setStoreProductId(ms);
				}
				else if ( name.equals("preview-pages") ) {
					ms = readText("preview-pages");
					// An empty <preview-pages/> gives 0, while an absent element keeps the preset
					// 6.
					if (ms.equals("")) {
						ms = "0";
					}
					builder.setPreviewPages(Integer.parseInt(ms));
				}
				else {
					skipElement();
				}
			}
		}
		return builder.build();
	}
	
	/**
	 * Requires the parser on a start tag and moves it to the matching end tag by counting nesting
	 * depth. Example: for <a><b/></a>, the start of a sets depth 1, b's start and end take it to 2
	 * and back to 1, and the end of a reaches 0 and stops there.
	 */
	private void skipElement() throws IOException, XmlPullParserException {
		
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
	
	
	/**
	 * Requires a non-null parser already placed on the doc start tag; the loop ends on the doc end
	 * tag.
	 */
	final ParsedConfig parse() throws ConfigException, ConfigParseException, IncompleteConfigException, IOException, XmlPullParserException, ParseException {
		
		if (parser == null) {
			throw new ConfigParseException("No XmlPullParser given");
		}
		AppConfigObject app = null;
		// A document without epapers has none, as one with an empty epapers element.
		LinkedList<EPaperObject> epaper = new LinkedList<EPaperObject>();

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "doc");
		
		while ( parser.next() != XmlPullParser.END_TAG ) {
			// Text and whitespace between elements are passed over.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if      ( name.equals("epapers") ) {
				// A second epapers element discards the epapers read from the first.
				epaper = new LinkedList<EPaperObject>();
				while ( parser.next() != XmlPullParser.END_TAG ) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					if ( parser.getName().equals("epaper")) {
						epaper.add( readEPaper() );
					}
					else {
						skipElement();
					}
				}
			}
			else if ( name.equals("app") ) {
				// With several app elements the last one wins; with none, app stays null in the
				// result.
				app = readApp();
			}
			else {
				skipElement();
			}
		}
		Log.d("ConfigXMLParser", String.format("Loaded %d ePapers", epaper.size()));
		return new ParsedConfig(app, epaper.toArray(new EPaperObject[epaper.size()]));
	}
}
