/*
 * Holds the setup of one template field: display text, lookup, flags, type, size, order,
 * condition, image dimensions, version, and text and note options. The four short constructors set
 * the same defaults and differ only in ID, display text, type and version. The two long
 * constructors set every value, and only one of them also sets the header ID. Each boolean flag is
 * exposed three ways, as "true"/"false" text, as Boolean and as 1/0 Integer, and the three getters
 * of a flag always agree.
 */
package com.calravo.mobiledatasuite;

public class clsTemplateFields
{
    private String _id;
    private String _displaytext;
    private String _lookupid;
    private boolean _isactive;
    private boolean _ismandatory;
    private boolean _hasnotes;
    /**
     * -99 after the ID/display-text and ID/version constructors, 0 after the no-argument one, and
     * the caller's value otherwise; GetType and GetFieldType both return it.
     */
    private Integer _type;
    private Integer _fieldsize;
    private Integer _sequence;
    private Integer _allownumeric;
    private String _numericquestion;
    private Integer _rememberAnswer;
    private Integer _rememberNoteAnswer;
    public Integer AllowOCR;
    public String TextFormat;
    public String TextRules;
    public String NoteQuestion;
    public Integer DefaultDisplay;
    /**
     * _version, _allowmultiple, _hascondition, the condition strings and the image dimensions are
     * set only by the two long constructors, and _version also by the ID/version one. After the
     * other constructors these getters return null, and unboxing that null throws
     * NullPointerException.
     */
    private Integer _version;
    private Integer _allowmultiple;
    private Integer _hascondition;
    private String _ConditionOperand;
    private String _ConditionValue;
    private Integer _DimX;
    private Integer _DimY;
    /**
     * Only the constructor that takes sHeaderID sets this; after every other constructor
     * GetHeaderID returns null.
     */
    private String _headerid;
    /**
     * False after every constructor; it is public, so code outside this class changes it.
     */
    public boolean _bHasValue;
    public Integer GetFieldVersion()
    {
        return _version;
    }
    public Integer GetImageDimensionX()
    {
        return _DimX;
    }
    public Integer GetImageDimensionY()
    {
        return _DimY;
    }
    public Integer GetAllowNumericQuestion()
    {
        return _allownumeric;
    }
    public String GetNumericQuestion()
    {
        return _numericquestion;
    }
    public Integer GetRememberAnswer() {return _rememberAnswer; }
    public Integer GetRememberNoteAnswer() {return _rememberNoteAnswer; }
    public Integer GetAllowMultiple()
    {
        return _allowmultiple;
    }
    public Integer GetHasCondition()
    {
        return _hascondition;
    }
    public String GetConditionOperand()
    {
        return _ConditionOperand;
    }
    public String GetConditionValue()
    {
        return _ConditionValue;
    }
    public Integer GetSequence()
    {
        return _sequence;
    }
    public String GetID()
    {
        return _id;
    }
    public String GetName()
    {
        return _displaytext;
    }
    public String GetLookupID()
    {
        return _lookupid;
    }
    public String GetActive()
    {
        // Returns the literal text "true" or "false", matching GetActiveB and GetActiveI.
        if (_isactive == true)
        {
            return "true";
        }
        return "false";
    }
    public Boolean GetActiveB() { return _isactive; }
    /**
     * 1 when active, 0 otherwise; the same pattern is used for the mandatory and notes flags
     * below.
     */
    public Integer GetActiveI()
    {
        if (_isactive == true)
        {
            return 1;
        }
        return 0;
    }
    public Integer GetType()
    {
        return _type;
    }
    public String GetIsMandatory()
    {
        if (_ismandatory == true)
        {
            return "true";
        }
        return "false";
    }
    public Boolean GetIsMandatoryB() { return _ismandatory; }
    public Integer GetIsMandatoryI()
    {
        if (_ismandatory == true)
        {
            return 1;
        }
        return 0;
    }
    public String GetHasNotes()
    {
        if (_hasnotes == true)
        {
            return "true";
        }
        return "false";
    }

