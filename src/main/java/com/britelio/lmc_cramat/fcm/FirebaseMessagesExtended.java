/*
 * Overrides the FirebaseMessages refresh hook so that, whenever the base class invokes it,
 * ActivityDashboard is restarted, but only while its static open flag is set.
 */
package com.britelio.lmc_cramat.fcm;

import android.content.Intent;

import com.britelio.cramat_lib.fcm.FirebaseMessages;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

public class FirebaseMessagesExtended extends FirebaseMessages {

    @Override
    protected void refreshActivity() {
        //Reloading ActivityDashboard if it is open
        if(ActivityDashboard.isActivityOpen){
            Intent intent = new Intent(getApplicationContext(), ActivityDashboard.class);
            // Android requires this flag when an activity is started from a non-activity context
            // like this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
