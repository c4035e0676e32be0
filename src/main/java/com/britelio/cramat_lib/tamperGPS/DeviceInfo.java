/*
 * Gathers the telephony identifiers and the Build properties into one JSON object inside an array.
 * The Context is kept so getInfo can reach the TelephonyManager and the content resolver.
 */
package com.britelio.cramat_lib.tamperGPS;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns a one-element array holding the device and SIM identifiers together with the Build
     * fields, or an empty array when the phone state may not be read.
     */
    public JSONArray getInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Concatenating with "" turns a null return into the text "null", so these keys are
            // always present.
            String deviceId = "" + telephonyManager.getDeviceId();
            String simSerialId = "" + telephonyManager.getSimSerialNumber();
            String androidId = "" + android.provider.Settings.Secure.getString(this.context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            String softwareVersion = "" + telephonyManager.getDeviceSoftwareVersion();


            int sdkInt = Build.VERSION.SDK_INT;
            String releaseVerson = Build.VERSION.RELEASE;
            String board = Build.BOARD;
            String bootLoader = Build.BOOTLOADER;
            String brand = Build.BRAND;
            String device = Build.DEVICE;
            String display = Build.DISPLAY;
            String fingerprint = Build.FINGERPRINT;
            String hardWare = Build.HARDWARE;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String product = Build.PRODUCT;

            // These defaults remain on older API levels: networkType is 0 unless SDK_INT is above
            // N, and imei is "" unless it is above O.
            int networkType = 0;
            String imei = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                networkType = telephonyManager.getDataNetworkType();
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                // If getImei returns null, the org.json put below drops the "imei" key instead of
                // storing a value.
                imei = telephonyManager.getImei();
            }

            jsonObject.put("deviceId", deviceId);
            jsonObject.put("simSerialId", simSerialId);
            jsonObject.put("androidId", androidId);
            jsonObject.put("softwareVersion", softwareVersion);
            jsonObject.put("sdkInt", sdkInt);
            jsonObject.put("releaseVersion", releaseVerson);
            jsonObject.put("board", board);
            jsonObject.put("bootloader", bootLoader);
            jsonObject.put("brand", brand);
            jsonObject.put("device", device);
            jsonObject.put("display", display);
            jsonObject.put("fingerprint", fingerprint);
            jsonObject.put("hardware", hardWare);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("model", model);
            jsonObject.put("product", product);
            jsonObject.put("networkType", networkType);
            jsonObject.put("imei", imei);
            // The object is added last, so an exception from any read or put leaves the returned
            // array empty.
            jsonArray.put(jsonObject);

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        return jsonArray;
    }
}
