/*
 * Builds the endpoint URLs of one server from a base address and a string-array resource, then
 * sends upload, login, settings, location and messaging requests to them and returns each parsed
 * JSON reply. The constructor must run first: it fills the static URL, version-name and
 * package-name fields that the request methods read, so constructing another instance overwrites
 * them for every caller. Most requests are name-value lists handed to HttpConnection, while
 * prepareJsonAndUpload and uploadSqlCSV build a JSON string and pass a file path to
 * HttpConnection3. Files are taken from a folder under external storage named by a resource, and
 * several requests also carry a device identifier computed in uniqueId.
 */
package com.britelio.cramat_lib.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.tamperGPS.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.iharder.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFunctions {

    private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();


    /**
     * Holds the application context, not the one passed in, and is static, so each new instance
     * replaces it for all instances.
     */
    private static Context context;

    /**
     * tmDevice and tmSerial are written as a side effect of uniqueId and keep whatever that call
     * last read; androidId is likewise refreshed on each uniqueId call.
     */
    private String tmDevice, tmSerial, androidId;

    /**
     * Each URL is the current base URL joined to one entry of the action array; being static, they
     * always hold the values from the most recently constructed instance.
     */
    private static String loginURL, imageRecall,dbRecall,userLocationURL,sqlURL,//url
            cameraURL, logoutURL,settingsURL, gpsDataURL,locationInfoURL, listURL,
            registerGcmURL,registerFcmURL,errorURL,catsURL,fcmLogURL;//url
    /**
     * Both are sent with the requests and set in the constructor; versionName may be null if the
     * package lookup fails.
     */
    private static String versionName,packageName;

    /**
     * Any use of the request methods needs this to have run, because it is the only place the URL
     * fields and packageName are assigned.
     */
    public UserFunctions(Context oContext) {
        this.context = oContext.getApplicationContext();

        // The version name is resolved before the URLs and stored through the static setter, so it
        // is shared by every instance.
        setVersionName(versionName());
        packageName=context.getPackageName();

        // The base address is read fresh from Sessions on every construction, so a changed upload
        // URL takes effect only for instances created afterwards.
        String baseUrl = baseUrl();

        // The action array must hold at least 18 entries because index 17 is read below; a shorter
        // array throws ArrayIndexOutOfBoundsException here. The strings are joined with no
        // separator added, so any slash must already be in the base or in the entry.
        String[] item = context.getResources().getStringArray(R.array.action);
        loginURL = baseUrl + item[0];
        imageRecall=baseUrl+item[12];
        dbRecall=baseUrl+item[13];
        userLocationURL=baseUrl+item[14];
        sqlURL=baseUrl+item[15];

        cameraURL = baseUrl + item[3];
        errorURL=baseUrl+item[5];
        catsURL = baseUrl + item[6];
        settingsURL = baseUrl + item[7];
        listURL = baseUrl + item[4];

        gpsDataURL = baseUrl + item[8];
        locationInfoURL = baseUrl + item[9];

        registerGcmURL = baseUrl + item[10];
        registerFcmURL = baseUrl + item[11];
        fcmLogURL=baseUrl+item[16];
        logoutURL = baseUrl + item[17];

    }
    /**
     * Prefers the session's uploadUrl when it is non-null and non-empty, otherwise falls back to
     * the baseURL string resource. A stored value of only spaces counts as non-empty and is used
     * as it stands.
     */
    private String baseUrl()
    {
        String baseURL;
        Sessions oSessions =new Sessions(context);
        if(oSessions.uploadUrl!= null && !oSessions.uploadUrl.isEmpty())
        {
            baseURL=oSessions.uploadUrl;
        }else
        {
            baseURL=context.getResources().getString(R.string.baseURL);
        }
        return baseURL;
    }

    /**
     * Reads this app's version name from its own package info; on NameNotFoundException it prints
     * the trace and returns null, which then travels in every versionName field and cookie.
     */
    private String versionName() {
        String versionName = null;
        try {
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
//---------------------------------------------------GET MIMETYPE--------------------------------------------------
    public String getMimeType(String url) {
        // Takes the extension from the URL and asks the platform MimeTypeMap for its type; an
        // extension the map does not know gives null.
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Sends one captured image and its metadata through HttpConnection3: the fields go into a JSON
     * object, whose text is sent with the image path and with the description as form data, and
     * the reply JSON is returned. extraData must parse as a JSON array; otherwise new JSONArray
     * throws JSONException before anything is sent, the trace is printed and null is returned.
     */
    public JSONObject prepareJsonAndUpload(String masterId, String lat, String lon, String accuracy, String altitude,
                                           String imageName, String description, String category,
                                           String categoryId, String loginId, String sessionId, String capturedTimeStamp,
                                           String gpsTimeStamp, String uploadTimeStamp,
                                           String extraData, String totalPicsCaptured) {
        JSONObject jSon = null, jObject;
        jObject = new JSONObject();
        try {
            DeviceInfo deviceInfo = new DeviceInfo(context);
            JSONArray jArrDeviceInfo = deviceInfo.getInfo();
            // The path is the external storage root, then the folder named by the imagesFolder
            // resource, then the file name, joined with '/'; whether the file exists is not
            // checked here.
            File imagesFolder = new File(Environment.getExternalStorageDirectory(),
                    context.getResources().getString(R.string.imagesFolder));
            String filePath = imagesFolder.toString() + "/" + imageName;
            JSONArray jArrExtraData = new JSONArray(extraData);
            jObject.put("masterId", masterId);
            jObject.put("lat", lat);
            jObject.put("lon", lon);
            jObject.put("accuracy", accuracy);
            jObject.put("altitude", altitude);
            jObject.put("imageName", imageName);
            jObject.put("category", category);
            jObject.put("categoryId", categoryId);
            jObject.put("loginId",loginId);
            jObject.put("sessionId",sessionId);
            jObject.put("capturedTimeStamp", capturedTimeStamp);
            jObject.put("gpsTimeStamp", gpsTimeStamp);
            jObject.put("uploadTimeStamp", uploadTimeStamp);
            jObject.put("extraData", jArrExtraData);
            jObject.put("totalPicsCaptured", totalPicsCaptured);
            // uniqueId() sets tmDevice and tmSerial, so it runs before they are read.
            jObject.put("uniqueId", uniqueId());
            jObject.put("deviceId", tmDevice);
            jObject.put("simSerialId", tmSerial);
            jObject.put("deviceInfo", jArrDeviceInfo);
            jObject.put("packageName",packageName);
            jObject.put("versionName",getVersionName());
            // The metadata travels as one JSON string while the description goes separately as
            // form data, so the description is not inside the JSON.
            String data = jObject.toString();
            String formData = description;
            HttpConnection3 httpConnection3 = new HttpConnection3(context);
            httpConnection3.senDataToServer(cameraURL, filePath, data, formData);
            // jSon stays null only when a JSONException skipped the send; otherwise it is whatever
            // HttpConnection3 holds after senDataToServer.
            jSon = httpConnection3.getJsonObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSon;
    }

    /**
     * Sends a file from the images folder to the SQL URL through HttpConnection3 with a JSON
     * string of identifiers and no form data; unlike prepareJsonAndUpload it carries no location
     * or device-info fields. Null is returned only if building the JSON throws.
     */
    public JSONObject uploadSqlCSV(String fileName, String loginId, String sessionId)
{
    JSONObject jSon = null, jObject;
    jObject = new JSONObject();

    File imagesFolder = new File(Environment.getExternalStorageDirectory(),
            context.getResources().getString(R.string.imagesFolder));
    String filePath = imagesFolder.toString() + "/" + fileName;
    try {
        jObject.put("fileName",fileName);
        jObject.put("loginId",loginId);
        jObject.put("sessionId",sessionId);
        jObject.put("uniqueId", uniqueId());
        jObject.put("packageName", packageName);
        jObject.put("versionName", getVersionName());
        String data = jObject.toString();

        HttpConnection3 httpConnection3 = new HttpConnection3(context);
        httpConnection3.senDataToServer(sqlURL, filePath, data, null);
        jSon = httpConnection3.getJsonObject();

    } catch (JSONException e) {
        e.printStackTrace();
    }
    return jSon;
}
//----------------------------------------UPLOAD ERROR LOG------------------------------------------------------
    public JSONObject uploadErrorLog(String loginId,String sessionId,String errorMessage)throws Exception {
        // Posts the error text as form fields; the login id goes under the key 'login' here, not
        // 'loginId' as in the other requests. Any exception from the connection is left to the
        // caller.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("login", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("errorMessage", errorMessage));
        nameValuePairs.add(new BasicNameValuePair("uniqueId", uniqueId()));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(errorURL, nameValuePairs);
        JSONObject jSon = httpConnection.getJsonObject();
        return jSon;
    }
//-----------------------------------------------upload recalled image----------------------------------------------------------
public JSONObject uploadRecalledImage(String imageName,int imageWidth,int imageHeight,int sampleSize,String loginId,String sessionId)
{
    // Re-sends a stored image scaled to the width, height and sample size given by the caller,
    // unlike uploadImage, which takes them from ImageSize. The bitmap is compressed to JPEG at
    // quality 90 and sent Base64-encoded in the 'image' field with the file name as 'id'.
    JSONObject jSon;
    File imagesFolder = new File(Environment.getExternalStorageDirectory(),
            context.getResources().getString(R.string.imagesFolder));
    String imagePath = imagesFolder.toString() + "/" + imageName;
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    Bitmap bitmapResize = new ResizeImage(imagePath, imageWidth, imageHeight, sampleSize).resize();
    bitmapResize.compress(Bitmap.CompressFormat.JPEG, 90, bao);
    byte[] ba = bao.toByteArray();
    // Base64 grows the payload by a third, e.g. 30,000 JPEG bytes become 40,000 characters, all
    // held in memory as one form field.
    String ba1 = Base64.encodeBytes(ba);

    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("image", ba1));
    nameValuePairs.add(new BasicNameValuePair("id", imageName));
    nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
    nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
    nameValuePairs.add(new BasicNameValuePair("uniqueId", uniqueId()));
    nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
    nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
    HttpConnection httpConnection = new HttpConnection(imageRecall, nameValuePairs);
    jSon = httpConnection.getJsonObject();
    return jSon;


}
//----------------------------------------------UPLOAD DATABASE----------------------------------------------------
public JSONObject uploadRecalledDb(String fileName,String loginId,String sessionId)
{
    // Reads the whole file into memory, Base64-encodes it into the 'db' field and posts it with
    // the identifiers. A missing or unreadable file is caught, its trace printed, and null
    // returned with nothing sent.
    JSONObject jSon = null;
    File imagesFolder = new File(Environment.getExternalStorageDirectory(),
            context.getResources().getString(R.string.imagesFolder));
    String filePath = imagesFolder.toString() + "/" + fileName;
    try {
        // A length of -1 marks the stream length as unknown, so writeTo copies until the end of
        // the stream instead of a fixed count.
        InputStreamEntity is = new InputStreamEntity(new FileInputStream(filePath), -1);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        is.writeTo(bao);
        byte[] ba = bao.toByteArray();
        String ba1 = Base64.encodeBytes(ba);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("db", ba1));
        nameValuePairs.add(new BasicNameValuePair("name", fileName));
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("uniqueId", uniqueId()));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(dbRecall, nameValuePairs);
        jSon = httpConnection.getJsonObject();

    } catch (FileNotFoundException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return jSon;
}
//--------------------------------------------------Login-----------------------------------------------------------
    public JSONObject loginUser(String email, String password) throws Exception {
        // Posts the email and password with the package and version names only; no device id is
        // sent, and the reply JSON is returned unchanged.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(loginURL, nameValuePairs);
        JSONObject jSon = httpConnection.getJsonObject();
        return jSon;
    }
//-----------------------------------------LOGOUT-------------------------------------------------------------------
    public JSONObject logoutUser(String loginId,String sessionId) throws Exception {
        // Sends the same identifiers as login's session pair to the logout URL and returns the
        // reply as is.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(logoutURL, nameValuePairs);
        JSONObject jSon = httpConnection.getJsonObject();
        return jSon;
    }

//----------------------------------------GET CATEGORY AND SETTINGS---------------------------------------------------
    public JSONObject fetchSettings(String loginId,String sessionId,String language) throws Exception
    {
        // The language value is passed through untouched, so the server decides how an unknown or
        // empty language is handled.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("language", language));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(settingsURL,nameValuePairs);
        JSONObject jSon=httpConnection.getJsonObject();
        return jSon;

    }
//-------------------------------------GPS INFO-------------------------------------------------------------
    public JSONObject fetchLocationInfo(float lat,float lon,float accuracy,float altitude,
                                     String gpsTimeStamp,String loginId,String sessionId)throws Exception
    {
        // Floats are sent as text through Float.toString, e.g. 12.5f becomes '12.5', while very
        // small values switch to exponent form, so 0.0001f becomes '1.0E-4'.
        JSONObject jSon=null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("lat", Float.toString(lat)));
        nameValuePairs.add(new BasicNameValuePair("lon", Float.toString(lon)));
        nameValuePairs.add(new BasicNameValuePair("accuracy", Float.toString(accuracy)));
        nameValuePairs.add(new BasicNameValuePair("altitude", Float.toString(altitude)));
        nameValuePairs.add(new BasicNameValuePair("gpsTimeStamp", gpsTimeStamp));
        nameValuePairs.add(new BasicNameValuePair("loginId",loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId",sessionId));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(locationInfoURL,nameValuePairs);
        jSon = httpConnection.getJsonObject();

        return jSon;
    }
    /**
     * Posts one location fix with its provider, device time and mock-location indicators; the mock
     * app list arrives as a ready-made string and is sent under 'mockAppList'. Numbers are turned
     * into text as in fetchLocationInfo, and a device id is added, which fetchLocationInfo does
     * not send.
     */
    public JSONObject uploadUserLocation(float lat, float lon, float accuracy, float altitude,
                
                                     String loginId, String sessionId, String deviceDateTime,String gpsTimeStamp,
                                         String isMock,String isMockSettingOn,String isAnyMockApp,
                                         String jArrayMockList,String locationProvider)throws Exception {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("lat", Float.toString(lat)));
        nameValuePairs.add(new BasicNameValuePair("lon", Float.toString(lon)));
        nameValuePairs.add(new BasicNameValuePair("accuracy", Float.toString(accuracy)));
        nameValuePairs.add(new BasicNameValuePair("altitude", Float.toString(altitude)));
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("deviceDateTime", deviceDateTime));
        nameValuePairs.add(new BasicNameValuePair("gpsTimeStamp",gpsTimeStamp));
        nameValuePairs.add(new BasicNameValuePair("isMock",isMock));
        nameValuePairs.add(new BasicNameValuePair("isMockSettingOn",isMockSettingOn));
        nameValuePairs.add(new BasicNameValuePair("isAnyMockApp",isAnyMockApp));
        nameValuePairs.add(new BasicNameValuePair("mockAppList",jArrayMockList));
        nameValuePairs.add(new BasicNameValuePair("locationProvider",locationProvider));
        nameValuePairs.add(new BasicNameValuePair("uniqueId", uniqueId()));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(userLocationURL, nameValuePairs);
        JSONObject jSon = httpConnection.getJsonObject();

        return jSon;
    }
//------------------------------------UPLOAD RECEIVED FCM---------------------------------------------------------------------
    public void uploadReceivedFCM(String fcm, String loginId,String sessionId)
    {
        // Reports a received message; the reply is fetched but discarded, so the caller gets no
        // result and no exception to check.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("fcm", fcm));
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(fcmLogURL, nameValuePairs);
        httpConnection.getJsonObject();
    }
    //-------------------------------------------REGISTER FCM-----------------------------------------------------------
    public void registerFCM(String regId, String loginId,String sessionId) {
        // Registers the messaging token with the session; as with uploadReceivedFCM the reply is
        // read and dropped, so success cannot be seen by the caller.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("regId", regId));
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(registerFcmURL, nameValuePairs);
        httpConnection.getJsonObject();
    }
//------------------------------------COOKIE FUCTIONS ---------------------------------------------------------------------
    public Cookie setCookie(String loginId, String sessionId) {
        // Makes a request with no parameters to the list URL only to obtain a session cookie, then
        // writes four name=value cookies for that URL into the WebView cookie store, each scoped
        // to the returned cookie's domain. When no cookie comes back nothing is written and null
        // is returned.
        Cookie sessionCookie = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        HttpConnection httpConnection = new HttpConnection(listURL, nameValuePairs);
        sessionCookie = httpConnection.getCookie();

        // createInstance has to be called before the sync below, and cookies must be accepted or
        // setCookie would not store them.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (sessionCookie != null) {

            // Values are inserted as they are, e.g. loginId 42 and domain d give 'loginId=42;
            // Domain=d'; a null version name is written as the text 'null'.
            String cookieString1="loginId"+"="+loginId+"; Domain="+sessionCookie.getDomain();
             String cookieString2="sessionId"+"="+sessionId+"; Domain="+sessionCookie.getDomain();
            String cookieString3="versionName"+"="+getVersionName()+"; Domain="+sessionCookie.getDomain();
            String cookieString4="packageName"+"="+packageName+"; Domain="+sessionCookie.getDomain();

            cookieManager.setCookie(listURL,cookieString1);
            cookieManager.setCookie(listURL,cookieString2);
            cookieManager.setCookie(listURL, cookieString3);
            cookieManager.setCookie(listURL, cookieString4);
            // The sync pushes the four cookies written above to persistent storage so a WebView
            // loading the list URL sends them.
            cookieSyncManager.sync();
        }
        return sessionCookie;
    }

    public String getDateTime() {
        // java.sql.Date keeps the full millisecond value, so hours, minutes and seconds are
        // printed too, in 24-hour form and the device's default time zone.
        Date oDate = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String dateStr = dateFormat.format(oDate);
        return dateStr;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Writes the static field, so the new value is seen by every instance and every later request.
     */
    public void setVersionName(String versionName) {
        UserFunctions.versionName = versionName;
    }

    private String uniqueId() {
        // The identifier is deterministic: the same ANDROID_ID, device id and SIM serial always
        // give the same UUID text.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Prefixing with "" turns a null result into the text 'null', so hashCode below always
            // has a string to work on.
            tmDevice ="" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            tm.getDeviceSoftwareVersion();
        } catch (SecurityException e) {
            // phone state may not be read: both read as missing, as when the platform returns null
            tmDevice = tmSerial = "null";
        }
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits are the hash of the ANDROID_ID text; in the low 64 bits the device id
        // hash is shifted into the upper 32 and OR-ed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

//----------------------------------FOR UPLOADING IMAGES---------------------------------------

    public JSONObject uploadImage(String imageName, String category, String categoryId, String description, String lat,
                                   String lon, String accuracy, String altitude, String loginId,String sessionId,
                                   String capturedTimeStamp,String gpsTimeStamp, String uploadTimeStamp,String imageSizeParameters,
                                  String provider, String isMock,String mockEnabled,String mockApp,
                                  String extraData) throws Exception {

        // Posts one media file with capture, location and mock-location metadata to the camera URL
        // as form fields, choosing the encoding by MIME type below. Either way the file is fully
        // loaded into memory and Base64-encoded.
        Bitmap bitmapResize;
        byte[] ba;

        File imagesFolder = new File(Environment.getExternalStorageDirectory(),
                context.getResources().getString(R.string.imagesFolder));
        String filePath=imagesFolder.toString() + "/" + imageName;

        // getMimeType returns null for an extension MimeTypeMap does not know. Only exact
        // "video/mp4" is sent raw; every other type is decoded and re-encoded as a JPEG.
        if("video/mp4".equals(getMimeType(filePath))) {


            // The video bytes are sent as stored, with no resizing or re-encoding.
            InputStreamEntity is = new InputStreamEntity(new FileInputStream(filePath), -1);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            is.writeTo(bao);
            ba = bao.toByteArray();
        }
        else {
            // Target width, height and sample size come from ImageSize here, whereas
            // uploadRecalledImage takes them from its caller.
            ImageSize oImageSize = new ImageSize(context);
            int imageWidth = oImageSize.imageWidth();
            int imageHeight = oImageSize.imageHeight();
            int sampleSize = oImageSize.SampleSize();

            bitmapResize = new ResizeImage(filePath, imageWidth, imageHeight,sampleSize).resize();
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // JPEG quality 90 matches uploadRecalledImage, so both image paths produce the same
            // kind of payload.
            bitmapResize.compress(Bitmap.CompressFormat.JPEG, 90, bao);
            ba = bao.toByteArray();
        }
        String ba1 = Base64.encodeBytes(ba);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("image", ba1));
        nameValuePairs.add(new BasicNameValuePair("id", imageName));
        nameValuePairs.add(new BasicNameValuePair("category", category));
        // The category id goes under 'catId' in this request, while prepareJsonAndUpload sends it
        // as 'categoryId'.
        nameValuePairs.add(new BasicNameValuePair("catId", categoryId));
        nameValuePairs.add(new BasicNameValuePair("description", description));
        nameValuePairs.add(new BasicNameValuePair("lat", lat));
        nameValuePairs.add(new BasicNameValuePair("lon", lon));
        nameValuePairs.add(new BasicNameValuePair("accuracy", accuracy));
        nameValuePairs.add(new BasicNameValuePair("altitude", altitude));
        nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
        nameValuePairs.add(new BasicNameValuePair("capturedTimeStamp", capturedTimeStamp));
        nameValuePairs.add(new BasicNameValuePair("gpsTimeStamp", gpsTimeStamp));
        nameValuePairs.add(new BasicNameValuePair("uploadTimeStamp", uploadTimeStamp));
        nameValuePairs.add(new BasicNameValuePair("imageSizeParameters",imageSizeParameters));
        nameValuePairs.add(new BasicNameValuePair("provider",provider));
        nameValuePairs.add(new BasicNameValuePair("isMock",isMock));
        nameValuePairs.add(new BasicNameValuePair("mockEnabled",mockEnabled));
        nameValuePairs.add(new BasicNameValuePair("mockApp",mockApp));
        // extraData is sent as a plain string field here, not parsed, so unlike
        // prepareJsonAndUpload it need not be valid JSON.
        nameValuePairs.add(new BasicNameValuePair("extraData", extraData));
        nameValuePairs.add(new BasicNameValuePair("uniqueId", uniqueId()));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("versionName", getVersionName()));
        HttpConnection httpConnection = new HttpConnection(cameraURL, nameValuePairs);
        JSONObject jSon = httpConnection.getJsonObject();
        return jSon;
    }

}
