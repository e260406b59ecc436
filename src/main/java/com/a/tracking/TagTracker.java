/*
 * Sends tracking hits through one shared instance made by init. Each track call starts a
 * DispatchThread; queued hits go onto a locked stack, and a QueueDrainer is scheduled on a
 * single-thread executor for each one. The drainer calls processHit, which first resends stored
 * tasks from the database and then builds and sends the new hit, storing failures according to the
 * offline mode. A URL longer than 1600 characters is cut into numbered parts by splitUrl, and each
 * part is queued again as its own hit. First-launch and last-launch data persist in the "ATPrefs"
 * preferences.
 */
package com.a.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * Entry point for sending tracking hits.
 *
 */
public class TagTracker {


	/**
	 * debugLog prints only while this is true.
	 */
	private static boolean debugEnabled = false;
	private static final String LOGTAG = "ATXITI";
	public static final String __vtag = "1.3.006";
	public static final String OFFLINE_CHANNEL_XTOR_ONLY = "offline";
	/**
	 * Set once by init; track only logs an error while this is null.
	 */
	private static TagTracker instance = null;
	private String scheme = "http";
	private String siteId;
	private String siteParam;
	private String customId;
	private int firstLaunchCount;
	private String firstLaunchDate;
	private long daysSinceLastLaunch;
	private int dslUpdates;
	public OfflineMode offlineMode;
	private String domainSuffix;

	/**
	 * One worker thread, so drainer runs, processHit calls and offline store tasks execute one
	 * after another.
	 */
	final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	/**
	 * Guarded by its own monitor; both enqueue and QueueDrainer lock it.
	 */
	final Stack<Hit> hitStack = new Stack<Hit>();
	
    /**
     * One shared Runnable; each enqueue schedules it once and each run takes at most one hit, so
     * runs keep pace with queued hits.
     */
    private final Runnable drainer = new QueueDrainer(this);
	private Context context;

	private NetworkReachability reachability;
	DeviceInfo deviceInfo;
	private TaskDatabase database;


	/**
	 * E.g. 14:05:09 is formatted as "14x05x09" for the hl parameter.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH'x'mm'x'ss",
			Locale.getDefault());


	/**
	 * Initializes the tracker once and returns the shared instance.
	 *
	 * @param context the context
	 * @param siteId the site id
	 * @param siteParam the site parameter
	 * @param customId the custom id
	 * @return the tracker
	 */
	public static TagTracker init(Context context, String siteId, String siteParam, String customId) {
        // Later calls return the existing instance and ignore their arguments; init always chooses
        // the Never offline mode.
        if (instance == null)
            instance = new TagTracker(context, siteId, siteParam, customId, OfflineMode.OfflineModeNever, null);

        return instance;
	}

	/**
	 * Builds the id shared by all parts of one split URL: hour, minute and second as two digits
	 * each, then a random number below 10,000,000 without padding; e.g. 09:05:03 and 42 give
	 * "09050342".
	 */
	private static String generateSuffix()
	{
		long min = 0l;
		long max = 10000000l;

		Random rand = new Random();
		long highBound = max - min;
		double doubleRandomNumber = rand.nextDouble();
		// nextDouble is below 1, so the scaled value stays below 10,000,000.
		double scaledDouble = highBound * doubleRandomNumber;
		long longRandomNumber = min + (long) scaledDouble;

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);

