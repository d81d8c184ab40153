package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the documents of one user of this device on its own thread and stores each kind
 * through its reader and table helper. The downloader starts it and does not wait for it.
 */
public class Communicator_FileGetter extends Thread {

    final String LogEntry = "Comms_Documents";
    Context x;
    String DeviceID;
    String UserID;
    boolean bFlag; // meaning unknown: both callers pass false
    // 1 (template sync): the template documents too; 0 (task push): the task documents only
    int DocumentSet;

    public Communicator_FileGetter(Context c, String deviceId, String userId, boolean b, int set) {
        x = c;
        DeviceID = deviceId;
        UserID = userId;
        bFlag = b;
        DocumentSet = set;
    }

    public Communicator_FileGetter(Context c, String deviceId, String userId, boolean b) {
        this(c, deviceId, userId, b, 0);
    }

    Communicator_FileGetter_New fg;

    private InputStream Get(String Kind) {
        return fg.Fetch("Documents", Kind, UserID, DeviceID).equals("0") ? fg.ReturnFileInputStream() : null;
    }

    private JSONArray GetArray(String Kind) throws Exception {
        InputStream is = Get(Kind);
        return new JSONArray(is == null ? "[]" : new String(fg.FileData, "UTF-8"));
    }

    @Override
    public void run() {
        // One user's documents at a time, so the check-then-insert writers never race
        synchronized (Communicator_FileGetter.class) {
            Log.v(LogEntry, "Downloading Documents for " + UserID);
            fg = new Communicator_FileGetter_New(x);
            try {
                DB_TasksContainers containers = new DB_TasksContainers(x);
                JSONArray arr = GetArray("taskcontainers");
                for (int i = 0; i < arr.length(); i++) {
                    clsTaskContainer tc = new clsTaskContainer(arr.getJSONObject(i));
                    containers.SaveContainer(tc.ID, tc.Name, tc.From, tc.To);
                }
                containers.close();

                DB_TaskGroup groups = new DB_TaskGroup(x);
                arr = GetArray("taskgroups");
                for (int i = 0; i < arr.length(); i++) {
                    clsTaskGroup tg = new clsTaskGroup(arr.getJSONObject(i));
                    groups.SaveGroup(tg.ID, tg.Name, tg.Index, tg.RequiresPreviousToBeComplete, tg.ContainerID);
                }
                groups.close();

                InputStream is = Get("customers");
                List<clsCustomer> custs = is == null ? null : new XMLCustomers(LogEntry, x).parse(is);
                DB_Customers customers = new DB_Customers(x);
                for (int i = 0; custs != null && i < custs.size(); i++) {
                    clsCustomer c = custs.get(i);
                    customers.CaptureCustomerRecord(c.GetID(), c.GetCompanyID(), c.GetName(), c.GetIsActive());
                }
                customers.close();

                is = Get("tasks");
                List<clsTask> tasks = is == null ? null : new XMLTasks(LogEntry, x).parse(is);
                DB_Tasks db = new DB_Tasks(x);
                for (int i = 0; tasks != null && i < tasks.size(); i++) {
                    clsTask t = tasks.get(i);
                    db.CaptureTaskRecord(t.GetTaskID(), t.GetCustomerID(), t.GetCompanyID(), t.GetTaskDate(), t.GetNotes(), t.GetHasGPS(), true,
                            t.GetAdditionalRef1s(), t.GetAdditionalRef2s(), t.GetAdditionalRef3s(), t.GetAdditionalRef4s(), t.GetAdditionalRef5s(),
                            t.GetAdditionalRef6s(), t.GetAdditionalRef7s(), t._L1, t._L2, t._L3, t.GroupID, t.ExecutesInSequence, t.ExecutionSequence);
                }
                // Neither XMLTasks nor any other reader carries actions and waypoints: JSON arrays
                arr = GetArray("taskactions");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject a = arr.getJSONObject(i);
                    db.CaptureTaskActionRecord(a.getString("ActionID"), a.getString("TaskID"), a.getString("TemplateID"), a.getString("Description"),
                            a.getBoolean("Finalise"), a.getInt("Sequence"), (float) a.getDouble("Longitude"), (float) a.getDouble("Latitude"),
                            a.getBoolean("Routable"), a.getBoolean("AutoPostBack"));
                }
                arr = GetArray("waypoints");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject w = arr.getJSONObject(i);
                    db.InsertWaypointRecord(w.getString("ID"), w.getString("ActionID"), w.getDouble("Longitude"), w.getDouble("Latitude"), w.getInt("Sequence"));
                }
                db.close();

                if (DocumentSet == 1) {
                    GetTemplateDocuments();
                    // The sync screen set "Incomplete" when it started; the company list warns until this
                    DB_Provisioner profile = new DB_Provisioner(x);
                    profile.UpdateSyncState("Complete");
                    profile.close();
                }
            } catch (Exception e) {
                Log.e(LogEntry, "Documents not stored: " + e);
            }
            Log.v(LogEntry, "Documents Downloaded for " + UserID);
        }
    }

    private void GetTemplateDocuments() throws Exception {
        DB_QuestionFlow flow = new DB_QuestionFlow(x);
        JSONArray arr = GetArray("questionflow");
        for (int i = 0; i < arr.length(); i++) {
            flow.CaptureFlow(new clsQuestionFlow(arr.getJSONObject(i)));
        }
        flow.close();

        DB_QuestionAnswerImages images = new DB_QuestionAnswerImages(x);
        arr = GetArray("questionimages");
        for (int i = 0; i < arr.length(); i++) {
            clsImageList img = new clsImageList(arr.getJSONObject(i));
            images.SaveQuestionImage(img.id, img.itemid, img.Image);
        }
        arr = GetArray("optionimages");
        for (int i = 0; i < arr.length(); i++) {
            clsImageList img = new clsImageList(arr.getJSONObject(i));
            images.SaveLookupImage(img.id, img.itemid, img.Image);
        }
        images.close();

        DB_Preload preload = new DB_Preload(x);
        arr = GetArray("preloads");
        for (int i = 0; i < arr.length(); i++) {
            preload.Insert(new clsPreload(arr.getJSONObject(i)));
        }
        preload.close();

        // Options carry their lookup's id ("lookupid"); subject types their company's ("Company_ID")
        DB_Lookup lookups = new DB_Lookup(x);
        arr = GetArray("lookupoptions");
        for (int i = 0; i < arr.length(); i++) {
            clsLookupOptions op = new clsLookupOptions(arr.getJSONObject(i));
            lookups.CaptureLookupDetail(op.GetID(), arr.getJSONObject(i).getString("lookupid"), op.GetName(), op.GetParentID(), op.GetActivei(),
                    op.GetPhotoOptioni(), op.DisplayConfiguration, op.Code, op.iVal, op.dVal);
        }
        lookups.close();

        DB_DataSubjects subjects = new DB_DataSubjects(x);
        arr = GetArray("datasubjects");
        for (int i = 0; i < arr.length(); i++) {
            cls_synch_subjectdatatypes st = new cls_synch_subjectdatatypes(arr.getJSONObject(i));
            for (cls_synch_subjectdatadetails sd : st.SubjectContents) {
                subjects.CaptureDataSubjectData(sd.id, arr.getJSONObject(i).getString("Company_ID"), sd.name, sd.descr, sd.isactive, st.id);
            }
        }
        subjects.close();

        if (Get("devicegroupsetup") != null) {
            clsDeviceGroupSetup setup = new clsDeviceGroupSetup();
            setup.fromJSON(new String(fg.FileData, "UTF-8"));
            DB_DeviceGroupSetup dgs = new DB_DeviceGroupSetup(x);
            dgs.SaveData(setup.RecordGPS, setup.MinGPSTimeBetweenIntervals, setup.MinGPSDistanceBetweenIntervals);
            dgs.close();
        }
    }
}
