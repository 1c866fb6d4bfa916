/*
 * Runs file uploads in an Android background service, tracks how far each has got, and reports the
 * results back to a caller. Callers pass a _tailen_multipart_data record to _startupload, which
 * posts the file as the request body, or to _starttailen_multipart_fileheic, which sends a
 * multipart form with a single file part. Each call builds an httpjob_tailen_multipart_data,
 * attaches a _tailenjobtag that holds the record and the file size, and stores the job in _jobs
 * under its url. While any job is open, a one-second timer and a partial wake lock stay active,
 * and each tick sends EventName_Progress to Target. _jobdone removes the job, stops the timer when
 * none are left, and sends EventName_Complete.
 */
package pritania.heic.to.jpg.png.free.converter;

import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.CountingStreams;

import java.lang.reflect.Method;

public class tailen_multipart extends  android.app.Service{
	/**
	 * Forwards any broadcast to the service, packing the received intent under the
	 * "b4a_internal_intent" extra so it can be unwrapped later.
	 */
	public static class tailen_multipart_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (tailen_multipart) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, tailen_multipart.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy; _endtimer reaches the service helper through it.
     */
    static tailen_multipart mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return tailen_multipart.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // The shared BA is built only once per process, so later instances of the service reuse it
        // and the subs it has already loaded.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "pritania.heic.to.jpg.png.free.converter", "pritania.heic.to.jpg.png.free.converter.tailen_multipart");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Any failure in the reflective call to main.initializeProcessGlobals is rethrown,
                // so the service cannot be created without the process globals.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Collects the sub methods into htSubs, where handleStart looks up "service_start".
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "pritania.heic.to.jpg.png.free.converter.tailen_multipart", processBA, _service, Common.Density);
		}
        // service_create is raised here only when the starter helper allows it; otherwise the
        // deferred runnable in onStartCommand raises it.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (tailen_multipart) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If the helper does not run the start at once, the queued runnable raises service_create
    	// and then handleStart, so create still comes before start.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
            // the starter service is not ready yet: create and start once the layout is available
            ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (tailen_multipart) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system will not recreate this service on its own after it is killed.
		return START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (tailen_multipart) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The intent is wrapped and passed only when the service_start sub takes a parameter.
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (tailen_multipart) Destroy **");
		// The destroy event is raised before the service reference and mostCurrent are cleared, so
		// the sub still sees them set.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Upload request; Initialize sets every string to empty and Target to a plain new Object, so
     * an initialized record has no url until the caller fills it in.
     */
    public static class _tailen_multipart_data{
public boolean IsInitialized;
public String idjob;
public String idfile;
public String url;
public String folder;
public String filename;
public Object Target;
public String EventName;
public void Initialize() {
IsInitialized = true;
idjob = "";
idfile = "";
url = "";
folder = "";
filename = "";
Target = new Object();
EventName = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Per-job state kept in the job's tag: the request data, and Total, the file size used as the
 * denominator for progress.
 */
public static class _tailenjobtag{
public boolean IsInitialized;
public _tailen_multipart_data Data;
public CountingStreams.CountingOutput CountingStream;
public long Total;
public void Initialize() {
IsInitialized = true;
Data = new _tailen_multipart_data();
CountingStream = new CountingStreams.CountingOutput();
Total = 0L;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Shared across all uploads: the wake lock, the url-keyed job map and one progress timer.
 */
public static Phone.PhoneWakeState _pw = null;
public static Map _jobs = null;
public static anywheresoftware.b4a.objects.Timer _timer1 = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public b4a.example.dateutils _dateutils = null;
public pritania.heic.to.jpg.png.free.converter.main _main = null;
public pritania.heic.to.jpg.png.free.converter.mainsubclassshare _mainsubclassshare = null;
public pritania.heic.to.jpg.png.free.converter.taivemainserver _taivemainserver = null;
public pritania.heic.to.jpg.png.free.converter.taive2server _taive2server = null;
public pritania.heic.to.jpg.png.free.converter.act_offlineviewer _act_offlineviewer = null;
public pritania.heic.to.jpg.png.free.converter.hs_tailenmultipart _hs_tailenmultipart = null;
public pritania.heic.to.jpg.png.free.converter.starter _starter = null;
public pritania.heic.to.jpg.png.free.converter.httputils2service _httputils2service = null;
public pritania.heic.to.jpg.png.free.converter.xuiviewsutils _xuiviewsutils = null;
public static String  _cancelupload(String _url) throws Exception{
httpjob_tailen_multipart_data _job = null;
_tailenjobtag _tag = null;
// An unknown url is only logged, so cancelling twice or after completion has no effect.
if (!_jobs.ContainsKey(_url)) { 
Common.LogImpl("034144258","Ignoring cancel request.",0);
return "";
 }else {
_job = (httpjob_tailen_multipart_data)(_jobs.Get(_url));
_tag = (_tailenjobtag) (_job._tag);
// a running upload is stopped by closing its stream; a pending one gets its url cleared
if (_job._cin.IsInitialized()) { 
_job._cin.Close();
 }else {
_tag.Data.url = "";
 };
 };
return "";
}
public static String  _endtimer() throws Exception{
// Ends the foreground state, stops the timer and releases the wake lock; _jobdone calls it once
// the last job finishes.
mostCurrent._service.StopForeground(1);
_timer1.setEnabled(Common.False);
_pw.ReleasePartialLock();
return "";
}
public static String  _jobdone(httpjob_tailen_multipart_data _job) throws Exception{
_tailenjobtag _tag = null;
// The job is removed before the size check, so the check counts only the remaining jobs: with two
// jobs, the first to finish leaves size 1 and the timer keeps running, and the second leaves 0 and
// ends it.
_jobs.Remove(_job._jobname);
_tag = (_tailenjobtag) (_job._tag);
if (_jobs.getSize()==0) { 
_endtimer();
 };
// On success a final progress call goes out ahead of Complete, for example count 2000000 against
// Total 2000000 for a 2,000,000-byte file; on failure only the error is logged. Both branches
// queue Complete with the job itself, so the target reads the outcome from it.
if (_job._success) { 
Common.CallSubDelayed3(processBA,_tag.Data.Target,_tag.Data.EventName+"_Progress",_job._cin.getCount(),_tag.Total);
Common.CallSubDelayed2(processBA,_tag.Data.Target,_tag.Data.EventName+"_Complete",_job);
 }else {
Common.LogImpl("034275338",_job._errormessage,0);
Common.CallSubDelayed2(processBA,_tag.Data.Target,_tag.Data.EventName+"_Complete",_job);
 };
return "";
}
public static String  _process_globals() throws Exception{
// Only creates the objects; _service_create initializes the map and sets the timer interval to
// 1000 ms, so progress ticks come once per second.
_jobs = new Map();
_timer1 = new anywheresoftware.b4a.objects.Timer();
_pw = new Phone.PhoneWakeState();
return "";
}
public static String  _service_create() throws Exception{
_jobs.Initialize();
_timer1.Initialize(processBA,"timer1",1000);
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _starttailen_multipart_fileheic(_tailen_multipart_data _data) throws Exception{
httpjob_tailen_multipart_data _job = null;
_tailenjobtag _tag = null;
Map _parameters = null;
httpjob._multipartfiledata _httpddata = null;
// Requests are deduplicated by url, so only one upload per address can be in flight.
if (_jobs.ContainsKey(_data.url)) { 
Common.LogImpl("034078722","Ignoring duplicate request.",0);
return "";
 };
_job = new httpjob_tailen_multipart_data();
_job._initialize(processBA,_data.url,tailen_multipart.getObject());
_tag = new _tailenjobtag();
_tag.Initialize();
// The size is read from disk before the upload starts and serves as the fixed total for every
// progress report.
_tag.Total = Common.File.Size(_data.folder,_data.filename);
_tag.Data = _data;
_job._tag = _tag;
_jobs.Put(_data.url,_job);
// no extra form fields, only the file part
_parameters = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), Common.Null);
_httpddata = new httpjob._multipartfiledata();
_httpddata.Initialize();
// The file part is sent under the form field name "fd-file".
_httpddata.KeyName="fd-file";
_httpddata.Dir=_data.folder;
_httpddata.FileName=_data.filename;
_job._postmultipart(_data.url,_parameters,Common.ArrayToList(new Object[]{_httpddata}));
// 10 * 60 * 1000 = 600000 ms, a ten-minute timeout for large files.
_job._getrequest().setTimeout(10*60*1000);
// Browser-style headers go with the request.
_job._getrequest().SetHeader("Accept","*/*");
_job._getrequest().SetHeader("Origin","https://heic.online");
_job._getrequest().SetHeader("Referer","https://heic.online/");
_job._getrequest().SetHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.100 Safari/537.36");
// The single timer serves every job, so it is started only for the first one.
if (!_timer1.getEnabled()) { 
_starttimer(_data.Target);
 };
return "";
}
public static String  _starttimer(Object _target) throws Exception{
// The partial wake lock keeps the CPU running for the ticks and the transfer while the screen is
// off.
_timer1.setEnabled(Common.True);
_pw.PartialLock(processBA);
return "";
}
public static String  _startupload(_tailen_multipart_data _data) throws Exception{
httpjob_tailen_multipart_data _job = null;
_tailenjobtag _tag = null;
if (_jobs.ContainsKey(_data.url)) { 
Common.LogImpl("034013186","Ignoring duplicate request.",0);
return "";
 };
_job = new httpjob_tailen_multipart_data();
_job._initialize(processBA,_data.url,tailen_multipart.getObject());
_tag = new _tailenjobtag();
_tag.Initialize();
_tag.Total = Common.File.Size(_data.folder,_data.filename);
_tag.Data = _data;
_job._tag = _tag;
_jobs.Put(_data.url,_job);
// Unlike the multipart path, the file is posted as the raw request body, with no form fields.
_job._postfile(_data.url,_data.folder,_data.filename);
if (!_timer1.getEnabled()) { 
_starttimer(_data.Target);
 };
return "";
}
public static String  _timer1_tick() throws Exception{
httpjob_tailen_multipart_data _job = null;
_tailenjobtag _tag = null;
int _i = 0;
// Walks all open jobs on each tick; one progress event goes to each job's own Target and
// EventName.
BA.IterableList _values = _jobs.Values();
for (_i = 0; _i < _values.getSize(); _i++) {
_job = (httpjob_tailen_multipart_data)(_values.Get(_i));
_tag = (_tailenjobtag) (_job._tag);
// report the bytes sent so far to the target
if (_job._cin.IsInitialized()) { 
Common.LogImpl("034209795",BA.NumberToString(_job._cin.getCount()),0);
Common.CallSubNew3(processBA,_tag.Data.Target,_tag.Data.EventName+"_Progress",_job._cin.getCount(),_tag.Total);
 };
 }
return "";
}
}
