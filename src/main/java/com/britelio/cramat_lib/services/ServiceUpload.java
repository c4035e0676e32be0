package com.britelio.cramat_lib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.upload.Upload;

/**
 * Starts the upload of the pending rows, which runs on its own background thread, and stops
 * itself.
 */
public class ServiceUpload extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (new Sessions(this).validateSession()) {
            new Upload(this);
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