    public Boolean GetHasNotesB() { return _hasnotes; }
    public Integer GetHasNotesI()
    {
        if (_hasnotes == true)
        {
            return 1;
        }
        return 0;
    }
    public Integer GetFieldType()
    {
        return _type;
    }
    public Integer GetFieldSize()
    {
        return _fieldsize;
    }
    public String GetHeaderID()
    {
        return _headerid;
    }
    /**
     * Creates a field from only an ID and display text. All flags are false, size is 1, sequence
     * is 0, the note question is "Notes", and the other text options are empty.
     */
    public clsTemplateFields(String sID, String sDisplayText)
    {
        this._bHasValue = false;
        this._id = sID;
        this._displaytext = sDisplayText;
        this._lookupid = "";
        this._isactive = false;
        this._ismandatory = false;
        this._hasnotes = false;
        this._type = -99;
        this._fieldsize = 1;
        this._sequence = 0;
        this._allownumeric = 0;
        this._numericquestion = "";
        this._rememberAnswer = 0;
        this._rememberNoteAnswer = 0;
        AllowOCR = 0;
        TextFormat = "";
        TextRules = "";
        NoteQuestion = "Notes";
        this.DefaultDisplay = 0;
    }
    /**
     * Same defaults as the ID/display-text constructor, but with the caller's type instead of -99.
     */
    public clsTemplateFields(String sID, String sDisplayText, Integer iType)
    {
        this._bHasValue = false;
        this._id = sID;
        this._displaytext = sDisplayText;
        this._lookupid = "";
        this._isactive = false;
        this._ismandatory = false;
        this._hasnotes = false;
        this._type = iType;
        this._fieldsize = 1;
        this._sequence = 0;
        this._allownumeric = 0;
        this._numericquestion = "";
        this._rememberAnswer = 0;
        this._rememberNoteAnswer = 0;
        AllowOCR = 0;
        TextFormat = "";
        TextRules = "";
        NoteQuestion = "Notes";
        this.DefaultDisplay = 0;
    }
    /**
     * Builds a placeholder that carries only an ID and version. clsTemplateHeader's JSON
     * constructor uses it for each entry of the "field" array, so display text stays empty.
     */
    public clsTemplateFields(String sID, Integer iVersion)
    {
        this._bHasValue = false;
        this._id = sID;
        this._displaytext = "";
        this._lookupid = "";
        this._isactive = false;
        this._ismandatory = false;
        this._hasnotes = false;
        this._type = -99;
        this._fieldsize = 1;
        this._sequence = 0;
        this._allownumeric = 0;
        this._numericquestion = "";
        this._version = iVersion;
        this._rememberAnswer = 0;
        this._rememberNoteAnswer = 0;
        AllowOCR = 0;
        TextFormat = "";
        TextRules = "";
        NoteQuestion = "Notes";
        this.DefaultDisplay = 0;
    }
    /**
     * Defaults everything, with an empty ID and type 0.
     */
    public clsTemplateFields()
    {
        this._bHasValue = false;
        this._id = "";
        this._displaytext = "";
        this._lookupid = "";
        this._isactive = false;
        this._ismandatory = false;
        this._hasnotes = false;
        this._type = 0;
        this._fieldsize = 1;
        this._sequence = 0;
        this._allownumeric = 0;
        this._numericquestion = "";
        this._rememberAnswer = 0;
        this._rememberNoteAnswer = 0;
        AllowOCR = 0;
        TextFormat = "";
        TextRules = "";
        NoteQuestion = "Notes";
        this.DefaultDisplay = 0;
    }

    /**
     * Sets every value except the header ID, which stays null. Many neighbouring parameters share
     * a type, so a swapped argument still compiles; DefaultDisplay comes from iDefaultDisplay and
     * the remember-note value from the last argument.
     */
    public clsTemplateFields(String sFieldID, String sDisplayText,String sLookupID ,boolean bIsActive, boolean bIsMandatory, boolean bHasNotes, Integer iFieldType, Integer iFieldSize, Integer iSequence, Integer iAllowMultiple, Integer iHasCondition, String sConditionOperand, String sConditionValue, Integer iDimX, Integer iDimY, Integer iVersion, Integer iAllowAdditionalNumeric, String sAdditionalQuestion, Integer iRemember, Integer iAllowOCR, String sTextFormat, String sTextRules, String sNoteQuestion, Integer iDefaultDisplay, Integer iRememberNoteAnswer)
    {
        this.DefaultDisplay = iDefaultDisplay;
        this._bHasValue = false;
        this._id = sFieldID;
        this._displaytext = sDisplayText;
        this._lookupid = sLookupID;
        this._isactive = bIsActive;
        this._ismandatory = bIsMandatory;
        this._hasnotes = bHasNotes;
        this._type = iFieldType;
        this._fieldsize = iFieldSize;
        this._sequence = iSequence;
        this._allowmultiple = iAllowMultiple;
        this._hascondition = iHasCondition;
        this._ConditionOperand = sConditionOperand;
        this._ConditionValue = sConditionValue;
        this._DimX = iDimX;
        this._DimY = iDimY;
        this._version = iVersion;
        this._allownumeric = iAllowAdditionalNumeric;
        this._numericquestion = sAdditionalQuestion;
        this._rememberAnswer = iRemember;
        this._rememberNoteAnswer = iRememberNoteAnswer;
        AllowOCR = iAllowOCR;
        TextFormat = sTextFormat;
        TextRules = sTextRules;
        NoteQuestion = sNoteQuestion;
    }
    /**
     * Same as the previous full constructor plus sHeaderID, which sits between iSequence and
     * iAllowMultiple and moves every later argument one place to the right.
     */
    public clsTemplateFields(String sFieldID, String sDisplayText, String sLookupID, boolean bIsActive, boolean bIsMandatory, boolean bHasNotes, Integer iFieldType, Integer iFieldSize, Integer iSequence, String sHeaderID, Integer iAllowMultiple, Integer iHasCondition, String sConditionOperand, String sConditionValue, Integer iDimX, Integer iDimY, Integer iVersion, Integer iAllowAdditionalNumeric, String sAdditionalQuestion, Integer iRemember, Integer iAllowOCR, String sTextFormat, String sTextRules, String sNoteQuestion, Integer iDefaultPresentation, Integer iRememberNoteAnswer)
    {
        this.DefaultDisplay = iDefaultPresentation;
        this._bHasValue = false;
        this._id = sFieldID;
        this._displaytext = sDisplayText;
        this._lookupid = sLookupID;
        this._isactive = bIsActive;
        this._ismandatory = bIsMandatory;
        this._hasnotes = bHasNotes;
        this._type = iFieldType;
        this._fieldsize = iFieldSize;
        this._headerid = sHeaderID;
        this._sequence = iSequence;
        this._allowmultiple = iAllowMultiple;
        this._hascondition = iHasCondition;
        this._ConditionOperand = sConditionOperand;
        this._ConditionValue = sConditionValue;
        this._DimX = iDimX;
        this._DimY = iDimY;
        this._version = iVersion;
        this._allownumeric = iAllowAdditionalNumeric;
        this._numericquestion = sAdditionalQuestion;
        this._rememberAnswer = iRemember;
        this._rememberNoteAnswer = iRememberNoteAnswer;
        AllowOCR = iAllowOCR;
        TextFormat = sTextFormat;
        TextRules = sTextRules;
        NoteQuestion = sNoteQuestion;
    }
}
