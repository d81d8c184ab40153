/*
 * Turns an XML customer list into clsCustomer objects with a pull parser. parse drives readResult,
 * which walks the root custs element and hands each cust child to readRecord, while skip discards
 * any other element along with its children. readRecord reads id, name and isactive through
 * readTitle and readText, which leave the parser on each field's end tag so the loops can continue
 * with next(). Any failure is caught in parse, Base64-encoded and sent through
 * Communicator_Errors, and the caller then gets null instead of a list.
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

public class XMLCustomers {

        String LogHandler = "";
        /**
         * The constructor sets this to true, so the Log helper writes at verbose level under the
         * LogHandler tag.
         */
        boolean CanLog = false;
        Context _cx;

        public XMLCustomers(String _LogHandler, Context cx){
            LogHandler = _LogHandler;
            _cx = cx;
            CanLog = true;
        }
        // We don't use namespaces
        private static final String ns = null;

        /**
         * The finally block closes the stream on every path. Because parse errors are caught here,
         * only that close can throw IOException out of this method.
         */
        public List parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Advances past the prolog to the root start tag, which readResult requires.
                parser.nextTag();
                return readResult(parser);
            } catch (Exception e)
            {
                String errStr = "";
                try{
                    // String.valueOf turns a null message into the text "null" before the UTF-8
                    // bytes are Base64-encoded.
                    errStr = Base64.encodeToString(String.valueOf(e.getMessage()).getBytes("UTF-8"), Base64.DEFAULT);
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

            // A root element other than custs throws here, and parse turns that into a null
            // result.
            parser.require(XmlPullParser.START_TAG, ns, "custs");
            // The loop ends at the root's end tag; text and other events between children are
            // passed over.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                Log("TOP LEVEL: " + name);
                // Starts by looking for the cust tag
                if (name.equals("cust")) {
                    entries.add(readRecord(parser));
                } else {
                    skip(parser);
                }
            }
            return entries;
        }

        private void Log(String Logger){
            if(CanLog){
                android.util.Log.v(LogHandler, Logger);
            }
        }
        private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                Log("failure reading skip tag");
                return;
            }
            // Counts nesting from the current start tag. For <a><b/></a> the depth goes 1, 2, 1, 0
            // and stops on </a>, leaving the caller's next() to move past it.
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

        private clsCustomer readRecord(XmlPullParser parser) throws XmlPullParserException, IOException {

            parser.require(XmlPullParser.START_TAG, ns, "cust");

            String id = "";
            String name = "";
            // Stays 0 when the record has no isactive tag. Text that fails to parse sets 1
            // instead, so "yes" gives 1 and "0" gives 0.
            Integer isActive = 0;
            ArrayList emails = new ArrayList();

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tagName = parser.getName();
                Log("Reading Customer Record:"+tagName);
                switch (tagName){


                    case "id":
                        id = readTitle(parser, "id");
                        break;
                    case "name":
                        name = readTitle(parser, "name");
                        break;
                    case "isactive":
                        String isActiveText = readTitle(parser, "isactive");
                        try {
                            isActive = Integer.parseInt(isActiveText);
                        } catch (NumberFormatException nfe) {
                            isActive = 1;
                        }
                        break;

                    default:
                        // Unknown fields are discarded together with any nested elements.
                        skip(parser);
                }
            }
            Log("Done with records");
            return new clsCustomer(id, name, isActive);
        }


        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            // For an empty element, next() returns the end tag directly, so the result stays ""
            // and the parser is already where readTitle expects it. Otherwise nextTag moves from
            // the text to the end tag.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();

                parser.nextTag();
            }
            return result;
        }

        private String readTitle(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, tag);
            String title = readText(parser);
            parser.require(XmlPullParser.END_TAG, ns, tag);

            return title;
        }
    }