		return String.format(Locale.getDefault(), "%02d%02d%02d%d", hours, minutes, seconds, longRandomNumber);
	}

	private void deleteTask(int taskId) {
		this.database.deleteTask(taskId);

	}

	private void initDatabase(Context context){
		this.database = new TaskDatabase(context);
	}

	private TagTracker(Context context, String siteId, String siteParam, String customId, OfflineMode offMode, IdentifierType idType) {

		this.siteId = siteId;
        this.siteParam = siteParam;
        this.customId = customId;
        this.offlineMode = offMode;
        this.domainSuffix = ".xiti.com";

        this.context = context;
		this.initDatabase(context);
		this.reachability = new NetworkReachability(context);
		this.deviceInfo = new DeviceInfo(context,idType);
		
		// The same preferences file that buildUrl updates for the first-launch counters.
		SharedPreferences prefs = this.context.getSharedPreferences("ATPrefs", Context.MODE_PRIVATE);

		this.firstLaunchDate = prefs.getString("ATFirstLaunch", "");
		this.firstLaunchCount = prefs.getInt("ATFirstLaunchCount", 0);
		// Reset per instance, so only the first two URLs built after construction carry dslu.
		this.dslUpdates = 0;
		this.updateLastLaunch(prefs);
	}

	private void updateLastLaunch(SharedPreferences prefs){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());

		String lastLaunch = prefs.getString("ATLastLaunch", "");

		Date now  = new Date();

		// No stored date means this is the first recorded launch, so zero days have passed.
		if(lastLaunch.length() == 0){
			this.daysSinceLastLaunch = 0;
		}
		else{
			try {
				// Integer division truncates, e.g. 2.5 days since the stored midnight gives 2; on
				// a parse failure the field keeps its default of 0.
				this.daysSinceLastLaunch = (now.getTime() - formatter.parse(lastLaunch).getTime()) / (24*60*60*1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Written after the difference is computed, so the next construction measures from this
		// launch.
		prefs.edit().putString("ATLastLaunch", formatter.format(now)).commit();
	}
	
	/**
	 * Sends a hit built from the given parameters.
	 *
	 * @param params the params
	 */
	public static void track(TrackingParams params) {
		// Hits tracked before init are dropped after logging.
		if(instance ==null){
			logError("Error when trying to use ATTag", new IllegalStateException("ATTag must be initialized before use."));
		}
		else{
			instance.startDispatch(params);
		}
	}
	
	/**
	 * Sends the stored hits, then the given one; queues it for offline
	 * sending when that fails.
	 *
	 * @param hit the hit
	 */
	
	void processHit(Hit hit){
		NetworkStatus status = reachability.getNetworkStatus();
		if (status == NetworkStatus.NotReachable) {
			// With no network, the hit is stored unless the mode is Never.
			queueIfOffline(hit);
		}
		else {

			boolean allPostsOk = true;
			// Stored tasks go first, stopping at the first failure so the rest stay in the
			// database; sendHit deletes each task that was sent.
			List<Hit> tasks = database.getTasks();
			for (Hit task : tasks) {
				if (!sendHit(task)){
					allPostsOk = false;
					break;
				}
			}

			if (allPostsOk) {
				if (!hit.isEmpty()) {
					TrackingParams params = hit.getParams();
					// Hits with parameters get their URL rebuilt now, so network state and time
					// reflect the sending moment; split parts carry only a URL.
					if(params != null){
						params.updateNetworkState(offlineMode, status);
						hit.setUrl(buildUrl(params));
					}
					if (!sendHit(hit)){
						queueIfOffline(hit);
					}
				}
			}
			else {
				// If a stored task failed, the new hit is not tried and is stored behind the
				// existing tasks.
				if (!hit.isEmpty()) {
					queueIfOffline(hit);
				}
			}
		}
		database.close();
	}
	
	void enqueueLongUrl(String url){

		ArrayList<String> array = splitUrl(url);

		// splitUrl puts the common prefix last, so size is the number of parts.
		int size = array.size() - 1;
		String mhParam = array.get(size);

		for (int i = 0; i < size; i++) {
			String fullUrl = mhParam+array.get(i);
			// Parts use the default mode, so they pass through processHit again as new hits.
			enqueue(new Hit(fullUrl));
		}
	}
	
	final void enqueue(Hit hit) {
		try {
	        synchronized (hitStack) {
	        	hitStack.add(0, hit);
	        }
	        // Exceptions from scheduling are swallowed; the hit then stays on the stack until a
	        // later drainer run.
	        executor.execute(drainer);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Debug log.
	 *
	 * @param log the log
	 * @param priority the priority; only 1 is logged
	 */
	public static void debugLog(String log, int priority) {
		if (priority == 1) {
			if (debugEnabled) {
				String logString = "AT Debug Info :" + log;
				Log.d(LOGTAG, logString);
			}
		}
	}

	/**
	 * Log error.
	 *
	 * @param errorMessage the error message
	 * @param exception the exception
	 */
	public static void logError(String errorMessage, Exception exception) {
		String logString = "AT Exception :" + errorMessage
				+ " \t  Error message :" + exception.getMessage();
		Log.d(LOGTAG, logString);
	}

	/**
	 * Append seconds.
	 *
	 * @param sb the stringBuilder to append
	 * @param millis the time value in milliseconds
	 */
	public static void appendSeconds(StringBuilder sb, long millis) {
		// Writes seconds with a fraction taken from Double.toString of the milliseconds alone. For
		// example, 1500 ms gives "1.5", 2000 ms gives "2.0" and 2001 ms gives "2.001".
		double seconds = millis / 1000.0;
		// The cast keeps only the whole seconds.
		sb.append((long)seconds);
		String decimalString = Double.toString((millis % 1000) / 1000.0);
		// Double.toString of a value below 1 starts with "0", so substring(1) keeps the point and
		// the digits after it.
		sb.append(decimalString.length() > 1 ? decimalString.substring(1) : "");
	}



	private boolean sendRequest(String url) {
		boolean success = true;

		// An over-long URL is split and requeued, and success stays true, so a stored task that
		// produced it is deleted.
		if(url.length() > 1600){
			this.enqueueLongUrl(url);
		}
		else {
			HttpGet getRequest = new HttpGet(url);
			try {
				HttpClientHolder client = HttpClientHolder.getInstance();
				HttpResponse response = client.execute(getRequest);
				// A null response fails; any status code counts as sent.
				if (response == null) {
					debugLog("AT.RequestNoResponse(" + url + ")", 1);
					success = false;
				} else {
					debugLog("AT.RequestSent " + response.getStatusLine().getStatusCode() + " url(" + url + ")", 1);
				}

			} catch (ClientProtocolException e) {
				logError("ClientProtocolException AT.doRequest(" + url + ") !", e);
				success = false;
			} catch (IOException e) {
				logError("IOException AT.doRequest(" + url + ") !", e);
				success = false;
			} finally {
				// Runs on both success and failure, releasing the request.
				getRequest.abort();
			}
		}
		return success;

	}

	private void startDispatch(TrackingParams params) {
		DispatchThread thread = new DispatchThread(this, params);
		thread.start();
	}

	private void queueIfOffline(final Hit hit){
		// In Never mode, unsent hits are dropped.
		if(this.offlineMode != OfflineMode.OfflineModeNever){
			this.prepareOffline(hit);
		}
	}

	void addOfflineTask(String url){
			database.addTask(url);
	}

	/**
	 * Builds the hit URL: base address and site fields, then the caller's parameters, session id,
	 * device info, ts and hl times, launch counters, and bg for task mode. Calling it also
	 * advances firstLaunchCount in the preferences and dslUpdates in memory.
	 */
	String buildUrl(TrackingParams params){

		StringBuilder tb = new StringBuilder(this.scheme);
		tb.append("://");
		tb.append(this.siteId);
		tb.append(this.domainSuffix);
		tb.append("/hit.xitif");
		tb.append("?");
		tb.append("s=");
		tb.append(this.siteParam);
		tb.append("&");
		tb.append("vtag=");
		tb.append(__vtag);

		if(params != null) {
			tb.append(params.toString());

			// customId serves as the session id only when the parameters carry none.
			if(params.hasSession() == false && !TextUtils.isEmpty(this.customId)){
				tb.append('&');
				tb.append(ParamKeys.SESSION_ID);
				tb.append('=');
				tb.append(URLEncoder.encode(this.customId));
			}
		} else if(!TextUtils.isEmpty(this.customId)) {
			tb.append('&');
			tb.append(ParamKeys.SESSION_ID);
			tb.append('=');
			tb.append(URLEncoder.encode(this.customId));
		}

		tb.append(this.deviceInfo);

		tb.append('&');
		tb.append(ParamKeys.TIMESTAMP);
		tb.append('=');
		// E.g. 1500 ms gives "ts=1.5", following appendSeconds.
		appendSeconds(tb, System.currentTimeMillis());

		String timeStamp = timeFormat.format(new Date());
		
		tb.append("&");
		tb.append(ParamKeys.HL);
		tb.append('=');
		tb.append(URLEncoder.encode(timeStamp));


		tb.append('&');
		tb.append(ParamKeys.LCH);
		tb.append('=');

		// The count is persisted, so only the first two URLs ever built get lch=1 and the refstore
		// value; later ones get lch=0.
		if (firstLaunchCount < 2) {
			SharedPreferences prefs = this.context.getSharedPreferences("ATPrefs", Context.MODE_PRIVATE);

			if (firstLaunchDate == "") {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault());
				// Day in yyyyMMdd form, kept as fld for all later URLs.
				firstLaunchDate = formatter.format(new Date());

				prefs.edit().putString("ATFirstLaunch", this.firstLaunchDate).commit();
			}

			firstLaunchCount++;
			prefs.edit().putInt("ATFirstLaunchCount", this.firstLaunchCount).commit();


			tb.append("1");

			String refStore = IdHelper.getRefStore(context);
			if (refStore != null) {
				tb.append('&');
				tb.append(ParamKeys.REFSTORE);
				tb.append('=');
				tb.append(refStore);
			}
		} else {
			tb.append("0");
		}

		tb.append('&');
		tb.append(ParamKeys.FLD);
		tb.append('=');
		tb.append(this.firstLaunchDate);

		// Only the first two URLs built by this instance report days since last launch.
		if (dslUpdates < 2) {
			tb.append('&');
			tb.append(ParamKeys.DSLU);
			tb.append('=');
			tb.append(this.daysSinceLastLaunch);
			this.dslUpdates++;
		}
		
		// bg=task marks hits whose parameters are in task mode.
		if (params.getMode() == TaskMode.TASK) {
			tb.append("&");
			tb.append("bg");
			tb.append('=');
			tb.append("task");
		}

		return tb.toString();
	}
	
	/**
	 * Splits a URL that is too long into numbered parts; the last entry of the
	 * result is the common prefix of all parts.
	 */
	private static ArrayList<String> splitUrl(String url){
		// Works in steps. First, any ati, atc, pdtl, stc or dz value longer than 1600 characters
		// is taken out of the URL and cut at its URL-encoded separator. The remaining query is
		// split at "&"; its first piece becomes the common prefix, and the other pieces are packed
		// into parts. The cut values are then appended after them, and each part gets an
		// "&mh=index-count-id-" prefix.
		ArrayList<String> resultUrl = new ArrayList<String>();
		Map<String , String[]> splittedArray= new HashMap<String , String[]>();

		// Only the digit count is used, as part of the room reserved in each part.
		long time = System.currentTimeMillis() / 1000;
		String format = String.valueOf(time);

		int timeSize = format.length();

		Map<String , String> splits = new HashMap<String , String>();
		splits.put("ati", ",");
		splits.put("atc", ",");
		splits.put("pdtl", "|");
		splits.put("stc", ",");
		splits.put("dz", "|");
		String param;
		String part2;

		String part1 = url;
		for (Map.Entry<String, String> pair : splits.entrySet()) {

			if(url.contains(pair.getKey())){
				// The added 1 skips the "=" after the key.
				part2 = url.substring(url.indexOf(pair.getKey()) +pair.getKey().length()+1);
				int ampIndex = part2.indexOf("&");
				param = ampIndex > 0 ? part2.substring(0, ampIndex) : part2;
				if (param.length() > 1600) {
					part1 = part1.replace("&"+pair.getKey()+"="+param, "");
					try {
						String parsedSplit = URLEncoder.encode(splits.get(pair.getKey()),"UTF-8");
						splittedArray.put(pair.getKey(), param.split(parsedSplit));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					}
				}
			}
		}


		List<String> s = Arrays.asList(part1.split("&"));
		ArrayList<String> array = new ArrayList<>(s);

		String mainParam = array.get(0);
		array.remove(mainParam);

		int currentSize;
		int index = 0;

		if(resultUrl.size() == 0)
		{
			currentSize = 0;
		}
		else
		{
			currentSize = resultUrl.get(0).length();
		}

		for (String st : array) {
			int splitSize = st.length();

			// Each part keeps room for the prefix plus 30 and timeSize characters; e.g. a
			// 1400-character part, a 100-character prefix, an 80-character piece and timeSize 10
			// total 1620, so the piece starts a new part.
			if ((currentSize + mainParam.length() + splitSize + 30 + timeSize) <= 1600) {
				if (resultUrl.size() == 0) {
					resultUrl.add("&" + st);
				} else {
					resultUrl.set(index, resultUrl.get(index)+"&"+st);
				}
			} else {
				index++;

				if ((mainParam.length() + splitSize + 30 + timeSize) < 1600) {
					resultUrl.add("&"+st);
				} else {
					String errorTag = "&AT_HITERROR&";
					resultUrl.add(errorTag+st.substring(0, index));
				}
			}
			currentSize = resultUrl.get(index).length();

		}
		
		if(splittedArray.size()>0)
		{
			Set<Map.Entry<String, String[]>> stErrors = splittedArray.entrySet();
			for (Map.Entry<String, String[]> entry : stErrors) {
				String key = entry.getKey();
				String temp = "&" + key + "=";
				boolean first = true;
				
				for (int i = 0; i < entry.getValue().length; i++) {
					String subString = splits.get(key);
					
					String[] values = splittedArray.get(key);

					int splitSize = splittedArray.get(key)[i].length();
					int mainParamSize = mainParam.length();

					if (resultUrl.get(index).length() + mainParamSize + splitSize + 30 + timeSize <= 1600) {
						if(first){
							resultUrl.set(index, resultUrl.get(index) + temp);
							first = false;
						}
						resultUrl.set(index, resultUrl.get(index) + values[i]+subString);
					} else {
						// Each new part restarts with "&key=", so every part still names the
						// parameter it continues.
						resultUrl.add(temp);
						index++;

						mainParamSize = mainParam.length();

						if ((splitSize + mainParamSize + 30 + timeSize) < 1600) {
							resultUrl.set(index, resultUrl.get(index) + values[i]+subString);
						} else {
							String errorTag = "AT_HITERROR";
							resultUrl.set(index, resultUrl.get(index) + errorTag+subString);
						}
					}
				}
			}
		}

		String mhParam = generateSuffix();

		for(int i=0;i<resultUrl.size();i++){
			// E.g. with three parts, the second becomes "&mh=2-3-<id>-" followed by its content.
			resultUrl.set(i, "&mh=" + String.valueOf(i + 1) + "-" + resultUrl.size() + "-" + mhParam + "-" + resultUrl.get(i));
		}

		resultUrl.add(mainParam);

		return resultUrl;
	}
	
	private boolean sendHit(Hit hit){
		boolean result = this.sendRequest(hit.getUrl());
		// A stored task's mode holds its database id, so the task is deleted only after a
		// successful send.
		if(hit.getMode() != Hit.DEFAULT_MODE & result){
            this.deleteTask(hit.getMode());
        }
		return result;
	}

	
	/**
	 * Stores the hit for sending later.
	 *
	 * @param hit the hit
	 */
	private void prepareOffline(Hit hit) {
		// Only hits not already stored are saved, so a failed resend of a stored task is not saved
		// a second time.
		if(hit.getMode() == Hit.DEFAULT_MODE){
			TrackingParams params = hit.getParams();
			if(params != null){
				// The channel is set before the rebuild, so the stored URL carries the offline
				// channel.
				params.setChannel(OFFLINE_CHANNEL_XTOR_ONLY);
				hit.setUrl(buildUrl(params));
			}
			String url = hit.getUrl();
			// A cheap "Is URL" check
			if( url.indexOf("http", 0) != -1 )
				this.database.saveTask( hit );
		}
	}
}
