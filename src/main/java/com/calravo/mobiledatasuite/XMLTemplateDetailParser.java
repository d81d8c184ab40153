/*
 * Reads a template detail XML stream into a list of clsTemplateFields, one per field element.
 * parse places an Android pull parser on the root element and calls readResult, which expects
 * templatedetailresult and hands each fields child to ReadFields. ReadFields loops over field
 * children and calls ReadFieldItem, which reads known children by name through readTitle and
 * readText and converts them to strings, integers or flags. Unknown elements anywhere are passed
 * over by skip, and every step must finish on the end tag of its own element because they share
 * one cursor. On any exception the message is Base64-encoded, sent through Communicator_Errors,
 * and null is returned.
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

public class XMLTemplateDetailParser {
    /**
     * Log tag; CanLog is set by the constructor, so every instance logs at verbose level.
     */
    String LogHandler = "";
    boolean CanLog = false;
    Context _cx;

    public XMLTemplateDetailParser(String LogHandler, Context cx)
    {
        this.LogHandler = LogHandler;
        this.CanLog = true;
        this._cx = cx;
    }

    public void Log(String logstring)
    {
        if(CanLog)
        {
            android.util.Log.v(LogHandler, logstring);
        }
    }

    /**
     * Returns an ArrayList of clsTemplateFields, empty if no fields element holds field children,
     * or null after any exception; the stream is closed in every path.
     */
    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readResult(parser);
        }catch(Exception e){
            in.close();
            try {
                // toString stands in when the exception has no message, so the report always names
                // at least the exception type.
                byte[] encoded = (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes("UTF-8");
                String message = Base64.encodeToString(encoded, Base64.DEFAULT);
                new Communicator_Errors(_cx).SendSynchRequest(message);
            } catch (UnsupportedEncodingException e1) {
            }
            return null;
        } finally {
            in.close();
        }
    }

    // We don't use namespaces
    private static final String ns = null;

    /**
     * Each fields element replaces the list built so far, so with two fields elements only the
     * second one's items are returned; with none, the empty list created here is returned.
     */
    private ArrayList<clsTemplateFields> readResult(XmlPullParser parser) throws XmlPullParserException, IOException{
        ArrayList<clsTemplateFields> tl = new ArrayList<clsTemplateFields>();

        parser.require(XmlPullParser.START_TAG, ns, "templatedetailresult");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("fields")) {
                tl = ReadFields(parser);
            } else {
                skip(parser);
            }
        }
        return tl;
    }

    /**
     * Moves the cursor past the current element and everything inside it by counting nested start
     * and end tags, stopping on its matching end tag; if not on a start tag it returns without
     * moving.
     */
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

    /**
     * Collects one clsTemplateFields per field child in document order; any other child is skipped
     * whole.
     */
    private ArrayList<clsTemplateFields> ReadFields(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<clsTemplateFields> lstFields = new ArrayList<clsTemplateFields>();
        parser.require(XmlPullParser.START_TAG, ns, "fields");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("field")) {
                lstFields.add(ReadFieldItem(parser));
            } else {
                skip(parser);
            }
        }
        return lstFields;
    }

    /**
     * Absent children keep the defaults set below: true for IsActive, IsMandatory and HasNote,
     * "Notes" for nt, 0 for the numbers. Integer children other than version use Integer.valueOf,
     * so empty or non-numeric text throws NumberFormatException and ends the whole parse through
     * parse's catch.
     */
    private clsTemplateFields ReadFieldItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        clsTemplateFields cfr;
        //Wire up all the temporary local variables that feed in to our formal template class instance

        parser.require(XmlPullParser.START_TAG, ns, "field");
        Integer AllowMultiple = 0;
        Integer bHasCondition = 0;
        Integer loggedby = 0;
        Integer DimX = 0;
        Integer DimY = 0;
        Integer Version = 0;
        Integer Remember = 0;
        Integer RememberNote = 0;
        Integer AllowOCR = 0;
        Integer AllowAdditionalNumericEntry = 0;
        String AdditionalNumericEntryQuestion = "";

        Integer Type = 0;
        Integer FieldSize = 0;
        Integer Sequence = 0;
        Integer MRDCount = 0;
        String ID = "";
        String DisplayText = "";
        String LookupID = "";
        String ConditionValue = "";
        String ConditionOperand = "";
        String tf = "";
        String tr = "";
        String nt = "Notes";
        boolean IsActive = true;
        boolean IsMandatory = true;
        boolean HasNote = true;

        //Go round each of the sub-records
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch(name)
            {
                case "detailid":
                    ID = readTitle(parser, "detailid");
                    break;
                case "version":
                    // Unlike the other integers, a bad version value is caught here, logged and
                    // stored as 0, so the rest of the field is still read.
                    try
                    {
                        String v = readTitle(parser, "version");
                        if(v != null)
                        {
                            Version = Integer.valueOf(v);
                        }
                    } catch (Exception e){
                        Version = 0; //Populate 0 if it does not exist or cannot be read.
                        Log("Error reading versioning info");
                    }
                    break;
                case "isactive":
                    String activestr = readTitle(parser, "isactive");
                    // Case-insensitive substring test: "True" or "TRUE" give true, while "false",
                    // "1" or an empty element give false.
                    IsActive = activestr.toLowerCase().contains("true")? true : false;
                    break;
                case "ismandatory":
                    String mandtr = readTitle(parser, "ismandatory");
                    IsMandatory = mandtr.toLowerCase().contains("true")? true : false;
                    break;
                case "hasnote":
                    HasNote = readTitle(parser, "hasnote").toLowerCase().contains("true")? true : false;
                    break;
                case "type":
                    Type = Integer.valueOf(readTitle(parser, "type"));
                    break;
                case "fieldsize":
                    FieldSize = Integer.valueOf(readTitle(parser, "fieldsize"));
                    break;
                case "displaytext":
                    DisplayText = readTitle(parser, "displaytext");
                    break;
                case "lookupid":
                    LookupID = readTitle(parser, "lookupid");
                    break;
                case "sequence":
                    Sequence = Integer.valueOf(readTitle(parser, "sequence"));
                    break;
                case "allowmultiple":
                    // Stored as 1 or 0 rather than a boolean, using the same substring test as the
                    // flags above.
                    AllowMultiple = readTitle(parser, "allowmultiple").toLowerCase().contains("true")? 1 : 0;
                    break;
                case "hascondition":
                    String cond = readTitle(parser, "hascondition");
                    if(cond == "")
                    {
                        cond = "0";
                    }
                    bHasCondition = Integer.valueOf(cond);
                    break;
                case "conditionoperand":
                    String singlecondstr = readTitle(parser, "conditionoperand");
                    if(singlecondstr == "")
                    {
                        singlecondstr = "0";
                    }
                    // Maps the numeric code to an operator string: 0 "=", 1 "!=", 2 ">", 3 "<", 4
                    // ">=", 5 "<="; for example "3" becomes "<". Any other integer leaves
                    // ConditionOperand as it was, which is "" unless an earlier conditionoperand
                    // element set it.
                    Integer singlecond = Integer.valueOf(singlecondstr);
                    if(singlecond == 0)
                    {
                        ConditionOperand = "=";
                    }
                    if(singlecond == 1)
                    {
                        ConditionOperand = "!=";
                    }
                    if(singlecond == 2)
                    {
                        ConditionOperand = ">";
                    }
                    if(singlecond == 3)
                    {
                        ConditionOperand = "<";
                    }
                    if(singlecond == 4)
                    {
                        ConditionOperand = ">=";
                    }
                    if(singlecond == 5)
                    {
                        ConditionOperand = "<=";
                    }
                    break;
                case "conditionvalue":
                    ConditionValue = readTitle(parser, "conditionvalue");
                    break;
                case "dimx":
                    DimX = Integer.valueOf(readTitle(parser, "dimx"));
                    break;
                case "dimy":
                    DimY = Integer.valueOf(readTitle(parser, "dimy"));
                    break;
                case "remember":
                    Remember = Integer.valueOf(readTitle(parser, "remember"));
                    break;
                case "remembernote":
                    RememberNote = Integer.valueOf(readTitle(parser, "remembernote"));
                    break;
                case "allowocr":
                    AllowOCR = Integer.valueOf(readTitle(parser, "allowocr"));
                    break;
                case "tf":
                    tf = readTitle(parser, "tf");
                    break;
                case "nt":
                    nt = readTitle(parser, "nt");
                    break;
                case "tr":
                    tr = readTitle(parser, "tr");
                    break;
                case "mrd":
                    MRDCount = Integer.valueOf(readTitle(parser, "mrd"));
                    break;
                case "bAllowAdditionalNumeric":
                    // Needs the whole lowercased text to equal "true", so " true" with a space
                    // gives 0, unlike the contains test used for the other flags.
                    AllowAdditionalNumericEntry = (readTitle(parser, "bAllowAdditionalNumeric").toLowerCase().equals("true")) ? 1 : 0;
                    break;
                case "AdditionalNumericQuestion":
                    AdditionalNumericEntryQuestion = readTitle(parser, "AdditionalNumericQuestion");
                    break;
                default:
                    skip(parser);
            }
        }
        //Define defaults
        if(Remember == null)
        {
            Remember = 0;
        }
        if(RememberNote == null)
        {
            RememberNote = 0;
        }
        if(AllowOCR == null)
        {
            AllowOCR = 0;
        }
        if(AdditionalNumericEntryQuestion == null)
        {
            AdditionalNumericEntryQuestion = "";
        }
        if(AllowAdditionalNumericEntry == null)
        {
            AllowAdditionalNumericEntry = 0;
        }
        //End Defaults


        cfr = new clsTemplateFields(ID, DisplayText, LookupID, IsActive, IsMandatory, HasNote, Type, FieldSize, Sequence, AllowMultiple, bHasCondition, ConditionOperand, ConditionValue, DimX, DimY, Version, AllowAdditionalNumericEntry, AdditionalNumericEntryQuestion, Remember, AllowOCR, tf, tr, nt, MRDCount, RememberNote);
        return cfr;
    }

    // Processes link tags in the feed.
    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        String link = "";
        parser.require(XmlPullParser.START_TAG, ns, "link");
        String tag = parser.getName();
        String relType = parser.getAttributeValue(null, "rel");
        if (tag.equals("link") && relType.equals("alternate")) {
            link = parser.getAttributeValue(null, "href");
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, "link");
        return link;
    }

    // For the tags title and summary, extracts their text values.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element gives "" with the cursor already on its end tag; otherwise the text is
        // taken and nextTag moves onto the end tag, throwing if another element follows the text.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private String readSummary(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "summary");
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "summary");
        return summary;
    }

    /**
     * Checks the cursor is on the start tag named Tag before reading and on its end tag
     * afterwards, throwing XmlPullParserException on a mismatch; this leaves the cursor where the
     * calling loop expects it.
     */
    private String readTitle(XmlPullParser parser, String Tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, Tag);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, Tag);
        return title;
    }

}
