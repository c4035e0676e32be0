/*
 * Checks for mock-location tampering in two ways: it reads the developer setting that allows mock
 * locations, and it lists other installed apps that request the mock location permission. The
 * constructor runs both checks once and ignores their results. Its real effect is to fill
 * jsonArray, which mockAppsList then returns. Running areThereMockPermissionApps again rebuilds
 * that list from scratch.
 */
package com.britelio.cramat_lib.tamperGPS;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockLocations {
    private Context context;
    /**
     * Filled by areThereMockPermissionApps, so it is non-null once the constructor has finished.
     */
    private JSONArray jsonArray;

    public MockLocations(Context ctx) {
        this.context = ctx;
        isMockSettingsON();
        areThereMockPermissionApps();
    }

    // Reads the "Allow mock locations" developer setting
    public String isMockSettingsON() {
        String retVal ;
        // returns "0" or "1"
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
            // Only the exact value "0" counts as off; any other string is reported as "Y".
            retVal =  "N";
        } else {
            retVal =  "Y";
        }
        return retVal;
    }

    // Query all installed apps (except this one) for the mock location permission
    public String areThereMockPermissionApps() {
        PackageManager pm = context.getPackageManager();
        int count = 0;
        // The list is replaced rather than appended to, so repeated calls do not pile up stale
        // entries.
        jsonArray = new JSONArray();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if(requestedPermissions != null) {
                    // An app is added once for each matching entry in its requested permissions,
                    // so a duplicated request produces a duplicate object.
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("appName",packageInfo.packageName);
                            jsonArray.put(jsonObject);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {}
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // count follows the number of added entries, so "Y" means mockAppsList is non-empty.
        return (count > 0) ? "Y" : "N";
    }

    public JSONArray mockAppsList() {
        return jsonArray;
    }
}
