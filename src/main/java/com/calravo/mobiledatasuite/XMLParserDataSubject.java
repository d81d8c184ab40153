package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a <result> document whose <record> children (id, name, description, companyid, active,
 * parentid) become clsDataSubject entries, in the way XMLParser reads lookups.
 */
public class XMLParserDataSubject {

    String LogHandler = "";
    Context _cx;

    public XMLParserDataSubject(String _LogHandler, Context cx){
        LogHandler = _LogHandler;
        _cx = cx;
    }

    private static final String ns = null;

    /**
     * Returns an empty list when the document cannot be read; the stream is always closed.
     */
    public List<clsDataSubject> parse(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<clsDataSubject> entries = new ArrayList<clsDataSubject>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, ns, "result");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("record")) {
                    entries.add(readRecord(parser));
                } else {
                    skip(parser);
                }
            }
        } catch (Exception e) {
            android.util.Log.v(LogHandler, "Parse failed: " + e.getMessage());
            entries.clear();
        } finally {
            in.close();
        }
        return entries;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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

    private clsDataSubject readRecord(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = "", name = "", description = "", companyid = "", parentid = "", active = "true";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()){
                case "id":
                    id = readText(parser);
                    break;
                case "name":
                    name = readText(parser);
                    break;
                case "description":
                    description = readText(parser);
                    break;
                case "companyid":
                    companyid = readText(parser);
                    break;
                case "active":
                    active = readText(parser);
                    break;
                case "parentid":
                    parentid = readText(parser);
                    break;
                default:
                    skip(parser);
            }
        }
        return new clsDataSubject(id, name, description, companyid, active.toLowerCase().contains("true"), parentid);
    }

    // Text of the current element, leaving the parser on its end tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
