/*
 * Reports the currently connected Wi-Fi network as a JSON array holding at most one object. It
 * first asks ConnectivityManager whether Wi-Fi is connected, and only then reads the connection
 * details from WifiManager.
 */
package com.britelio.cramat_lib.tamperGPS;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wifi {
    private Context context;

    public Wifi(Context ctx) {
        this.context = ctx;
    }

    public JSONArray getWifiInfo(){
        JSONObject jsonObject ;
        JSONArray jsonArray = new JSONArray();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // When Wi-Fi is not connected, the method returns an empty array without reading any
        // connection details.
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if(wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                jsonObject=new JSONObject();
                String ssid;
                try{
                    // strip the surrounding quotes from the SSID
                    ssid = wifiInfo.getSSID().replaceAll("^\"|\"$", "");
                    jsonObject.put("ssid", ssid);
                    jsonObject.put("bssid", wifiInfo.getBSSID());
                    jsonObject.put("hidden_ssid", wifiInfo.getHiddenSSID());
                    // The address is stored as the int returned by getIpAddress, not as dotted
                    // text.
                    jsonObject.put("ip", wifiInfo.getIpAddress());
                    jsonObject.put("linkSpeed", wifiInfo.getLinkSpeed());
                    jsonObject.put("macAddress", wifiInfo.getMacAddress());
                    jsonObject.put("networkId", wifiInfo.getNetworkId());
                    // The object is added only after all fields are set, so a JSONException leaves
                    // the array empty.
                    jsonArray.put(jsonObject);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }
}
