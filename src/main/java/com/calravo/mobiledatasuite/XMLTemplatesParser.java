/*
 * Turns an XML stream of template definitions into a list of clsTemplateHeader objects, each
 * carrying its clsTemplateFields. parse sets up a pull parser and descends: readResult walks the
 * templateresult root, readRecord reads one templateheader, ReadFields and ReadFieldItem read the
 * nested field list, and readTitle with readText pulls the text of each simple leaf tag. Each
 * reader starts on its element's start tag and leaves the parser on that element's end tag, so the
 * caller's loop can safely call next(); unknown elements are passed over with skip. Any exception
 * during parsing is caught in parse, which hands the message to Communicator_Errors and returns
 * null.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML Parser class for template headers
 */
public class XMLTemplatesParser {

    /**
     * Passed as the namespace to every require call; a null namespace is not checked, which fits
     * parsing with namespace processing turned off.
     */
    private static final String ns = null;  // We don't use namespaces

    /**
     * Tag used for the output written by Log.
     */
    String LogHandler = "";
    /**
     * Gates only the Log method; the constructor sets it false, so Log writes nothing unless this
     * field is later set true. The Log.v calls for the tf and tr tags do not check it.
     */
    boolean CanLog = false;
    /**
     * Context handed to Communicator_Errors when a parse error is reported.
     */
    Context _cx;
    public XMLTemplatesParser(String Tag, Context obj) {
        LogHandler = Tag;
        _cx = obj;
        CanLog = false;
    }
    /**
     * Writes a verbose log line under LogHandler, but only when CanLog is true.
     */
    public void Log(String logMe){
        if (CanLog) {
            android.util.Log.v(LogHandler, logMe);
        }
    }

