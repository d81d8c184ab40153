/*
 * Turns an XML lookup result into clsLookup objects, each carrying a list of clsLookupOptions,
 * using a pull parser. parse hands the root result element to readResult, which reads each record
 * child with readRecord. An options child goes to ReadOptions, which reads each option with
 * ReadOptionsItem. Field values come through readTitle and readText, which leave the parser on the
 * field's end tag, and skip discards unknown elements with their children. Flag text and number
 * text become booleans and ints only after each element ends. Any failure is caught in parse,
 * reported Base64-encoded through Communicator_Errors, and returned as null.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {


    String LogHandler = "";
    boolean CanLog = false;
    Context _cx;


    public XMLParser(String _LogHandler, Context cx){
        LogHandler = _LogHandler;
        CanLog = true;
        _cx = cx;
    }
    // We don't use namespaces
    private static final String ns = null;

    /**
     * Logs at verbose level under LogHandler whenever CanLog is true, which the constructor sets.
     */
    public void Log(String Logger){
        if(CanLog){
            android.util.Log.v(LogHandler, Logger);
        }
    }
    /**
     * The finally block closes the stream on every path; only that close can throw IOException out
     * of this method, because parse errors are caught.
     */
    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readResult(parser);
        } catch (Exception e)
        {
            String errStr = "";
            try{
                // Falls back to toString when the message is null, so an exception without a
                // message is still reported with some text.
                String errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
                errStr = Base64.encodeToString(errMsg.getBytes("UTF-8"), Base64.DEFAULT);
                Communicator_Errors goCommunicator = new Communicator_Errors(_cx);
                goCommunicator.SendSynchRequest(errStr);
            }catch (UnsupportedEncodingException uee){
                errStr = "";
            }
            return null;
        } finally {
            in.close();
        }
    }

    private ArrayList readResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList entries = new ArrayList();

        // The root element must be result, otherwise this throws and parse returns null.
        parser.require(XmlPullParser.START_TAG, ns, "result");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the record tag
            if (name.equals("record")) {
                entries.add(readRecord(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            return;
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

    private clsLookup readRecord(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "record");

        String id, lookupname, parentid, code;
        id = "";
        lookupname = "";
        parentid = "";
        code = "";
        boolean isactive;
        // Defaults used when a tag is absent: empty strings, active "true", an empty option list,
        // and 0 for both numbers.
        ArrayList<clsLookupOptions> options = new ArrayList<clsLookupOptions>();
        isactive = true;
        String active = "true";
        int _numericValval = 0;
        int _doubleVal = 0;
        String ivalextr = "";
        String dvalextr = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName){
                case "id":
                    id = readTitle(parser, "id");
                    break;
                case "lookupname":
                    lookupname = readTitle(parser, "lookupname");
                    break;
                case "parentid":
                    parentid = readTitle(parser, "parentid");
                    break;
                case "active":
                    active = readTitle(parser, "active");
                    break;
                case "options":
                    // A repeated options tag replaces the earlier list rather than adding to it.
                    options = ReadOptions(parser);
                    break;
                case "code":
                    code = readTitle(parser, "code");
                    break;
                case "ival":
                    ivalextr = readTitle(parser, "ival");
                    break;
                case "dval":
                    dvalextr = readTitle(parser, "dval");
                    break;
                default:
                    skip(parser);
            }
        }

        // Any active text that contains "true" in any letter case counts, such as "True" or " TRUE
        // "; a missing tag keeps the default "true".
        isactive = active.toLowerCase().contains("true");
        // Each number is read with Integer.parseInt, and any failure is swallowed: "12" gives 12,
        // while empty or non-integer text leaves 0.
        try {_numericValval = Integer.parseInt(ivalextr);}catch (Exception nfe){};
        try{_doubleVal = Integer.parseInt(dvalextr);}catch (Exception nfe){};




        return new clsLookup(id, lookupname, parentid, isactive, options, code, _numericValval, _doubleVal);
    }


    /**
     * Collects option children in document order. Other children are skipped, and an empty options
     * element yields an empty list.
     */
    private ArrayList<clsLookupOptions> ReadOptions(XmlPullParser parser) throws IOException,XmlPullParserException {
        ArrayList<clsLookupOptions> retOptions = new ArrayList<clsLookupOptions>();
        parser.require(XmlPullParser.START_TAG, ns, "options");
        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String Name = parser.getName();

            // looking for the option tag
            if (Name.equals("option")) {
                retOptions.add(ReadOptionsItem(parser));
            } else {
                skip(parser);
            }
        }

        return retOptions;
    }


    private clsLookupOptions ReadOptionsItem(XmlPullParser parser)  throws IOException,XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, ns, "option");

        String optionid;
        String optionname;
        String parentid;
        Integer displayconfiguration;
        boolean optionactive;
        boolean optionphoto;

        optionid = "";
        optionname = "";
        parentid = "";
        // Defaults for an option with missing tags: active true, photo false, display
        // configuration 1.
        optionactive = true;
        optionphoto = false;
        displayconfiguration = 1;

        String displayConfig;
        String active = "true";
        String displayPhoto = "false";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName){
                case "optionid":
                    optionid = readTitle(parser, "optionid");
                    break;
                case "optionname":
                    optionname = readTitle(parser, "optionname");
                    break;
                case "parentid":
                    parentid = readTitle(parser, "parentid");
                    break;
                case "optionactive":
                    active = readTitle(parser, "optionactive");
                    break;
                case "optionphoto":
                    displayPhoto = readTitle(parser, "optionphoto");
                    break;
                case "displayconfiguration":
                    displayConfig = readTitle(parser, "displayconfiguration");
                    // Only the exact texts "1", "2" or "3" change the value; any other text keeps
                    // the default, so "4" stays 1.
                    if(displayConfig.equals("1")){
                        displayconfiguration = 1;
                    }
                    if(displayConfig.equals("2")){
                        displayconfiguration = 2;
                    }
                    if(displayConfig.equals("3")){
                        displayconfiguration = 3;
                    }

                default:
                    skip(parser);
            }
        }

        // Both flags use the same rule: text containing "true" in any letter case is true, and a
        // missing tag keeps the default.
        optionactive = active.toLowerCase().contains("true");
        optionphoto = displayPhoto.toLowerCase().contains("true");
        return new clsLookupOptions(optionid, optionname, parentid, optionactive, optionphoto, displayconfiguration);
    }



    // Processes link tags.
    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Only a link whose rel attribute is alternate yields its href; the parser then moves to
        // the closing tag, which the last require checks.
        String link = "";
        parser.require(XmlPullParser.START_TAG, ns, "link");
        String tag = parser.getName();
        String relType = parser.getAttributeValue(null, "rel");
        if (tag.equals("link")) {
            if (relType.equals("alternate")){
                link = parser.getAttributeValue(null, "href");
                parser.nextTag();
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "link");
        return link;
    }

    // Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element leaves the result "" and the parser on the end tag; otherwise nextTag
        // moves past the text to the end tag.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private String readSummary(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reads the text of a summary element the same way readTitle reads a named field.
        parser.require(XmlPullParser.START_TAG, ns, "summary");
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "summary");
        return summary;
    }

    /**
     * The element is checked on both sides of its text. A field that holds a nested element leaves
     * the parser on that element's start tag, so the end check throws and the whole parse returns
     * null.
     */
    private String readTitle(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return title;
    }

}
