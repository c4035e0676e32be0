package com.britelio.cramat_lib.fcm;

import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.library.ImageSize;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.settings.AddCatsFCM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Push data keys: title, message, url, notifyInApp; master (JSON: id, name, status, extras, formId); sql; recallImage (image name); recallDb (any value)
public class FirebaseMessages extends FirebaseMessagingService {

    private Sessions sessions;
    private UserFunctions userFunctions;

    /**
     * Runs on the push client's worker thread, so the backend calls below are made here directly.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        sessions = new Sessions(this);
        userFunctions = new UserFunctions(this);

        // Notifications exist only from Android O (FirebaseNotify2)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new FirebaseNotify2(this).createNotification(data.get("title"), data.get("message"),
                    data.get("url"), data.get("notifyInApp"));
        }

        userFunctions.uploadReceivedFCM(new JSONObject(data).toString(), sessions.loginId, sessions.sessionId);

        if (data.containsKey("master")) {
            storeMaster(data.get("master"));
        }
        if (data.containsKey("sql")) {
            uploadSql(data.get("sql"));
        }
        if (data.containsKey("recallImage")) {
            ImageSize imageSize = new ImageSize(this);
            userFunctions.uploadRecalledImage(data.get("recallImage"), imageSize.imageWidth(),
                    imageSize.imageHeight(), imageSize.SampleSize(), sessions.loginId, sessions.sessionId);
        }
        if (data.containsKey("recallDb")) {
            uploadDb();
        }

        // Activities are started from the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshActivity();
            }
        });
    }

    /**
     * Overridden by the app to reload its open screens.
     */
    protected void refreshActivity() {
    }

    private void storeMaster(String master) {
        try {
            JSONObject jo = new JSONObject(master);
            new AddCatsFCM(this).storeData(jo.getInt("id"), jo.getString("name"), jo.getString("status"),
                    jo.getString("extras"), jo.getString("formId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the statement's rows as CSV, the column names first, and sends the file.
     */
    private void uploadSql(String sql) {
        String fileName = "sql_" + System.currentTimeMillis() + ".csv";
        DBGeolog dbGeolog = new DBGeolog(this);
        dbGeolog.open();
        Cursor c = dbGeolog.fcmSql(sql);
        try {
            FileWriter writer = new FileWriter(new File(imagesFolder(), fileName));
            writer.write(csvRow(c.getColumnNames()));
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                writer.write(csvRow(row));
            }
            writer.close();
            userFunctions.uploadSqlCSV(fileName, sessions.loginId, sessions.sessionId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        c.close();
        dbGeolog.close();
    }

    private String csvRow(String[] values) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                row.append(",");
            }
            if (values[i] != null) {
                row.append("\"").append(values[i].replace("\"", "\"\"")).append("\"");
            }
        }
        return row.append("\n").toString();
    }

    /**
     * Copies the app's database into the images folder and sends it.
     */
    private void uploadDb() {
        String fileName = "mapper_" + System.currentTimeMillis() + ".db";
        try {
            InputStream in = new FileInputStream(getDatabasePath("mapper"));
            OutputStream out = new FileOutputStream(new File(imagesFolder(), fileName));
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            userFunctions.uploadRecalledDb(fileName, sessions.loginId, sessions.sessionId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File imagesFolder() {
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.imagesFolder));
        imagesFolder.mkdirs();
        return imagesFolder;
    }
}
