/*
 * Shows today's unfinished tasks as an expandable list, with one group per task and one child row
 * per task action, and drives data capture from it. Reload reads containers, groups and tasks
 * through the database helpers, sets each task's ready-to-capture flag in SortAndOrderTasks, and
 * hands the list to loadHosts, which installs the adapter once and later only refreshes it.
 * Clicking a child either returns its route to the calling activity or opens a capture dialog that
 * starts BlankCaptureActivity. onActivityResult then records the saved data and may finalise the
 * task, upload, and reload. A GPS listener fills in missing task coordinates, and a navigation
 * trip can report progress and ETAs.
 */
package com.calravo.mobiledatasuite;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.RouteableInfo;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The parents list is shared by Reload, the adapter and every click handler. Handlers that write a
 * task or action change end by refreshing the adapter or calling Reload, so the rows match the
 * database again.
 */
public class ExpandableListMain extends ExpandableListActivity {
	
	/**
	 * Assigned only when loadHosts first creates the adapter. The dialogs and listeners refresh
	 * the rows through this reference.
	 */
	MyExpandableListAdapter mAdapter;
	
	//*******************************************
	// Arraylist to hold all the parents
	//*******************************************
	private ArrayList<clsTask> parents;
	/**
	 * Written by getGroupId, which stores group position 0 as -1.
	 */
	private int ParentClickStatus=-1;
	/**
	 * Written by getChildId each time the list asks for a child id with a new position.
	 */
	private int ChildClickStatus=-1;
	Context thiscontext;
	/**
	 * The action whose capture activity was last launched from ShowChildDialog. onActivityResult
	 * reads it to refresh and mark that action, so it must be set before startActivityForResult is
	 * called.
	 */
	clsTaskAction editingTaskAction=null;
	private final static String STR_CHECKED = " has Checked!";
	private final static String STR_UNCHECKED = " has unChecked!";
	
	NavAppClient mNavappClient = null;
	
	/**
	 * Each listener started by GenerateGPS is kept here so that onDestroy can stop its updates
	 * even if no fix ever arrived.
	 */
	private ArrayList<LocationListener> mGpsListeners=new ArrayList<LocationListener>();
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // Removes every GPS listener this activity started, so that none keeps receiving location
	    // updates after the activity is gone.
	    LocationManager lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    for(LocationListener l: mGpsListeners)
	    {
	        lm.removeUpdates(l);
	    }
	    
