/*
 * Timer task for CategoryActivity that cancels the activity's tokenTimer if there is one, then
 * posts UI code 8224 unless tokenAccepted has been set.
 */
package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class CategoryTimeoutTask extends TimerTask
    {

        final CategoryActivity activity;
        public CategoryTimeoutTask(CategoryActivity act) {
            activity= act;
        }

        @Override
        public void run() {
            if (activity.tokenTimer != null) {
                activity.tokenTimer.cancel();
            }

            if (!activity.tokenAccepted) {
                activity.sendUiCodeDelayed(8224, 0L);
            }
        }
    }
