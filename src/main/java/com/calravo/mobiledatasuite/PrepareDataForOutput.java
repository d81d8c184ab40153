/*
 * Turns a data header and its lines into a single Base64 text for upload. CreateDataObject copies
 * the header fields and each line into the Serializable DataObject and DataObjectLines, then
 * Java-serialises the graph with ObjectOutputStream. It Base64-encodes the bytes and, through
 * SaveFile, appends the same text to TestFile.txt in the directory clsFileLocator reports for
 * images. stringToObject reverses the encoding into a DataObject. The classes declare no
 * serialVersionUID, so changing their fields changes the serialised form and stops text made
 * before the change from decoding.
 */
package com.calravo.mobiledatasuite;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PrepareDataForOutput {
 //region [Data Object]

    //region [DataHeader]
    public static class DataObject implements Serializable {
        public String RecordID;
        public String DeviceID;
        public String CreatedOn;
        public String CompanyID;
        public String TemplateID;
        public String DSID;
        public String TaskID;
        public String ActionID;
        public String CreatedBy;
        /**
         * Initialised empty, so a header with no lines serialises with an empty list rather than
         * null.
         */
        public ArrayList <DataObjectLines> Lines=new ArrayList<>();
        public String ServerID;
    }
    //endregion [DataHeader]

    //region [DataLines]
    public static class DataObjectLines implements Serializable {
        public String FieldId;
        public String LookujpId;
        public String CreatedOn;
        public String Value;
        public String Note;
        public String Version;
        public String Numerics;
        public String ImageObject;
    }
    //endregion [DataLines]

    public String CreateDataObject(String DeviceID, clsDataHeader dh, ArrayList<clsDataLines> dls){

        DataObject obj = new DataObject();
        obj.RecordID = dh.GetRecordID();
        obj.DeviceID = DeviceID;
        obj.CompanyID = dh.GetCOMPANYID();
        obj.TemplateID = dh.GetTEMPLATEID();
        obj.CreatedOn = dh.GetCreatedOn();
        obj.DSID=dh.GetDSID();
        obj.TaskID=dh.GetTaskID();
        obj.ActionID=dh.GetActionID();
        obj.CreatedBy = dh.GetCreatedBy();
        obj.ServerID =dh.Server_Id;

        // One DataObjectLines is added per input line, in list order; an empty dls gives an object
        // with zero lines.
        for(clsDataLines dl: dls) {
            DataObjectLines dol = new DataObjectLines();
            dol.FieldId = dl.GetFIELDID();
            dol.LookujpId = dl.GetLOOKUPID();
            dol.CreatedOn = dl.GetCreatedOn();
            dol.Value = dl.GetVALUE();
            dol.Note = dl.GetNOTE();
            dol.Version = dl.GetVersion();
            try {
                // For a value of 12.5 the text is "12.5". If the getter or the conversion throws,
                // Numerics stays null and the line is still added.
                dol.Numerics = Double.toString(dl.GetNumerics());
            } catch (Exception ex) {
            }
            try {
                dol.ImageObject = dl.GetIMG();
            } catch (Exception ex) {
            }

            obj.Lines.add(dol);
        }

        String result=objectToString(obj);
    return result;
    }

    private String objectToString(Serializable o){
        String result=null;
        try{
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Java serialisation writes obj and every object reachable from it, so both nested
            // classes and their field types must stay Serializable.
            ObjectOutputStream o1 = new ObjectOutputStream(b);
            o1.writeObject(o);
            o1.close();
            // Base64.DEFAULT breaks long output into lines, and stringToObject decodes with the
            // same flag.
            result = new String(Base64.encodeToString(b.toByteArray(),Base64.DEFAULT));
            o1.flush();
            b.flush();
            // result is assigned before SaveFile runs, so if writing the file throws, the catch
            // below still returns the encoded text. null comes back only when serialisation itself
            // fails.
            SaveFile(result);
            return result;
        }catch (IOException e){
            Log.v("Upload","Object to string");
            Log.v("Upload","error: " + e.getMessage());
            Log.v("Upload",e.getStackTrace().toString());
            e.printStackTrace();
        }

        return result;
    }

    private DataObject stringToObject(String result){
        DataObject object=null;
        byte[] data = Base64.decode(result, Base64.DEFAULT);
        // On any of the caught failures, object is still null, so the method returns null.
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            object  = (DataObject) in.readObject();
            return  object;
        } catch (IOException e) {
            Log.v("Upload",e.getMessage());
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.v("Upload",e.getMessage());
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.v("Upload",e.getMessage());
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Throws IOException to its caller; objectToString catches it.
     */
    public  void SaveFile(String content) throws IOException {

        clsFileLocator cf = new clsFileLocator();
        // The file is created if missing and opened in append mode, so each call adds its content
        // after earlier content with no separator between entries.
        File file= new File(cf.GetImageLocation(),"TestFile.txt");
        FileWriter fw;

        if (!file.exists()) {
            file.createNewFile();
        }
        // Write the content
        fw = new FileWriter(file,true);
        // close runs in finally, releasing the writer and the underlying FileWriter even if write
        // fails.
        BufferedWriter bufwriter = new BufferedWriter(fw);
        try {
            bufwriter.write(content);
        } finally {
            // Close connection
            bufwriter.close();
        }
    }

    //endregion [Data Object]
}