	    // The navigation client may never have been created, hence the null check before closing
	    // it.
	    if (mNavappClient != null) {
	        mNavappClient.close();
	    }
	}
	
	/**
	 * Starts false. It gates PlanTripToTomTOM and is passed to the active-task query in Reload.
	 */
	boolean bHasTomTOM=false;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Kept so that anonymous listeners and local classes can build dialogs and database
        // helpers against this activity.
        thiscontext=this;
        Reload();
    }
    
    /**
     * Rebuilds the task list from the database and pushes it into the adapter. It runs at creation
     * and again after any task is finalised, so it must tolerate an adapter that already exists.
     */
    private void Reload()
    {
    	getResources();
    	
        // Removes the default group arrow and sets thin dividers. Registering for a context menu
        // again on a later Reload targets the same view.
        getExpandableListView().setGroupIndicator(null);
        getExpandableListView().setDividerHeight(1);
        registerForContextMenu(getExpandableListView());
        
        DB_Tasks x;
        
        String CurrentDate=CommonUtils.GenerateDate();
        
        // Each helper is closed straight after its query, so no database handle stays open across
        // the loops.
        DB_TasksContainers tc=new DB_TasksContainers(this);
        ArrayList<String> Containers=tc.GetContainersForToday(CurrentDate);
        tc.close();
        	
        Log.v("Task","Getting Containers");
        ArrayList<clsTask> resout=new ArrayList<clsTask>();
        // Each container for today expands into its task groups, and each group into its active,
        // unfinished tasks. All of them end up in the single list resout.
        for(String ct: Containers)
        {
        	DB_TaskGroup tg=new DB_TaskGroup(this);
            ArrayList<String> taskgroups=tg.GetGroupsForContainer(ct);
            tg.close();
            
            for(String sg: taskgroups)
            {
                x = new DB_Tasks(this);
                ArrayList<clsTask> res;
                                
                // The navigation flag is passed through so the query can take it into account.
                res = x.LoadTasksActiveUnFinishedTasks(bHasTomTOM,sg);
                
                x.close();
                
                // First pass inside one group. It marks which sequenced tasks may be captured
                // using only that group's tasks.
                resout.addAll(SortAndOrderTasks(res));
            }
        }
        
        // The merged list is put in clsTaskComparer order before the flags are recomputed and
        // before the rows are built, so group positions follow that order.
        Collections.sort(resout, new clsTaskComparer());
        
        // Second pass over the merged list. It recomputes every task's flag, overriding the
        // per-group result, so a completed predecessor in any group or container now counts. The
        // list is changed in place, so the return value is not needed.
        SortAndOrderTasks(resout);
       
        Log.v("taskC","Prep Work Done");
        
        for(int i=0;i<resout.size();i++)
		{
        	Log.v("taskC",resout.get(i).GetTaskID()+" - "+"Executes in Sequence: "+Integer.toString(resout.get(i).ExecutesInSequence)+" - "+"Execution Sequence: "+Integer.toString(resout.get(i).ExecutionSequence)+" - "+"SystemIsReadyToCapture: "+Boolean.toString(resout.get(i)._SystemIsReadyToCapture)+" - "+"Finalised: "+Boolean.toString(resout.get(i).GetCompleteState()));
		}
                
        // Shows the tasks. An empty list still reaches the adapter before the no-items alert
        // closes the activity.
        loadHosts(resout);
        
	    if (resout.size()<=0)
	    {    
	    	NoItemAlert();
	    }
    }
    
    /**
     * Sets _SystemIsReadyToCapture on each task in place and returns the same list. Tasks outside
     * a sequence are always ready. A sequenced task is ready if it is step 1, or if any task in
     * the list with the previous ExecutionSequence is complete. Example: steps 1, 2 and 3 with
     * only step 1 complete give ready, ready, not ready.
     */
    private ArrayList<clsTask> SortAndOrderTasks(ArrayList<clsTask> res)
    {
    	
    	boolean bFound=false;
    	
    	for(int i=0;i<res.size();i++)
		{
		    // Only the exact value 1 puts a task in a sequence. Any other value falls to the else
		    // branch and makes the task ready.
		    if(res.get(i).ExecutesInSequence==1)
		    {
		    	Log.v("task","ExecutesInSequence");
		    	if(res.get(i).ExecutionSequence==1)
		    	{
		    		res.get(i)._SystemIsReadyToCapture=true;
		    		Log.v("task","ready to capture");
		    	}
		    	
		    	// The predecessor step number. For step 1 this is 0, and the result does not
		    	// matter because step 1 was already marked ready.
		    	int CurrentSequence=res.get(i).ExecutionSequence-1;
		    	
		    	bFound=false;
		    	
		    	// The search covers the whole list, sequenced or not. Any complete task whose
		    	// ExecutionSequence matches is enough, and duplicates simply set the flag again.
		    	for(int si=0;si<res.size();si++)
		    	{
		    		if(res.get(si).ExecutionSequence==CurrentSequence)
		    		{
		    			if(res.get(si).GetCompleteState()==true)
		    			{
		    				res.get(i)._SystemIsReadyToCapture=true;		    			
		    				
		    				bFound=true;
		    			}
		    		}
		    	}
		    	
		    	// No complete predecessor clears the flag, but step 1 keeps the true value set
		    	// above.
		    	if(bFound==false)
		    	{
		    		if(res.get(i).ExecutionSequence!=1)
		    		{
		    			res.get(i)._SystemIsReadyToCapture=false;
		    		}
		    	}		    	
		    }
		    else
		    {
		    	res.get(i)._SystemIsReadyToCapture=true;	    
		    }
		}
    	
    	Log.v("taskC","Initial Prep Work Done");
        
        for(int i=0;i<res.size();i++)
		{
        	Log.v("taskC",res.get(i).GetTaskID()+" - "+"Executes in Sequence: "+Integer.toString(res.get(i).ExecutesInSequence)+" - "+"Execution Sequence: "+Integer.toString(res.get(i).ExecutionSequence)+" - "+"SystemIsReadyToCapture: "+Boolean.toString(res.get(i)._SystemIsReadyToCapture)+" - "+"Finalised: "+Boolean.toString(res.get(i).GetCompleteState()));
		}
    	
    	return res;
	    
    }

    /**
     * Plans a trip to the destination through the given waypoints and reports its progress through
     * Communicator_TripInfo. Nothing happens unless the navigation flag is set, and mNavappClient
     * must already be open. Listeners are chained: the plan result registers the waypoint ETA and
     * arrival listeners, while trip progress is registered right after the plan request.
     */
    private void PlanTripToTomTOM(double Latitude, double Longitude, ArrayList<clsWaypoint> WayPoints, String TaskID, String ActionID)
    {
	    if(bHasTomTOM==true)
	    {
		    final ArrayList<Routeable> rWaypoints=new ArrayList<Routeable>();
	        
	        // A null or empty waypoint list leaves rWaypoints empty, so the trip is planned
	        // straight to the destination.
	        if(WayPoints!=null && WayPoints.size()>0)
	        {
	            for(clsWaypoint sl:WayPoints)
	            {
	                rWaypoints.add(mNavappClient.makeRouteable(sl.Latitude, sl.Longitude));
	                Log.v("TOMTOM","LL:"+Double.toString(sl.Latitude)+" "+Double.toString(sl.Longitude));
	            }
	        }
	        
		    final TripManager mTripManager = mNavappClient.getTripManager();
		    
		    // Sends a progress report at most about every five minutes. The first callback always
		    // sends, labelled as the start of navigation, and later ones are labelled as updates.
		    Trip.ProgressListener mTripProgressListener =new Trip.ProgressListener() 
		    {
		        Calendar LastRunTime=Calendar.getInstance();
		        boolean hasRun=false;
		        
		        @Override
		        public void onTripProgress(Trip trip, long arg1, int arg2) 
		        {
		        	Calendar CurrentDate=Calendar.getInstance();
		        	// Starting above the 5-minute threshold makes the first callback send before
		        	// any time has been measured.
		        	int iDiffMinutes=10;
		        	
		        	if(hasRun==true)
		        	{
			        	long diff=CurrentDate.getTimeInMillis()-LastRunTime.getTimeInMillis();
					    // Elapsed time as whole minutes modulo 60. Example: 420000 ms gives 7,
					    // which passes the threshold; 240000 ms gives 4, which does not.
					    long diffMinutes = diff / (60 * 1000) % 60;
					    
					    iDiffMinutes=(int)diffMinutes;
		        	}
		        	
			    	if(iDiffMinutes>5)
				    {
			        	String StartText="Update";
			        	if(hasRun==false)
			        	{
			        		StartText="Navigation Started";
			        	}
			        	
				    	// The time is reset only when a report is sent, so skipped callbacks do
				    	// not push back the next report.
				    	LastRunTime=CurrentDate;
				    	// The long progress value is sent as it is, and the int value is
				    	// integer-divided by 1000 before sending. No waypoint id is sent.
				    	new Communicator_TripInfo(thiscontext).SendSynchRequest(TaskID,ActionID,"",Long.toString(arg1),Integer.toString(arg2/1000),StartText);
				    	hasRun=true;
				    }
		        }

		        @Override
		        public void onTripArrival(Trip trip)
		        {
		        	Log.d("TOMTOM", "Arrived");
		            
		        	// Arrival reports zero for both values with no waypoint id.
		        	new Communicator_TripInfo(thiscontext).SendSynchRequest(TaskID,ActionID,"","0","0","Arrived at Destination");
		        }
		    };	    
		    
		    // Called with arrival info. For each reported item, every planned waypoint whose
		    // address matches produces one report. Its waypoint id is looked up by match order
		    // within that item (0, 1, ...), not by the waypoint's position in the plan.
		    final Trip.InfoListener mInfoArrivalListener = new Trip.InfoListener() 
		    {            
		        @Override
		        public void onError(Trip.RequestError error) 
		        {
		            Log.v("TOMTOM","ERROR ETA CHANGE LISTENER:"+error.toString());
		        }
	
		        @Override
		        public void onInfo(Trip trip, List<RouteableInfo> info) 
		        {
		        	// One helper is opened per callback and closed after all items have been
		        	// handled.
		        	DB_Tasks db=new DB_Tasks(thiscontext);
		        	
		            for (RouteableInfo i:info) 
		            {
		            	int iWayPoint=0;
		            	
		                for (Routeable x:rWaypoints)
		                {
		                    if(i.getRouteable().getAddress().equals(x.getAddress()))
		                    {
		                    	String WayPointID=db.GetWaypoint(ActionID,iWayPoint);
		                    	iWayPoint++;
		                		            	
				            	Long eta=i.getAttributeLong("eta");
			            	
				            	new Communicator_TripInfo(thiscontext).SendSynchRequest(TaskID,ActionID,WayPointID,Long.toString(eta),Integer.toString(0),"WP ARRIVED");
		                    
                                Log.v("TOMTOM", "WP ARRIVED");
		                    }
		                }
		            }
		            
		            db.close();
		        }
		    };
		    
		    // Reports ETA changes. Here the waypoint index is the item's position in the info
		    // list, so item 0 maps to waypoint 0 of the action. Items whose eta is not positive
		    // are skipped, but the index still advances.
		    final Trip.InfoListener mInfoListener =new Trip.InfoListener() 
		    {
		    	
		        @Override
		        public void onError(Trip.RequestError error) 
		        {
		            Log.v("TOMTOM","ERROR ETA CHANGE LISTENER:"+error.toString());
		        }

		        @Override
		        public void onInfo(Trip trip, List<RouteableInfo> info) 
		        {
		        	DB_Tasks db=new DB_Tasks(thiscontext);
		        	
		        	int iWayPoint=0;
		        	
		            for (RouteableInfo i:info) 
		            {
		                // The index advances for every item, even skipped ones, so ids stay
		                // aligned with positions in the list.
		                String WayPointID=db.GetWaypoint(ActionID,iWayPoint);
		                iWayPoint++;
		            	
		            	Long eta=i.getAttributeLong("eta");
		            	
		            	if(eta>0)
		            	{
		            		new Communicator_TripInfo(thiscontext).SendSynchRequest(TaskID,ActionID,WayPointID,Long.toString(eta),Integer.toString(0),"WP ETA CHANGE");
		            	}
		            }
		            
		            db.close();
		        }
		    };        
		    
		    // Whatever the plan result, the ETA listener for this trip and the arrival listener
		    // are registered once planning answers.
		    Trip.PlanListener mPlanListener = new Trip.PlanListener() 
		    {
		        @Override
		        public void onTripPlanResult(Trip trip, Trip.PlanResult result) 
		        {
		            Log.d("TOMTOM","onTripPlanResult result[" + result + "]");
		            
		            mTripManager.registerWaypointsEtaChangeListener(trip, mInfoListener);
		            mTripManager.registerWaypointsArrivalListener(mInfoArrivalListener);
		        }
		    };
		
		    Trip.Listener mTripListener = new Trip.Listener() 
		    {
		        @Override
		        public void onTripActive(Trip trip) 
		        {
		            Log.d("TOMTOM","Trip is active");
		        }
		    };
		    
		    
		    // The final destination. The waypoint list is passed separately as intermediate stops.
		    Routeable To=mNavappClient.makeRouteable(Latitude, Longitude);
		    
		    if(rWaypoints!=null)
		    {
		    	mTripManager.planTrip(To,rWaypoints,mPlanListener); 
		    }
		    else
		    {
		    	mTripManager.planTrip(To,mPlanListener); 
		    }
		    
	        // Asks for the active trip and registers trip progress right after the plan request,
	        // without waiting for the plan result.
	        mTripManager.getActiveTrip(mTripListener);
	        
	        mTripManager.registerTripProgressListener(mTripProgressListener);
		}
    }
    
    /**
     * Makes res the list the adapter reads. A null list is ignored and leaves the previous data in
     * place.
     */
    private void loadHosts(ArrayList<clsTask> res) 
    {
        if(res==null) return;

        // The adapter and the click listener both read this field, so swapping it here is enough
        // for later callbacks to see the new tasks.
        parents=res;
        
        //*****************************************
        // if there is no adapter for this ListActivity
        // then create a new one
        //*****************************************
        if (getExpandableListAdapter() == null) 
        {
            // Created once. Later Reload calls take the else branch and only refresh, so the
            // child-click listener is not registered twice.
            mAdapter = new MyExpandableListAdapter();
            setListAdapter(mAdapter); 	
            
    		final ExpandableListView listView = getExpandableListView();

    		// Handles a tap on a task action. Tasks not yet ready and completed tasks are blocked.
    		// A routable action returns its route to the caller and closes this screen, and any
    		// other action opens the capture dialog.
    		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
    		{
    			@Override
    			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
    			{
    				clsTask objcc=parents.get(groupPosition); 
    				
    				// Returning false leaves the tap unhandled, so an unready task's actions do
    				// nothing here.
    				if(objcc._SystemIsReadyToCapture==false)
    				{
    					return false;
    				}
    				
    				// A completed task is closed for editing; the tap is consumed with no action.
    				if(objcc.GetCompleteState()==true)
    				{
    					return true;
    				}
    				else
    				{
    					if(objcc.GetHasGPS()==true)
    					{
        					// A task that needs GPS but still holds the placeholder coordinate
        					// starts a background fix. The tap then carries on without waiting for
        					// it.
        					if(objcc.GetGPSCoord().equals("0,0"))
        					{
        						GenerateGPS(objcc.GetTaskID());
        					}
    					}
    				}
    				
    				clsTaskAction oo=objcc.getChildren().get(childPosition);

    				if(oo.GetRoutable()==true)
    				{
                        Log.v("TOMTOM", "starting intent");
    					
    					clsTaskAction a=objcc.getChildren().get(childPosition);
    					
    			        Intent myIntent = new Intent();
    			        // The caller receives destination, waypoints and ids under these keys
    			        // together with result code 1, then this activity finishes.
    			        myIntent.putExtra("Latitude", a.GetLatitude());
    			        myIntent.putExtra("Longitude", a.GetLongitude());
    			        myIntent.putExtra("Waypoints", a.wayPoints);
    			        myIntent.putExtra("TaskId", objcc.GetTaskID());
    			        myIntent.putExtra("ActionId", a.GetAction_ID()); 			        
    			                	    			                	        
    			        Log.v("TOMTOM", "finish intent");
    			        
    			        setResult(1, myIntent);
    			        
    			        Log.v("TOMTOM", "ending intent");
    			        finish();
    				}
    				else
    				{
    					clsTaskAction a=objcc.getChildren().get(childPosition);
    					
    					// Refreshes the action's captured data from storage before the dialog
    					// lists it, so the rows and the dialog show current records.
    					a.UpdateFields(thiscontext);
    					
    					mAdapter.notifyDataSetChanged();
    					
    					// The dialog adapter is given this list, so a null list is replaced with
    					// an empty one first.
    					if(a.children==null)
    					{
    						a.children=new ArrayList<clsDataHeader>();
    					}
    					
    					ShowChildDialog(a,objcc.GetCompanyID());
    				}
    				
    				return true;
    			}
    		});                      
        } 
        else 
        {        	
            ((MyExpandableListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
        }
    }
    
    //*******************************************
    // If there are no items to display
    //*******************************************
    protected void NoItemAlert()
    {
    AlertDialog d;
    
    d = new AlertDialog.Builder(this).create();

    d.setTitle("No Tasks");
    d.setMessage("There are no items to display");
    // The only button dismisses the dialog and closes the activity, because there is nothing to
    // work on.
    d.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
      }
      });
    d.show();
    }
    
    /**
     * Gets one location fix for a task and stores it. The local listener registers with the
     * enabled providers in its constructor, writes the first fix it receives to the task, then
     * stops its own updates.
     */
    protected void GenerateGPS(String TaskID)
    {
    	 // Its fields shadow the activity's, but getSystemService and getBaseContext still resolve
    	 // to the enclosing activity.
    	 class locationl implements LocationListener
          {
	    	  LocationManager locationManager;
	    	  Context thiscontext;
	    	  String TaskID;
	    	  
	    	  public locationl(Context c, String i)
	    	  {
	    		  thiscontext=c;
	    		  TaskID=i;
	    		  
	    		  Start();
	    	  }
	    	  
	    	  public void Start()
	    	  {
	    		  try
	  			  {
	    		  		if(locationManager==null)
	    		  		{
		    		  		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);   		  		    		  
		    		  	}
		    		  
	    		  		boolean gps_enabled = false;
	  				    boolean network_enabled = false;
	  				    
	  				    // A failure while checking a provider is treated as that provider being
	  				    // disabled.
	  				    try
	  				    {
	  				       gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	  				    } 
	  				    catch(Exception ex){}
  				    
	  				    try
	  				    {
	  				       network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	  				    } 
	  				    catch(Exception ex){}
	    		  		 
	    		  		if(gps_enabled)
	    		  		{
	    		  			// Both providers may be registered at once, each with a 10000 ms
	    		  			// minimum interval and a 10 m minimum distance. Whichever delivers
	    		  			// first wins.
	    		  			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,10000, 10, this);
	    		  		}
	    		  		
	    		  		if(network_enabled)
	    		  		{
	    		  			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,10000, 10, this);
	    		  		}
	
	    		  		// With neither provider on, no updates are requested and the user is told
	    		  		// by a toast. The listener still gets added to mGpsListeners.
	    		  		if(!gps_enabled && !network_enabled)
	    		  		{
	    		  			Toast.makeText(getBaseContext(),"GPS is not enabled",Toast.LENGTH_LONG).show();
	    		  		}
	    		  	} 
	  			  	catch (Exception e) 
	  			  	{
	  			  		Log.v("GPS LOG", "Error starting gps listener "+e.getMessage());
	  			  	}
	    		  }
	    	  
	    	  
	    	  public void Stop()
	    	  {
	    		  try
	  			  {
	    		  	if(locationManager!=null)
		    		  {
	    		  		locationManager.removeUpdates(this);
	    		  	}
				  } 
	    		  catch (Exception e)
				  {
					  Log.v("GPS LOG", "Error stopping gps from listening"+e.getMessage());
				  }
	    	  }
	    	  
              @Override
              public void onLocationChanged(Location loc)
              {
            	  DB_Tasks db=new DB_Tasks(thiscontext);
            	  
            	  // Stored as latitude, a comma and a space, then longitude. For example, 12.5 and
            	  // 3.25 become "12.5, 3.25".
            	  db.RecordGPSCoord(TaskID,loc.getLatitude()+", "+loc.getLongitude());
            	  db.close();
            	  
            	  // Unregistering after the first fix means only one coordinate is written per
            	  // listener.
            	  if(locationManager!=null)
    	    	  {
            		  locationManager.removeUpdates(this);
            	  }
              }

              @Override
              public void onProviderDisabled(String arg0)
              {
              }

              @Override
              public void onProviderEnabled(String arg0)
              {
              }

              @Override
              public void onStatusChanged(String arg0, int arg1, Bundle arg2)
              {
              }
        
		  }
    	
    	// The constructor starts listening at once. The listener is kept so onDestroy can stop it.
    	locationl WhereAmIListener=new locationl(thiscontext,TaskID);
    	mGpsListeners.add(WhereAmIListener);
    		
    }
    
    /**
     * Offers three choices for an action: capture a new record, reopen an existing record from the
     * list, or close. Both capture paths start BlankCaptureActivity with request code 1 and set
     * editingTaskAction first, so onActivityResult knows which action to update.
     */
    protected void ShowChildDialog(final clsTaskAction theAction, final String CompanyID)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
		
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("Capture Data");
		
		builder.setPositiveButton("Create New", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	editingTaskAction=theAction;
            	
            	Intent intent=new Intent(thiscontext,BlankCaptureActivity.class);
            	
            	intent.putExtra("templateid",theAction.GetTemplate_ID());
            	intent.putExtra("templatetype",theAction.TemplateHeaderSetup.GetType());
            	intent.putExtra("templatename",theAction.TemplateHeaderSetup.GetName());
            	intent.putExtra("companyid",CompanyID);
            	intent.putExtra("subjectid",theAction.TemplateHeaderSetup.GetSubjectHeaderID());
            	intent.putExtra("taskid",theAction.GetTask_ID());
            	intent.putExtra("actionid",theAction.GetAction_ID());
            	
            	// "new" starts a fresh record. The list path below sends "update" plus the chosen
            	// record id instead.
            	intent.putExtra("savetype", "new");
            	startActivityForResult(intent, 1);
            	
            	dialog.dismiss();
            }
        });
		    		
		// Rows come from theAction.children, which the child-click handler guarantees is not null.
		final DataHeaderAdapter adapter = new DataHeaderAdapter(this, theAction.children, R.layout.layoutdata);
		builder.setAdapter(adapter,new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	editingTaskAction=theAction;
            	
            	// which is the tapped row position in the adapter, so the record id comes from
            	// that data header.
            	clsDataHeader child=(clsDataHeader)adapter.getItem(which);
            	
            	Intent intent=new Intent(thiscontext,BlankCaptureActivity.class);
            	
            	intent.putExtra("templateid",theAction.GetTemplate_ID());
            	intent.putExtra("templatetype",theAction.TemplateHeaderSetup.GetType());
            	intent.putExtra("templatename",theAction.TemplateHeaderSetup.GetName());
            	intent.putExtra("companyid",CompanyID);
            	intent.putExtra("subjectid",theAction.TemplateHeaderSetup.GetSubjectHeaderID());
            	intent.putExtra("taskid",theAction.GetTask_ID());
            	intent.putExtra("actionid",theAction.GetAction_ID());
            	
            	intent.putExtra("savetype", "update");
            	intent.putExtra("recordid",child.GetRecordID());
            	startActivityForResult(intent, 1);            	
            }
        });
		
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	// Closing also reloads the action's fields and redraws, so icons reflect anything
            	// captured while the dialog was open.
            	theAction.UpdateFields(thiscontext);
            	
            	mAdapter.notifyDataSetChanged();
            	
            	dialog.dismiss();
            }
        });
		
		builder.show();
    }
        
    /**
     * Runs when BlankCaptureActivity returns. It ignores requestCode and acts on resultCode. Any
     * result refreshes the edited action. RESULT_OK also marks the action saved, may upload, and
     * for a finalising action either completes the task at once or asks the user.
     */
    protected void onActivityResult(
            int requestCode, 
            int resultCode, 
            Intent data)
    {

		// Refreshing happens even when capture was cancelled, since records may still have
		// changed.
		if(editingTaskAction!=null)
		{
			editingTaskAction.UpdateFields(thiscontext);
		}
		    	
    	((MyExpandableListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
    	
        switch (resultCode) {
        	
        case RESULT_OK:
        	
        	// update hasCapturedData for clsTaskAction
        	DB_Tasks st=new DB_Tasks(thiscontext);
        	// The saved flag is written both to the database and to the in-memory action, so the
        	// child icon turns to checked without a reload.
        	st.SetActionChildSaved(editingTaskAction.GetAction_ID(),true);
        	st.close();
        	editingTaskAction.SetChildSaved(true);
        	
        	// Actions set to post back upload the captured data straight away.
        	if(editingTaskAction.GetAutPostBack())
        	{
        		new Communicator_UploadDataHeader(thiscontext).SendSynchRequest();
        	}
        	
        	// catch changes here for finalise
        	
        	if(editingTaskAction.GetFinalise()==true)
        	{
        		DB_Templates t=new DB_Templates(thiscontext);
        		clsTemplateHeader th=t.GetTemplateHeaderFromID(editingTaskAction.GetTemplate_ID());
        		t.close();
        		
        		// The template decides: AutoFinalize equal to 1 completes the task without asking,
        		// and any other value shows a confirmation dialog.
        		if(th.AutoFinalize==1)
                {
        			// update clstasks
                	
                	DB_Tasks v2=new DB_Tasks(thiscontext);
                	
                	v2.MarkItemCompleted(editingTaskAction.GetTask_ID());    
                	
                	mAdapter.notifyDataSetChanged();
                	
                	v2.close();
                	
                	//upload data immediately
                	
                    new Communicator_UploadDataHeader(thiscontext).SendSynchRequest();
                    
                    // Reload rebuilds the list from the database, so the completed task drops out
                    // of the unfinished tasks.
                    Reload();
                }
        		else
        		{
        			AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
    				
    				builder.setIcon(R.drawable.ic_launcher);
    				builder.setTitle("Finalise Task");
    				builder.setMessage("One or more of the required actions have been completed.\r\nThis task can now be finalised.\r\nFinalising a task will close it for editing, and allow it to be uploaded to the servers.\r\nDo you want to Finalise this task?");
    				
    				builder.setPositiveButton("Finalise", new DialogInterface.OnClickListener() 
    		        {
    		            public void onClick(DialogInterface dialog, int which) 
    		            {
    		            	DB_Tasks v=new DB_Tasks(thiscontext);
    			        	
    			        	v.MarkItemCompleted(editingTaskAction.GetTask_ID());      
    			        	
    			        	mAdapter.notifyDataSetChanged();
    			        	
    			        	v.close();
    			        	
    			        	//upload data to server
    			        	
    			            new Communicator_UploadDataHeader(thiscontext).SendSynchRequest();
    			            
    			            Reload();
    			            
    			            dialog.dismiss();
    			            
    		            }
    		        });
    				
    				// Continue leaves the task open for more capture.
    				builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() 
    		        {
    		            public void onClick(DialogInterface dialog, int which) 
    		            {
    		            	dialog.dismiss();
    		            }
    		        });
    				
    				builder.show();
        		}
        	}
            
            break;
        default:
            break;
        }
    }

            
    
    //*******************************************
    // Adapter class extends BaseExpandableListAdapter
    //*******************************************
    private class MyExpandableListAdapter extends BaseExpandableListAdapter 
    {
        private LayoutInflater inflater;

        public MyExpandableListAdapter() 
        {
            // Create Layout Inflator
            inflater = LayoutInflater.from(ExpandableListMain.this);
        }
        
        /**
         * Builds a group-row text from a comma-separated list of field codes. Codes "1" to "10"
         * each pick one field, separated by CRLF. Codes are compared exactly, so a code with
         * surrounding spaces and any unknown code add nothing. Example: "1,3" gives "Customer: "
         * plus the name, a line break, then the first additional reference.
         */
        private String BuildText(clsTask g, String mCol)
        {
        	String OutText="";
            String[] tCol={""};
            
            // Without a comma the whole string is the single code, so an empty mCol yields an
            // empty result and the caller's fallback text.
            if(mCol.contains(","))
            {
            	 tCol=mCol.split(",");
            }
            else
            {
            	tCol[0]=mCol;
            }   
         
            for(String x: tCol) 
        	{
                if(x.equals("1"))
                {
                	// A separator goes in only after existing text, so a field that comes out
                	// empty adds no separator but still counts toward later ones.
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+="Customer: "+g.GetCustomerName();
                }
                
                if(x.equals("2"))
                {	
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+="Date: "+g.GetTaskDate();
                }
                if(x.equals("3"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef1s();
                }
                if(x.equals("4"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef2s();
                }
                if(x.equals("5"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef3s();
                }
                if(x.equals("6"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef4s();
                }
                if(x.equals("7"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef5s();
                }
                if(x.equals("8"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef6s();
                }
                if(x.equals("9"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetAdditionalRef7s();
                }
                if(x.equals("10"))
                {
                	if(OutText.length()>0)
                	{
                		OutText+="\r\n";
                	}
                	
                	OutText+=g.GetNotes();
                }
        	}
            
            return OutText;
        }

        //*******************************************
        // This Function used to inflate parents rows view
        //*******************************************
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)  
        {
        	// Get parent row data
        	clsTask p = (clsTask)parents.get(groupPosition);
            // True if any finalising action has at least one data header with complete equal to 1.
            // This controls whether the finalise checkbox is shown.
            boolean Finalised=false;            
        	
        	for(clsTaskAction ta:p.getChildren())
        	{
        		if(ta.GetFinalise()==true)
        		{
        			// check for anything in output data tab
        			for(clsDataHeader dh:ta.children)
        			{
        				if(dh.GetComplete()==1)
        				{
        					Finalised=true;
        				}
        			}
        		}
        	}
        	
        	// A fresh row is inflated on every call and convertView is never reused, so no old
        	// listener or state is carried over.
        	View gv = inflater.inflate(R.layout.grouprow, parent, false);
        	
        	// Each of the three text lines uses its own code list; when the result is empty, a
        	// built-in default is shown instead.
        	String mCol1=BuildText(p,p._L1);
            String mCol2=BuildText(p,p._L2);
            String mCol3=BuildText(p,p._L3);
        	    	    	    	
        	// Green marks a task ready for capture. A completed task is painted blue afterwards,
        	// so completion wins over readiness.
        	if(p._SystemIsReadyToCapture==true)
        	{
        		gv.setBackgroundColor(Color.rgb(80,222,123)); 
        	}
        	
        	if(p.GetCompleteState()==true)
        	{
        		gv.setBackgroundColor(Color.rgb(153, 217, 234)); 
        	}
        	
        	if(mCol1.length()>0)
        	{
        		((TextView)gv.findViewById(R.id.text1)).setText(mCol1);
        	}
        	else
        	{
        		((TextView)gv.findViewById(R.id.text1)).setText("Customer: "+p.GetCustomerName());
        	}
        	
        	if(mCol2.length()>0)
        	{
        		((TextView)gv.findViewById(R.id.text2)).setText(mCol2);
        	}
        	else
        	{
        		((TextView)gv.findViewById(R.id.text2)).setText("Date: "+p.GetTaskDate());
        	}
        	
        	if(mCol3.length()>0)
        	{
        		((TextView)gv.findViewById(R.id.text)).setText(mCol3);
        	}
        	else
        	{
        		// The default third line lists each non-empty reference and the notes, each ending
        		// with CRLF.
        		String StripContent="";
        		
        		if(p.GetAdditionalRef1s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef1s()+"\r\n";        		
	        	}
	        	
	        	if(p.GetAdditionalRef2s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef2s()+"\r\n";        		
	        	}
	        	
	        	if(p.GetAdditionalRef3s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef3s()+"\r\n";        		
	        	}
	        	
	        	if(p.GetAdditionalRef4s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef4s()+"\r\n";        		
	        	}
	        	
	        	if(p.GetAdditionalRef5s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef5s()+"\r\n";        		
	        	}
	        	
        		if(p.GetAdditionalRef6s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef6s()+"\r\n";        		
	        	}
        		
        		if(p.GetAdditionalRef7s().length()>0)
	        	{
	        		StripContent+=p.GetAdditionalRef7s()+"\r\n";        		
	        	}
        		
        		if(p.GetNotes().length()>0)
	        	{
	        		StripContent+="Notes:"+p.GetNotes()+"\r\n";        		
	        	}
        		
        		((TextView)gv.findViewById(R.id.text)).setText(StripContent);
        	}
        	
        	((TextView)gv.findViewById(R.id.text1)).setTextSize((float) 22.0);
            ((TextView)gv.findViewById(R.id.text2)).setTextSize((float) 18.0);
            ((TextView)gv.findViewById(R.id.text)).setTextSize((float) 15.0);
        	((ImageView)gv.findViewById(R.id.image)).setImageResource(R.drawable.ic_marker);
        	
        	CheckBox checkBox = (CheckBox) gv.findViewById(R.id.checkbox);
        	
            // The checked state is set before the listener is attached. On a freshly inflated view
            // this fires no listener, so no finalise dialog appears while drawing.
            checkBox.setChecked(p.GetCompleteState());
            
            // A completed task cannot be unchecked from the list.
            if(p.GetCompleteState()==true)
            {
            	checkBox.setEnabled(false);
            }
            
            // only offer the finalise checkbox once a finalising action has completed data
            if(Finalised==true)
            {
            	checkBox.setVisibility(View.VISIBLE);
            }
            else
            {
            	checkBox.setVisibility(View.INVISIBLE);
            }
            
            int p_sequence = p.ExecutesInSequence;
            
            // A listener is attached for each drawn row and bound to that row's task object.
            checkBox.setOnCheckedChangeListener(new CheckUpdateListener(p,groupPosition));
        	
        	return gv;
        }

        //*******************************************
        // This Function used to inflate childs rows view
        //*******************************************
        @Override
        public View getChildView(int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) 
        {
        	// Get Parents row for that child
            clsTask p = (clsTask)parents.get(groupPosition);
            
            // Get child row
            clsTaskAction c = p.getChildren().get(childPosition);
            
        	// Child rows are also inflated fresh every time.
        	View cv = inflater.inflate(R.layout.childrow, parent, false);
        	cv.setBackgroundColor(Color.rgb(233, 233, 233)); 
            ((TextView)cv.findViewById(R.id.text1)).setTextSize((float) 20.0);
        	((TextView)cv.findViewById(R.id.text1)).setText(c.GetDescription()+"("+c.TemplateHeaderSetup.GetName()+")");        	
        	
            // Icon logic for non-routable actions. No records gives unchecked. Records with any
            // header complete equal to 0 give a warning, unless the action posts back. Example:
            // two headers with completes 1 and 0, without post-back, give a warning.
            boolean hasCapturedData=false;
            boolean HasCompletedAll=false;
            
            //Ensure at least one data capture has been attempted
            
            if(c.children.size() > 0)
            {
            	hasCapturedData=true;
            }
                        
            // Ensure individual capture hasn't failed so far, only reliable if we've tried at least one
            if(hasCapturedData==true)
            {
            	HasCompletedAll=true;
            	for(clsDataHeader d:c.children)            	
                {
                    if(d.GetComplete()==0)
                    {
                    	HasCompletedAll=false;
                    }
                }
            }                                 
            	
            // A saved action counts as fully captured even if its headers say otherwise.
            if(c.GetChildSaved()==true)
            {
            	hasCapturedData=true;
            	HasCompletedAll=true;
            }
            
    	    ImageView image = (ImageView)cv.findViewById(R.id.image);    	    
    	    
    	    // Routable actions always show the map marker, whatever their capture state.
    	    if(c.GetRoutable()==true)
    	    {
    	    	image.setImageResource(R.drawable.ic_mapmarker);
    	    }
    	    else
    	    {
	    	    if (hasCapturedData==false) 
		        {
	    	        image.setImageResource(R.drawable.ic_checkboxunchecked);
		        } 
		        else 
		        {
		        	if(HasCompletedAll==false && c.GetAutPostBack()==false)
		        	{
		        		image.setImageResource(R.drawable.ic_warning);
		        	}
		        	else
		        	{
		        		image.setImageResource(R.drawable.ic_checkboxchecked);
		        	}        	        
		        }
    	    }
        	
        	return cv;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) 
        {
            /************ Same as getGroup(), but for child. **********/
            return parents.get(groupPosition).getChildren().get(childPosition);
        }

        /**
         * Returns the child position as its id and records the last position asked for in
         * ChildClickStatus.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) 
        {
            /************ Used to identify a single child **********/
            if(ChildClickStatus!=childPosition)
            {
            	ChildClickStatus=childPosition;
            }
            return childPosition;
        }

        //*******************************************
        // Return the number of children in the specified group.
        //*******************************************
        @Override
        public int getChildrenCount(int groupPosition) 
        {
            // Actions with a null child list report zero rows.
            return parents.get(groupPosition).getChildren() != null ? parents.get(groupPosition).getChildren().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) 
        {
            Log.i("Parent", groupPosition+"=  getGroup ");
            /************ Return the data (parent item) of the selected position **********/
            return parents.get(groupPosition);
        }

        //*******************************************
        // Return the number of parents in the list
        //*******************************************
        @Override
        public int getGroupCount() 
        {
            return parents.size();
        }

        /**
         * Returns the group position as its id. Changes in position are recorded in
         * ParentClickStatus, with position 0 stored as -1.
         */
        @Override
        public long getGroupId(int groupPosition) 
        {
            Log.i("Parent", groupPosition+"=  getGroupId "+ParentClickStatus);
            if(groupPosition==2){
                int x=ParentClickStatus;
            }
            /************ Return the identifier for the item specified by groupPosition. **/
            if(ParentClickStatus!=groupPosition)
            {
            	ParentClickStatus=groupPosition;
            	
            	if(ParentClickStatus==0)
            	{
            		ParentClickStatus=-1;
            	}
            }
            return groupPosition;
        }



        @Override
        public void notifyDataSetChanged() 
        {	
            // Refresh List rows
           super.notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() 
        {
            return ((parents == null) || parents.isEmpty());
        }

        @Override
        public boolean areAllItemsEnabled() 
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) 
        {
            return true;
        }

        /**
         * Ids are plain positions, so a Reload that reorders tasks changes which task sits behind
         * each id.
         */
        @Override
        public boolean hasStableIds() 
        {
            return true;
        }
        
        /**
         * Any change of a row's checkbox asks for confirmation to finalise. Confirming completes
         * the task in memory and in the database, uploads, and reloads. Cancelling leaves the
         * database untouched.
         */
        private final class CheckUpdateListener implements CompoundButton.OnCheckedChangeListener 
        {
        	private final clsTask parent;
    	    private Integer parentidx;

    	    private CheckUpdateListener (
    	    		final clsTask parentLayout,
    	    		final Integer parentidx) {
   	        super();
   	        this.parent = parentLayout;
   	        this.parentidx = parentidx;
   	    }

   	    @Override
   	    public void onCheckedChanged(CompoundButton cb, boolean isChecked) 
   	    {
   	        Log.i("onCheckedChanged", "isChecked: " + isChecked);
 	
   	    	AlertDialog.Builder builder = new AlertDialog.Builder(thiscontext);
			
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Finalise Task");
			builder.setMessage("One or more of the required actions have been completed.\r\nThis task can now be finalised.\r\nFinalising a task will close it for editing, and allow it to be uploaded to the servers.\r\nDo you want to Finalise this task?");
			
			builder.setPositiveButton("Finalise", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	// isChecked is the state the user toggled to, and it is applied to the task
	            	// only on confirmation.
	            	parent.setChecked(isChecked);
		        	parent.SetComplete(isChecked);
		        	
		        	DB_Tasks v=new DB_Tasks(thiscontext);
		        	
		        	v.MarkItemCompleted(parent.GetTaskID());
		        	
		        	mAdapter.notifyDataSetChanged();
		        	
		        	v.close();
		        	
		        	//upload data to server
		        	
		            new Communicator_UploadDataHeader(thiscontext).SendSynchRequest();            
	                
	                // Reload refetches unfinished tasks, so the finalised one leaves the list.
	                Reload();
	                
	                dialog.dismiss();
	                
	            }
	        });
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                dialog.dismiss();
	            }
	        });
			
			builder.show();
        	
        	// Redraws straight away while the dialog is up. The rebuilt checkbox shows the stored
        	// complete state, which is unchanged until Finalise is pressed.
        	mAdapter.notifyDataSetChanged();
        	
        	Boolean MyState=parent.isChecked();

       	}
   	}
    }
}
