/*
 * Turns an XML stream of task records into a list of clsTask objects using an Android pull parser.
 * parse places the parser on the root element and hands it to readResult, which walks the children
 * of tasks and passes each task element to readRecord. readRecord reads known children through
 * readTitle and readText, and skip steps over unknown elements at both levels. All methods share
 * one parser cursor, so each reader must leave it on the end tag of the element it was given. Any
 * exception ends parsing: the message is Base64-encoded, sent through Communicator_Errors, and
 * null is returned.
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

public class XMLTasks {
    /**
     * Tag for verbose Android log output; CanLog gates Log and is switched on by the constructor.
     */
    String LogHandler = "";
    boolean CanLog = false;
    Context _cx;
    // We don't use namespaces
    private static final String ns = null;

    public XMLTasks(String LogHandler, Context cx)
    {
        this.LogHandler = LogHandler;
        this._cx = cx;
        this.CanLog = true;
    }

    /**
     * Returns an ArrayList of clsTask, empty when tasks has no task children, or null if anything
     * throws, so callers must handle null; the stream is closed in every path.
     */
    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the character set; nextTag then moves past
            // the prolog and whitespace onto the root start tag, throwing if anything else comes
            // first.
            parser.setInput(in, null);
            parser.nextTag();
            return readResult(parser);
        }catch(Exception e){
            in.close();
            try {
                // Some exceptions carry no message, so toString supplies at least the exception
                // type before the UTF-8 bytes are Base64-encoded.
                String text = e.getMessage() != null ? e.getMessage() : e.toString();
                byte[] encoded = text.getBytes("UTF-8");
                String message = Base64.encodeToString(encoded, Base64.DEFAULT);
                new Communicator_Errors(_cx).SendSynchRequest(message);
            } catch (UnsupportedEncodingException e1) {
            }
            return null;
        } finally {
            in.close();
        }
    }

    /**
     * Requires the cursor on the tasks start tag and loops until its end tag, passing over text
     * between children. Each child reader stops on its own end tag, so the END_TAG test only fires
     * on the closing tasks tag.
     */
    private ArrayList<clsTask> readResult(XmlPullParser parser) throws XmlPullParserException, IOException{
        ArrayList<clsTask> tl = new ArrayList<clsTask>();

        parser.require(XmlPullParser.START_TAG, ns, "tasks");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log("TOP LEVEL: " + name);
            // Starts by looking for the entry tag
            if (name.equals("task")) {
                tl.add(readRecord(parser));
            } else {
                skip(parser);
            }
        }
        return tl;
    }

    private void Log(String logstring)
    {
        if(CanLog)
        {
            android.util.Log.v(LogHandler, logstring);
        }
    }

    /**
     * Steps past the whole element whose start tag the cursor is on by counting tags. For
     * <x><y/></x> starting on <x>: depth 1, <y> makes 2, </y> makes 1, </x> makes 0, leaving the
     * cursor on </x> so the caller's next() reaches the following sibling.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            Log("failure reading skip tag");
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

    /**
     * Absent children keep their defaults (empty strings, HasGPS false, both sequence numbers 0)
     * and repeated children overwrite earlier values. Empty or non-numeric sequence text throws
     * NumberFormatException, which ends the whole parse through parse's catch.
     */
    private clsTask readRecord(XmlPullParser parser) throws XmlPullParserException, IOException {
        //Wire up all the temporary local variables that feed in to our formal task class instance
        parser.require(XmlPullParser.START_TAG, ns, "task");
        List<clsTemplateFields> lstFields = new ArrayList<clsTemplateFields>();

        String TaskID = "";
        String TaskDate = "";
        String CustomerID = "";
        String CompanyID = "";
        String ExpectedActivity = "";
        String AddRef1 = "";
        String AddRef2 = "";
        String AddRef3 = "";
        String AddRef4 = "";
        String AddRef5 = "";
        String AddRef6 = "";
        String AddRef7 = "";
        String TL1 = "";
        String TL2 = "";
        String TL3 = "";
        String GroupID = "";
        boolean HasGPS = false;
        int ExecutionSequence = 0;
        int ExecutesInSequence = 0;

        //Go round each of the sub-records
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log("Reading Template Record:" + name);
            switch(name)
            {
                case "id":
                    TaskID = readTitle(parser, "id");
                    break;
                case "taskdate":
                    TaskDate = readTitle(parser, "taskdate");
                    break;
                case "custid":
                    CustomerID = readTitle(parser, "custid");
                    break;
                case "compid":
                    CompanyID = readTitle(parser, "compid");
                    break;
                case "notes":
                    ExpectedActivity = readTitle(parser, "notes");
                    break;
                case "addref1":
                    AddRef1 = readTitle(parser, "addref1");
                    break;
                case "addref2":
                    AddRef2 = readTitle(parser, "addref2");
                    break;
                case "addref3":
                    AddRef3 = readTitle(parser, "addref3");
                    break;
                case "addref4":
                    AddRef4 = readTitle(parser, "addref4");
                    break;
                case "addref5":
                    AddRef5 = readTitle(parser, "addref5");
                    break;
                case "addref6":
                    AddRef6 = readTitle(parser, "addref6");
                    break;
                case "addref7":
                    AddRef7 = readTitle(parser, "addref7");
                    break;
                case "tl1":
                    TL1 = readTitle(parser, "tl1");
                    break;
                case "tl2":
                    TL2 = readTitle(parser, "tl2");
                    break;
                case "tl3":
                    TL3 = readTitle(parser, "tl3");
                    break;
                case "groupid":
                    GroupID = readTitle(parser, "groupid");
                    break;
                case "ExecutionSequence":
                    ExecutionSequence = Integer.valueOf(readTitle(parser, "ExecutionSequence"));
                    break;
                case "ExecutesInSequence":
                    ExecutesInSequence = Integer.valueOf(readTitle(parser, "ExecutesInSequence"));
                    break;
                case "hasgps":
                    // Only the integer 1 sets HasGPS; "0" or "2" leave it false, while non-numeric
                    // text throws.
                    String gps = readTitle(parser, "hasgps");
                    if(Integer.parseInt(gps) == 1)
                    {
                        HasGPS = true;
                    } else {
                        HasGPS = false;
                    }
                    break;
                default:
                    skip(parser);
            }
        }

        Log("Done with records");

        //Tasks do not have Coords by default
        clsTask ctr = new clsTask(TaskID, TaskDate, CompanyID, CustomerID, ExpectedActivity, false, HasGPS, "0,0", AddRef1, AddRef2, AddRef3, AddRef4, AddRef5, AddRef6, AddRef7, TL1, TL2, TL3, GroupID,ExecutionSequence, ExecutesInSequence);
        return ctr;
    }

    // Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // With text, next() lands on TEXT and nextTag moves to the closing tag; for an empty
        // element next() is already the END_TAG, so "" is returned with the cursor in the same
        // place.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Checks the cursor is on the start tag named Tag before reading and on its end tag
     * afterwards, throwing XmlPullParserException on a mismatch.
     */
    private String readTitle(XmlPullParser parser, String Tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, Tag);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, Tag);
        return title;
    }
}