    /**
     * The actual call for parsing a passed XML stream
     * @param in InputStream value of XML to process
     * @return list of template headers, or null if parsing failed
     * @throws XmlPullParserException
     * @throws IOException
     */
    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so element names are matched by their literal tag text.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            // Moves past the XML declaration and whitespace onto the root start tag, which
            // readResult then requires to be templateresult.
            parser.nextTag();
            return readResult(parser);
        } catch (Exception e) {
            // Report the parse error to the server
            String msg = "";
            try {
                // String.valueOf turns a null message into the text "null", so there is always
                // something to encode; its UTF-8 bytes are Base64 encoded before sending.
                msg = Base64.encodeToString(String.valueOf(e.getMessage()).getBytes("UTF-8"), Base64.DEFAULT);
                Communicator_Errors coms = new Communicator_Errors(_cx);
                coms.SendSynchRequest(msg);
            } catch (UnsupportedEncodingException ex) {

            }
            // Callers get null, not an empty list, for any failure: a wrong root tag, non-numeric
            // text in an integer tag (an empty tag included, since readText yields ""), or an I/O
            // error.
            return null;
        } finally {
            // Closes the stream on success and failure alike, so callers must not reuse it; an
            // IOException thrown here escapes parse even after a successful read.
            in.close();
        }
    }

    /**
     * Builds one header per templateheader child in document order; a root with no such children
     * yields an empty list.
     */
    private ArrayList<clsTemplateHeader> readResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<clsTemplateHeader> entries = new ArrayList();

        // <result></result>
        parser.require(XmlPullParser.START_TAG, ns, "templateresult");

        // Each child is consumed through its own end tag by readRecord or skip, so the first
        // END_TAG seen here is </templateresult>, which ends the loop. Text and whitespace events
        // are passed over by the check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String header = parser.getName();
            if (header.equals("templateheader")) {
                //<header></header>
                entries.add(readRecord(parser));
            } else {
                // go through to next header
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Moves the parser from an element's start tag to its matching end tag by counting nesting.
     * For <a><b/></a>: depth is 1, start b makes 2, end b makes 1, end a makes 0 and the loop
     * stops on </a>. If the parser is not on a start tag, it returns without moving.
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

    // Parses the contents of header. If it encounters a id,name,type,... tag, hands them
    // off to their respective "read.x" methods for processing. Otherwise, skips the tag.
    private clsTemplateHeader readRecord(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Tags missing from the XML keep the defaults below: empty strings, zero integers, active
        // true and an empty field list. A repeated tag overwrites the earlier value.
        parser.require(XmlPullParser.START_TAG, ns, "templateheader");
        String Id = "";
        boolean Active = true;
        Integer type = 0;
        String companyid = "";
        String name = "";
        Integer autofinalize = 0;
        Integer allowadhoc = 0;
        Integer enableflow = 0;
        ArrayList<clsTemplateFields> fields = new ArrayList<clsTemplateFields>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName){
                case "id":
                    Id = readTitle(parser, "id");
                    break;
                case "isactive":
                    // Case-insensitive substring test: "True" or "TRUE" gives true, while "false",
                    // "1" or an empty value give false.
                    Active = readTitle(parser, "isactive").toLowerCase().contains("true");
                    break;
                case "type":
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text,
                    // which aborts the whole parse and makes parse return null; the other integer
                    // tags behave the same way.
                    type = Integer.valueOf(readTitle(parser, "type"));
                    break;
                case "subjectheaderid":
                    // The subjectheaderid tag supplies the value stored as the company id.
                    companyid = readTitle(parser, "subjectheaderid");
                    break;
                case "name":
                    name = readTitle(parser, "name");
                    break;
                case "autofinalize":
                    autofinalize = Integer.valueOf(readTitle(parser, "autofinalize"));
                    break;
                case "allowadhoc":
                    allowadhoc = Integer.valueOf(readTitle(parser, "allowadhoc"));
                    break;
                case "enableflow":
                    enableflow = Integer.valueOf(readTitle(parser, "enableflow"));
                    break;
                case "fields":
                    fields = ReadFields(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // The fourth constructor argument is always an empty string; the field list is attached
        // after construction.
        clsTemplateHeader ret = new clsTemplateHeader(Id,name, type,"",Active, companyid, allowadhoc, autofinalize, enableflow);
        ret.fields = fields;
        return ret;
    }
    /**
     * Collects each field child of <fields> in order; other children are skipped, and the loop
     * ends on </fields>.
     */
    private ArrayList<clsTemplateFields> ReadFields(XmlPullParser parser) throws XmlPullParserException, IOException{
        ArrayList<clsTemplateFields> Fields = new ArrayList<clsTemplateFields>();
        parser.require(XmlPullParser.START_TAG, ns, "fields");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("field")) {
                Fields.add(ReadFieldItem(parser));
            } else {
                skip(parser);
            }
        }
        return Fields;
    }
    private clsTemplateFields ReadFieldItem(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG, ns, "field");
        // When a tag is absent, IsActive, IsMandatory and HasNote default to true, Note defaults
        // to the text "Notes", and the other values default to 0 or an empty string.
        String detailid = "";
        int version = 0;
        boolean IsActive = true;
        boolean IsMandatory = true;
        boolean HasNote = true;
        Integer Type = 0;
        Integer Fieldsize = 0;
        Integer Sequence = 0;
        String DisplayText = "";
        String LookupID = "";
        Integer AllowMultiple = 0;
        Integer hasCondition = 0;
        Integer ConditionOperand = 0;
        String ConditionValue = "";
        String ConditionOp = "";
        Integer dimx = 0;
        Integer dimy = 0;
        Integer remember = 0;
        Integer bAllowAdditionalNumeric = 0;
        String AdditionalNumericQuestion = "";
        Integer AllowOcr = 0;
        String TRules = "";
        String TFRules = "";
        String Note = "Notes";
        Integer mrd = 0;
        Integer rmbrnote = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName){
                case "detailid":
                    detailid = readTitle(parser, "detailid");
                    break;
                case "version":
                    // Unlike the other integer tags, an empty or non-numeric version is caught
                    // here and becomes 0 instead of failing the parse.
                    try {
                        String tmp = readTitle(parser, "version");
                        if (tmp != null){
                            version = Integer.valueOf(tmp);
                        }
                    }catch(Exception e){
                        version = 0;
                        Log("Error reading versioning info");
                    }

                    break;
                case "isactive":
                    IsActive = readTitle(parser, "isactive").toLowerCase().contains("true");
                    break;
                case "ismandatory":
                    IsMandatory = readTitle(parser, "ismandatory").toLowerCase().contains("true");
                    break;
                case "allowocr":
                    AllowOcr = Integer.valueOf(readTitle(parser, "allowocr"));
                    if (remember ==null){
                        remember = 0;
                    }
                    break;
                case "hasnote":
                    HasNote = readTitle(parser, "hasnote").toLowerCase().contains("true");
                    break;
                case "type":
                    Type = Integer.valueOf(readTitle(parser, "type"));
                    break;
                case "fieldsize":
                    Fieldsize = Integer.valueOf(readTitle(parser, "fieldsize"));
                    break;
                case "displaytext":
                    DisplayText =  readTitle(parser, "displaytext");
                    break;
                case "lookupid":
                    LookupID = readTitle(parser, "lookupid");
                    break;
                case "sequence":
                    Sequence = Integer.valueOf(readTitle(parser, "sequence"));
                    break;
                case "mrd":
                    mrd = Integer.valueOf(readTitle(parser, "mrd"));
                    break;
                case "allowmultiple":
                    // Stored as 1 or 0 using the same substring test as the boolean flags, so
                    // "True" gives 1.
                    AllowMultiple = readTitle(parser, "allowmultiple").toLowerCase().contains("true") ? 1 : 0;
                    break;
                case "hascondition":
                    hasCondition = Integer.valueOf(readTitle(parser,"hascondition"));
                    break;
                case "tf":
                    TFRules = readTitle(parser, "tf");
                    // android.util.Log is called directly here, so this line is written regardless
                    // of CanLog.
                    Log.v("OCR", "TextRule:" + TFRules);
                    break;
                case "nt":
                    Note = readTitle(parser, "nt");
                    break;
                case "tr":
                    TRules = readTitle(parser, "tr");
                    Log.v("OCR", "TextRule:" + TRules);
                    break;
                case "conditionoperand":
                    ConditionOperand = Integer.valueOf(readTitle(parser, "conditionoperand"));
                    // Maps the numeric operand to an operator symbol; for example 4 gives ">=". A
                    // value outside 0 to 5 leaves ConditionOp as it was, empty by default.
                    if (ConditionOperand == 0) ConditionOp = "=";
                    if (ConditionOperand == 1) ConditionOp = "!=";
                    if (ConditionOperand == 2) ConditionOp = ">";
                    if (ConditionOperand == 3) ConditionOp = "<";
                    if (ConditionOperand == 4) ConditionOp = ">=";
                    if (ConditionOperand == 5) ConditionOp = "<=";
                    break;
                case "conditionvalue":
                    ConditionValue = readTitle(parser, "conditionvalue");
                    break;
                case "dimx":
                    dimx = Integer.valueOf(readTitle(parser, "dimx"));
                    break;
                case "dimy":
                    dimy = Integer.valueOf(readTitle(parser, "dimy"));
                    break;
                case "remember":
                    remember =  Integer.valueOf(readTitle(parser, "remember"));
                    break;
                case "remembernote":
                    rmbrnote =  Integer.valueOf(readTitle(parser, "remembernote"));
                    break;
                case "bAllowAdditionalNumeric":
                    bAllowAdditionalNumeric =  Integer.valueOf(readTitle(parser, "bAllowAdditionalNumeric"));
                    break;
                case "AdditionalNumericQuestion":
                    AdditionalNumericQuestion =  readTitle(parser, "AdditionalNumericQuestion");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Argument order must match the clsTemplateFields constructor; swapping two values of the
        // same type, such as dimx and dimy, would still compile but store them in the wrong
        // fields.
        return new clsTemplateFields(detailid, DisplayText,LookupID, IsActive, IsMandatory, HasNote, Type, Fieldsize, Sequence, AllowMultiple, hasCondition, ConditionOp, ConditionValue, dimx, dimy, version, bAllowAdditionalNumeric, AdditionalNumericQuestion, remember, AllowOcr, TFRules,TRules, Note,mrd, rmbrnote);
    }
    /**
     * Returns the href of a link element whose rel attribute is alternate, moving the parser to
     * </link> before the closing require checks it.
     */
    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        String strLink = "";
        parser.require(XmlPullParser.START_TAG, ns, "link");
        String tag = parser.getName();
        String relType = parser.getAttributeValue(null, "rel");
        if (tag.equals("link")) {
            if (relType.equals("alternate")){
                strLink = parser.getAttributeValue(null, "href");
                parser.nextTag();
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "link");
        return strLink;
    }
    // For the tags title and summary, extracts their text values.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // If the next event is text, returns it and nextTag moves to the closing tag; an empty
        // element such as <name/> returns "" with the parser already on its end tag. In both cases
        // the caller's END_TAG require then holds.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    /**
     * Returns the text of a summary element, leaving the parser on </summary>.
     */
    private String readSummary(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "summary");
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "summary");
        return summary;
    }
    // Reads the text content of the given simple tag.
    private String readTitle(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        // Together, the two require calls make a mismatched tag name or a nested child element
        // throw, which parse turns into a null result.
        parser.require(XmlPullParser.START_TAG, ns, name);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, name);
        return title;
    }
}
