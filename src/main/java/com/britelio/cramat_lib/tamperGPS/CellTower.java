/*
 * Collects what the phone reports about nearby cellular towers and returns it as JSON.
 * getTowerInfo reads the serving cell from the GSM cell location and the network operator code,
 * then calls getCellularInfo for every cell the radio sees. getCellularInfo sorts each CellInfo by
 * radio type and hands it to the matching cellOf method, and addTower wraps that result under a
 * key naming the type. The only state is the Context passed in, which is used to reach the
 * TelephonyManager.
 */
package com.britelio.cramat_lib.tamperGPS;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellTower {
    /**
     * Supplies the TelephonyManager system service each time getTowerInfo runs.
     */
    private Context context;

    public CellTower(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns an array with at most one object: the serving cell plus an "allTowers" list. It
     * stays empty when there is no GSM cell location (none, or a CDMA one) or no network operator
     * code.
     */
    public JSONArray getTowerInfo() {
        JSONObject jsonObject = null;
        JSONArray jsonArray = new JSONArray();

        try {
            // Location results depend on the phone's permissions and radio state, so every later
            // step allows for missing data instead of assuming it.
            TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation location = telephonyManager.getCellLocation();
            // Any other kind of location, or none at all, becomes null and leaves the result
            // empty.
            GsmCellLocation cellLocation = location instanceof GsmCellLocation ? (GsmCellLocation)location : null;
            if (cellLocation != null) {
                String strNetworkOperator = telephonyManager.getNetworkOperator();
                if (strNetworkOperator != null && !strNetworkOperator.isEmpty()) {
                    // The operator code is split by position: the first three characters become
                    // mcc and the remainder becomes mnc, so "12345" gives mcc 123 and mnc 45.
                    int mcc = Integer.parseInt(strNetworkOperator.substring(0, 3));
                    int mnc = Integer.parseInt(strNetworkOperator.substring(3));
                    String networkOperatorName = telephonyManager.getNetworkOperatorName();
                    String simOperator = telephonyManager.getSimOperator();

                    int cellLocationId = cellLocation.getCid();
                    int locationAreaCode = cellLocation.getLac();

                    jsonObject = new JSONObject();
                    jsonObject.put("mcc", mcc);
                    jsonObject.put("mnc", mnc);
                    jsonObject.put("operatorName", networkOperatorName);
                    jsonObject.put("cellLocationId", cellLocationId);
                    jsonObject.put("locationAreaCode", locationAreaCode);
                    jsonObject.put("simOperator", simOperator);
                    // The neighbour list is built only after the serving cell has passed both
                    // checks, so an empty result never carries tower data.
                    jsonObject.put("allTowers", getCellularInfo(telephonyManager));
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException ex) {

        }

        return jsonArray;
    }

    /**
     * Builds one entry per recognised neighbour cell, each a single-key object such as {"LTE": [
     * {...} ]}. Only devices newer than JELLY_BEAN_MR2 reach getAllCellInfo, and older ones get an
     * empty array. Null entries are skipped, and so are cell types outside GSM, CDMA, LTE and
     * WCDMA.
     */
    private JSONArray getCellularInfo( TelephonyManager telManager ) {
        JSONArray jsonArray = new JSONArray();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            List<CellInfo> cellInfo;
            cellInfo = telManager.getAllCellInfo();
            if (cellInfo != null && !cellInfo.isEmpty()) {
                // The instanceof chain picks the cellOf method whose cast matches the entry's
                // class, so each helper only ever sees its own subtype.
                for (CellInfo info : cellInfo) {
                    if (info != null) {
                        if (info instanceof CellInfoGsm) {
                            jsonArray.put(addTower("GSM", cellOfGSM(info)));
                        } else if (info instanceof CellInfoCdma) {
                            jsonArray.put(addTower("CDMA", cellOfCDMA(info)));
                        } else if (info instanceof CellInfoLte) {
                            jsonArray.put(addTower("LTE", cellOfLTE(info)));
                        } else if (info instanceof CellInfoWcdma) {
                            jsonArray.put(addTower("WCDMA", cellOfWCDMA(info)));
                        }
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Gives every tower entry the same shape: the radio type as the only key, and the helper's
     * array as its value.
     */
    private JSONObject addTower(String towerType, JSONArray jArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(towerType, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns an array holding at most one object. It is empty when the identity or the signal
     * strength is null, or when JSONException stops the puts, because the object is added only
     * after its last field.
     */
    private JSONArray cellOfGSM(CellInfo info) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // This repeats the caller's version guard, so the helper still returns an empty array if
        // it is ever called on its own.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final CellIdentityGsm gsm_cell = ((CellInfoGsm) info).getCellIdentity();
            final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
            if (gsm_cell != null && gsm != null) {
                try {
                    jsonObject.put("mcc", gsm_cell.getMcc());
                    jsonObject.put("mnc", gsm_cell.getMnc());
                    jsonObject.put("cellLocationId", gsm_cell.getCid());
                    jsonObject.put("locationAreaCode", gsm_cell.getLac());
                    // dbm is the raw signal power and level is the coarse bar value, so consumers
                    // can compare towers either way.
                    jsonObject.put("dbm", gsm.getDbm());
                    jsonObject.put("level", gsm.getLevel());
                    jsonObject.put("isRegistered", info.isRegistered());
                    jsonObject.put("timeStamp", info.getTimeStamp());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * CDMA cells have no mcc, mnc or cell id, so the tower is identified by its base station,
     * network and system ids. Otherwise it follows the same empty-or-single-object rule as
     * cellOfGSM.
     */
    private JSONArray cellOfCDMA(CellInfo info) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final CellIdentityCdma cdma_cell = ((CellInfoCdma) info).getCellIdentity();
            final CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
            if (cdma_cell != null && cdma != null) {
                try {
                    jsonObject.put("baseStationId", cdma_cell.getBasestationId());
                    jsonObject.put("networkId", cdma_cell.getNetworkId());
                    jsonObject.put("systemId", cdma_cell.getSystemId());
                    jsonObject.put("dbm", cdma.getDbm());
                    jsonObject.put("level", cdma.getLevel());
                    jsonObject.put("isRegistered", info.isRegistered());
                    jsonObject.put("timeStamp", info.getTimeStamp());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Uses the LTE fields pci and ci where GSM uses a location area code and cell id. The object
     * is added only once its last field is set.
     */
    private JSONArray cellOfLTE(CellInfo info) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final CellIdentityLte lte_cell = ((CellInfoLte) info).getCellIdentity();
            final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
            if (lte_cell != null && lte != null) {
                try {
                    jsonObject.put("mcc", lte_cell.getMcc());
                    jsonObject.put("mnc", lte_cell.getMnc());
                    jsonObject.put("pci", lte_cell.getPci());
                    jsonObject.put("ci", lte_cell.getCi());
                    jsonObject.put("dbm", lte.getDbm());
                    jsonObject.put("level", lte.getLevel());
                    jsonObject.put("isRegistered", info.isRegistered());
                    jsonObject.put("timeStamp", info.getTimeStamp());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Records the same identity keys as the GSM helper, so GSM and WCDMA entries can be read by
     * the same code.
     */
    private JSONArray cellOfWCDMA(CellInfo info) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final CellIdentityWcdma wcdma_cell = ((CellInfoWcdma) info).getCellIdentity();
            final CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
            if (wcdma_cell != null && wcdma != null) {
                try {
                    jsonObject.put("mcc", wcdma_cell.getMcc());
                    jsonObject.put("mnc", wcdma_cell.getMnc());
                    jsonObject.put("locationAreaCode", wcdma_cell.getLac());
                    jsonObject.put("cellLocationId", wcdma_cell.getCid());
                    jsonObject.put("dbm", wcdma.getDbm());
                    jsonObject.put("level", wcdma.getLevel());
                    jsonObject.put("isRegistered", info.isRegistered());
                    jsonObject.put("timeStamp", info.getTimeStamp());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

}
