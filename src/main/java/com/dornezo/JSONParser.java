/*
 * Sends form-encoded GET or POST calls to the game server's JSON API and turns each reply into a
 * JSONObject, after adding an authentication token and, when credentials exist, a Basic
 * Authorization header. makeHttpRequest is the main path: it picks the base URL through GetUrl,
 * checks connectivity, sends the request, reads and releases the response, parses it, then reads
 * shared state out of the reply (server time, error type, message counts, maintenance). The server
 * time it stores in static fields is later used by rsaToken, so tokens built after a reply carry a
 * corrected clock. LogBugToServer and LogTraceToServer send diagnostics through makeReportRequest,
 * which reuses the same instance buffers as makeHttpRequest.
 */
package com.dornezo;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Log;

import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.ServerDorneZo;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.AntiCheatPositionHelper;
import com.dornezo.helpers.RSA;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.menu.MenuActivity;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.utils.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	public static final boolean enableLiveEvent = true;
	public static final boolean enableBank = true;
	public static final String LOG_TAG = "dorneZoLog"; 
	private static final String Tag = JSONParser.class.getSimpleName();
	/**
	 * Charset and digest names, built from char arrays and passed to the form encoders, the
	 * response reader and MessageDigest.
	 */
	private static final String UTF_8_UPPER = new String(new char[]{'U', 'T', 'F', '-', '8'});
	private static final String UTF_8 = new String(new char[]{'u' , 't' , 'f' , '-' , '8'});
	private static final String ISO_8859_1 = new String(new char[]{'i' , 's' , 'o' , '-' , '8', '8', '5', '9', '-', '1'});
	private static final String SHA_1 = new String(new char[]{'S' , 'H' , 'A' , '-' , '1'});
	public static final String cdtoken = new String(new char[]{'c' , 'd' , 't' , 'o' , 'k' , 'e' , 'n'});
	/**
	 * Holds the same text as cdtoken, so both token branches in makeHttpRequest post under one
	 * parameter name.
	 */
	public static final String rsatoken = new String(new char[]{'c' , 'd' , 't' , 'o' , 'k' , 'e' , 'n'});
	public static final String apkSignatureToken = new String(new char[]{'f' , 'a' , 'k' , 'e', 't', 'o', 'k', 'e', 'n'});
	private static final String AUTHORIZATION = new String(new char[]{'A','u','t','h','o','r','i','z','a','t','i','o','n'});
	private static final String BASIC = new String(new char[]{'B','a','s','i','c',' '});
	/**
	 * Server time in seconds, taken from the "date" field of the last parsed reply, paired with
	 * the device time in seconds recorded at that moment. rsaToken uses the gap between them: if
	 * the server said 1000 when the device read 990, then 30 s later the token time is 1020 - 990
	 * + 1000 = 1030. Both stay 0 until the first reply, and then the token uses plain device time.
	 */
	private static long timeStampServer = 0;
	private static long timeStampClendar = 0;
	/**
	 * Set from error.type in a reply, and cleared to "" only when the reply has an "error" object
	 * with no "type"; a reply with no "error" key leaves it unchanged.
	 */
	public static String errorMessage = "";

	/**
	 * Overwritten on each request by both makeHttpRequest and makeReportRequest, so a report sent
	 * partway through a request replaces json and jObj.
	 */
	private InputStream is = null;
	private JSONObject jObj = null;
	private String json = "", idPlayer = "", username = "", password ="", apkSignature = "";
	private Context context;
	private String  urlPreProd = "preprod.example";
	private String  urlTempPreProd = "203.0.113.10";
	private String  urlPrefixeProd = "https://";
	private String  urlSuffixeProd = "/api/v1/";
	private String app_dev_php = "/app.php";
	private String portDev = "";
	/**
	 * Built when the object is created, so later changes to ServerDorneZo.PROD3 are not picked up
	 * by this instance.
	 */
	public String urlProdDefault = urlPrefixeProd + ServerDorneZo.PROD3.getAdresse() + urlSuffixeProd;
	/**
	 * Always true here, so makeHttpRequest adds the RSA token and the username/apk-signature hash
	 * branch is not taken.
	 */
	private boolean rsaTokenEnabled = true;
	// constructor
	public JSONParser(Context contxt) {
		// Takes the id, signature and credentials from the Player singleton; the other two
		// constructors replace the credentials, and the third sets the id to "0".
		Player play = Player.getInstance();
		this.idPlayer = String.valueOf(play.getIdUser());
		this.apkSignature = play.getApkSignature();
		this.username =  play.getUserName();
		this.password = play.getPassword();
		this.context = contxt;
	}
	public JSONParser(Context contxt,String username, String password, String userId){
		Player play = Player.getInstance();
		this.idPlayer = userId;
		this.apkSignature = play.getApkSignature();
		this.username =  username;
		this.password = password;
		this.context = contxt;
	} 
	public JSONParser(String username, String password, Context contxt) {
		Player play = Player.getInstance();
		this.idPlayer = "0";
		this.apkSignature = play.getApkSignature();
		this.username = username;
		this.password = password;
		this.context = contxt;
	}
	public String GetUrl() {

		if (Player.getInstance().isADev())
		{
			if(SharesPrefHelper.getUrlServer(context).equals(ServerDorneZo.DEFAULT.getAdresse()))
			{ // dont change the port
				return 
					urlPrefixeProd + 
					SharesPrefHelper.getUrlServer(context) +
					urlSuffixeProd;
			}
			else
			{
				return 
						urlPrefixeProd + 
						SharesPrefHelper.getUrlServer(context) +
						portDev +
						urlSuffixeProd;
			}
		}
		else
		{

			return urlProdDefault; 
		}
	}
	
	// function get json from url
	// by making HTTP POST or GET mehtod
	public JSONObject makeHttpRequest(String method, List<NameValuePair> params, String requestedUrl) {
		String message = "";
		 if (rsaTokenEnabled ) {
	        	params.add(new BasicNameValuePair(rsatoken, rsaToken(idPlayer, apkSignature)));											
		 }
		else
        {
			//the token, a hash of username and requested url
        	params.add(new BasicNameValuePair(cdtoken , playerToken(GetUrl(), requestedUrl, username)));	
        	//the token, a hash of apk signature and requested url
        	params.add(new BasicNameValuePair(apkSignatureToken , buildApkSignatureToken(GetUrl(), requestedUrl, apkSignature)));
        }
		// The base ends with "/api/v1/", so requestedUrl is appended directly and should not begin
		// with a slash.
		String mainUrl = GetUrl() + requestedUrl;
		Log.d(LOG_TAG, "make HTTP Req mainUrl:-->>" + mainUrl);
		Log.d(LOG_TAG, "Request Params:--> " + params.toString());
		long t1 = System.currentTimeMillis();
		// Making HTTP request
		if (!Network.isOnline(context)) {
			ShowDialogClass.showConnectionAlert(context);
			return null;
		}
		// Check for request method
		jObj = null;
		is = null;
		HttpClient httpClient = null;
		try {
			if(method == "POST") {
				// request method is POST
				// defaultHttpClient
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(mainUrl);
				message = "POST request";
				message += " "+mainUrl;
				Log.v(Tag, message);
				httpPost.setEntity(new UrlEncodedFormEntity(params, UTF_8_UPPER));
				Log.e("PlayerInfoInnnnn", "l "+ this.username);
				// POST sends Basic credentials only when the username or the password is
				// non-empty, while GET always sends the header. NO_WRAP keeps the Base64 text on
				// one header line.
				if(username.compareTo("")!=0||password.compareTo("")!=0 )
					httpPost.setHeader(AUTHORIZATION, BASIC+Base64.encodeToString((this.username+":"+this.password).getBytes(),Base64.NO_WRAP));
				httpPost.addHeader("Accept-Language" , Utility.getLanguage());
				httpPost.addHeader("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				is = AndroidHttpClient.getUngzippedContent(httpEntity);
			}
			else if (method == "GET") {
				// request method is GET
				httpClient = new DefaultHttpClient();
				// For GET the params, tokens included, go into the query string as UTF-8; they are
				// not sent as a body.
				mainUrl = mainUrl + "?" + URLEncodedUtils.format(params, UTF_8);
				message = "GET request";
				message += " "+mainUrl;
				Log.v(Tag, message);
				HttpGet httpGet = new HttpGet(mainUrl);
				httpGet.setHeader(AUTHORIZATION, BASIC+Base64.encodeToString((this.username+":"+this.password).getBytes(),Base64.NO_WRAP));
				httpGet.addHeader("Accept-Language" , Utility.getLanguage());
				httpGet.addHeader("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = AndroidHttpClient.getUngzippedContent(httpEntity);
			}
		} catch (UnsupportedEncodingException e) {
			ShowMessageDebug(e,"UnsupportedEncodingException : " +message);
		} catch (ClientProtocolException e) {
			ShowMessageDebug(e,"ClientProtocolException : " +message);
		} catch (IOException e) {
			ShowMessageDebug(e,"IOException : " +message);
		} catch (Exception e) {
			ShowMessageDebug(e,"Exception : " +message);
		}
		// If the request threw, this read fails too and null is returned.
		try {
			// The body is decoded as ISO-8859-1 through an 8-character buffer, and each line gets
			// "\n" appended, so json always ends with a newline after a successful read.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,ISO_8859_1), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
			json = sb.toString();

		} catch (Exception e) {
			String msg = mainUrl + "\nError converting result " + e.toString();  
			Log.e("Buffer Error", msg);
			ShowMessageDebug(e,msg);
			return null;
		} finally {
			// Runs after the read succeeds and also after the early return, so the stream and the
			// client's connection manager are released on both paths.
			release(httpClient);
		}
		try {
			// On failure jObj stays null from the reset above, so null is returned; LogBugToServer
			// then sends a report whose reply overwrites json, and that reply is what the last log
			// line shows.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			ShowMessageDebug(e, mainUrl + "\nError parsing data" + e.toString() + "\n\n jsonStringRsult : " + json.toString());
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			Log.e("JSON Parser", "" + json);
			if(json != null)
				LogBugToServer( mainUrl ,json.toString());
		}
		if (jObj != null) {
			try {
				// getInt throws when "date" is missing, before either field is assigned, so the
				// server/device pair is only ever updated together.
				timeStampServer = jObj.getInt("date");
				timeStampClendar = Calendar.getInstance().getTimeInMillis()/1000;
				Player.getInstance().setTimeStampClendar(timeStampClendar);
				Player.getInstance().setTimeStampServer(timeStampServer);
			}
			catch(Exception e)
			{
				ShowMessageDebug(e);
			}
			try {
				// getJSONObject throws when the reply has no "error" object, which skips the
				// message counts, the clearing of errorMessage and the maintenance check for that
				// reply.
				JSONObject jsonError = jObj.getJSONObject("error");
				if (jsonError.has("type"))
				{
					errorMessage = jsonError.getString("type");
				}
				else
				{
					// Message and request counts are only taken from replies whose error object
					// has no type.
					if (jObj.has("events")){
						MenuActivity.setNbNewMessage(jObj.getJSONObject("events").getInt("newmessages"));
						MenuActivity.nbNewRequests = jObj.getJSONObject("events").getInt("newrequests");
					}
					errorMessage = "";
				}
				if(jObj.has("maintenance"))
				{
					JSONObject jsonError2 = jObj.getJSONObject("maintenance");
					String titleStr = jsonError2.getString("title");
					String messageStr = jsonError2.getString("message");
					ShowDialogClass.showMaintenanceAlert(context , titleStr , messageStr);
					// Returns null even though the reply parsed, so callers treat maintenance like
					// a failed call after the dialog is shown.
					return null;
				}
			}
			catch(Exception e)
			{
				ShowMessageDebug(e);
			}
		}
		long t2 = System.currentTimeMillis();
		Log.v(Tag, "request time  for  -" + requestedUrl + "-  ===> " + (t2 - t1) + " ms");

		Log.d(LOG_TAG, "make HTTP Response of " + requestedUrl + " " + json.toString());
		return jObj;
	}

	public void ShowMessageDebug(Exception e)
	{
		ShowMessageDebug(e,"pas de message");
	}
	/**
	 * The dialog with the message and the full stack trace appears only in dev mode; the stack
	 * trace is printed in every mode.
	 */
	public void ShowMessageDebug(Exception e , String msg)
	{
		if (Player.getInstance().getModeDev())
		{
			ShowDialogClass.showDialogGen(context, "Exception", e.getMessage(), "Message : "+msg +
					"\n\nStackTrace : " + Arrays.toString(e.getStackTrace()));
		}
		e.printStackTrace();
	}

	/**
	 * makeReportRequest reads its params by position, so "title" must be added first and "message"
	 * second.
	 */
	public void LogBugToServer(String methodName , String request)
	{
		ShowMessageDebug(new Exception("Exception log bugs/add"),"title : " +methodName + "\n\nmessage : " + request);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", methodName + ""));
		params.add(new BasicNameValuePair("message"	, request + ""));

		makeReportRequest("POST", params, "bugs/add");
	}


	public void LogTraceToServer(String methodName)
	{
		LogTraceToServer(methodName , false);
	}
	/*
	 *Functional trace
	 */
	public void LogTraceToServer(String methodName , boolean addProcess)
	{
		ShowMessageDebug(new Exception("Exception log bugs/add"),"title : " + JSonConstants.traceDebug + "\n\nmessage : " + methodName);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", JSonConstants.traceDebug));
		methodName = BuildCommunMessageTrace(addProcess) + methodName;
		params.add(new BasicNameValuePair("message"	, methodName ));

		makeReportRequest("POST", params, "bugs/add");
	}

	/**
	 * Builds labelled values separated by " | " in four lines (device ids, player state, OS and
	 * hardware, network), adds the launched-process list only when addProcess is true, and ends
	 * with a newline. It starts with ".\n" so the trace text begins on its own line.
	 */
	private String BuildCommunMessageTrace(boolean addProcess)
	{
		String messageTrace = ".\nAId : " + AndroidSystemHelper.GetAndroidId(context) + " | ";
		messageTrace += "MAw : " + AndroidSystemHelper.GetMacAdressWifi(context) + " | ";
		messageTrace += "GAc : " + AndroidSystemHelper.GetFirstGoogleAccount(context , false) + " | ";
		messageTrace += "SNu : " + AndroidSystemHelper.GetSerialNumber() + " | ";

		messageTrace += "\nPId : " + Player.getInstance().getIdUser() + " | ";
		messageTrace += "PNa : " + Player.getInstance().getUserName() + " | ";
		messageTrace += "PRa : " + Player.getInstance().getRadius() + " | ";
		messageTrace += "PLa : " + Player.getInstance().getLatPos() + " | ";
		messageTrace += "PLo : " + Player.getInstance().getLongPos() + " | ";

		messageTrace += "\nAOs : " + AndroidSystemHelper.GetAndroidVersion() + " | ";
		messageTrace += "ADe : " + AndroidSystemHelper.GetAndroidDevice() + " | ";
		messageTrace += "PMo : " + AndroidSystemHelper.GetPhoneModel() + " | ";
		messageTrace += "IEm : " + AndroidSystemHelper.IsEmulator() + " | ";

		messageTrace += "\niCc : " + AndroidSystemHelper.ipCountryCode + " | ";
		messageTrace += "iEx : " + AndroidSystemHelper.ipExternal + " | ";
		messageTrace += "LIa : " + AndroidSystemHelper.getLocalIpAddress() + " | ";
		messageTrace += "iHn : " + AndroidSystemHelper.ipHostName + " | ";
		if (addProcess)
			messageTrace += "\nLPr : " + AntiCheatPositionHelper.getListLaunchProcess(context) + " | ";
		messageTrace += "\n";
		return messageTrace;

	}
	/**
	 * Rebuilds the params from scratch: the first two entries become the url and request text, the
	 * title is always "Android", and the RSA token is added whatever rsaTokenEnabled holds. The
	 * reply is read into json but never parsed, nothing is returned, and when offline only the
	 * connection dialog is shown.
	 */
	public void makeReportRequest(String method, List<NameValuePair> params, String action) {
		// String.valueOf on a BasicNameValuePair gives "name=value", so url becomes, for example,
		// "title=bugs/x" and request becomes "message=...".
		String url = String.valueOf(params.get(0));
		String request = String.valueOf(params.get(1));
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", "Android"));
		params.add(new BasicNameValuePair("message"	, makeBugMessage(url ,request )));
		params.add(new BasicNameValuePair(rsatoken, rsaToken(idPlayer, apkSignature)));
		String mainUrl = GetUrl() + action;
		Log.d(LOG_TAG, "make reportReq Main Url:-->>" + mainUrl);
		Log.d(LOG_TAG, "Request Params:--> " + params.toString());
		
		// Making HTTP request
		if (!Network.isOnline(context)) {
			ShowDialogClass.showConnectionAlert(context);
		}
		else
		{
			// Check for request method
			jObj = null;
			is = null;
			HttpClient httpClient = null;
			try {
				if(method == "POST") {
					// request method is POST
					// defaultHttpClient
					httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(mainUrl);
					Log.v(Tag, "POST request " + mainUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(params, UTF_8_UPPER));
					// Same credential rule as in makeHttpRequest: POST sends the header only when
					// the username or the password is non-empty.
					if(username.compareTo("")!=0||password.compareTo("")!=0 )
						httpPost.setHeader(AUTHORIZATION, BASIC+Base64.encodeToString((this.username+":"+this.password).getBytes(),Base64.NO_WRAP));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
				}
				else if (method == "GET") {
					// request method is GET
					httpClient = new DefaultHttpClient();
					mainUrl = mainUrl + "?" + URLEncodedUtils.format(params, UTF_8);
					Log.v(Tag, "GET request " + mainUrl);
					HttpGet httpGet = new HttpGet(mainUrl);
					httpGet.setHeader(AUTHORIZATION, BASIC+Base64.encodeToString((this.username+":"+this.password).getBytes(),Base64.NO_WRAP));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
				}
			} catch (UnsupportedEncodingException e) {
				ShowMessageDebug(e);
			} catch (ClientProtocolException e) {
				ShowMessageDebug(e);
			} catch (IOException e) {
				ShowMessageDebug(e);
			} catch (Exception e) {
				ShowMessageDebug(e);
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,ISO_8859_1), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				reader.close();
				json = sb.toString();

			} catch (Exception e) {
				String msg = mainUrl + "\nError converting result " + e.toString();  
				Log.e("Buffer Error", msg);
				ShowMessageDebug(e,msg);
			} finally {
				release(httpClient);
			}
			Log.d(LOG_TAG, "make HTTP Response of " + mainUrl + " " + json.toString());
		}
	}

	/**
	 * Produces brace-wrapped text rather than JSON, for example "{Error Details:  username: bob,
	 * url: title=x, app Version Code: 118, Error Json: message=y}".
	 */
	private String makeBugMessage(String url, String requestBody) {
		String message = "";
		message = "{Error Details: "
				+ " username: " + this.username
				+ ", url: " + url
				+ ", app Version Code: 118"
				+ ", Error Json: " +requestBody + "}";
		return message;
	}

	/**
	 * Closes the response stream and shuts the request's client down, once the body is read.
	 */
	private void release(HttpClient httpClient) {
		// is may already be closed after a successful read; this second close is what covers the
		// paths where reading failed.
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			ShowMessageDebug(e);
		}
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Reads the gzip stream 32 bytes at a time into memory, closes both streams, and converts the
	 * bytes with the platform default charset.
	 */
	public static String decompress(InputStream in) throws IOException {
		GZIPInputStream gin = new GZIPInputStream(in, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[32];
		int length = 0;
		while ((length = gin.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		gin.close();
		in.close();
		return out.toString();
	}
	/**
	 * Despite its name, returns the SHA-1 of the UTF-8 bytes as lowercase hex, and returns null
	 * for null input. BigInteger drops leading zero digits, so a digest starting with byte 0x0a
	 * first prints as 39 characters and is padded back to "0a..." (40 characters).
	 */
	public static String MD5(String md5) throws java.security.NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest mdgst;
		
		if(md5!=null)
		{
			mdgst = MessageDigest.getInstance(SHA_1);
			mdgst.update(md5.getBytes(UTF_8));
			md5 =  new BigInteger(1,mdgst.digest()).toString(16);
			while(md5.length()<40)
			{
				md5 = "0"+md5;
			}
		}
		return  md5;
	}
	/**
	 * Writes the high then the low nibble of each byte as lowercase hex; the do-while runs exactly
	 * twice per byte. The mask after the shift keeps negative bytes correct, so -1 becomes "ff"
	 * and 0x3f becomes "3f".
	 */
	private String convertToSha1(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	/**
	 * Same as playerToken, with the apk signature in place of the username.
	 */
	private String buildApkSignatureToken(String mainUrl, String url , String idUser) {
		String toReturn = playerToken(mainUrl, url, idUser);
		Log.v(Tag, "fakeToken : " + toReturn);
		return toReturn;
	}

	/**
	 * Joins the id, the apk signature and the estimated server time in seconds with
	 * JSonConstants.separator, then encrypts the result with RSA.encrypt. Tokens built before any
	 * reply carries "date" use device time.
	 */
	private String rsaToken(String idUser,String apkSign)
	{
		return RSA.encrypt(
				idUser + JSonConstants.separator +
						apkSign + JSonConstants.separator +
						Long.toString((Calendar.getInstance().getTimeInMillis()/1000) - timeStampClendar + timeStampServer )
		);
	}
	/**
	 * Hashes requestedUrl + userName + the current two-digit minute + the base URL, then puts the
	 * minute's first digit before the hash and its second digit after it; at minute 07 the result
	 * is "0" + hash + "7". The token therefore changes every minute, and it is "" if hashing
	 * throws.
	 */
	private String playerToken(String mainUrl, String url , String userName) {
		String returnedValue = "" , md5sms = "";
        String now = new SimpleDateFormat("mm", Locale.FRANCE).format(new Date());
        try {
        	 md5sms = url + userName + now + mainUrl;
			returnedValue = (MD5(md5sms));
			returnedValue = now.charAt(0) + returnedValue + now.charAt(1);
			Log.v(Tag, url + "---returnedValue = " + returnedValue);
        } catch (NoSuchAlgorithmException e) {
        	ShowMessageDebug(e);
        } catch (UnsupportedEncodingException e) {
        	ShowMessageDebug(e);
        }
        return returnedValue;
    }
}
