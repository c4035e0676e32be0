/*
 * Registers the device's Firebase registration token for the logged-in user as soon as it is
 * constructed. A new thread reads the login and session ids from Sessions, fetches the token and
 * passes all three to UserFunctions.registerFCM.
 */
package com.britelio.cramat_lib.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;

public class FirebaseTokenToServer {
    Context context;

    public FirebaseTokenToServer(Context ctx) {
        this.context = ctx;
        sendTokenToServer();
    }

    private void sendTokenToServer() {

        // Runs on its own thread so the constructor returns at once without waiting for
        // registration to finish.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Sessions sessions = new Sessions(context);
                String loginId = sessions.loginId;
                String sessionId = sessions.sessionId;

                String token = FirebaseInstanceId.getInstance().getToken();
                UserFunctions userFunctions = new UserFunctions(context);
                userFunctions.registerFCM(token, loginId, sessionId);
            }
        };
        thread.start();


    }
}
