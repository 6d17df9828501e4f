/*
 * Only stores the given activity and its application context; nothing is scanned or reported.
 */
package com.prisatia.repeatrewardsmemmoblib;

import android.app.Activity;
import android.content.Context;

public class RRBLEScan2 {
    private Activity myAct;
    private Context thisContext;

    public void findBLEDevice(Activity theAct) {
        thisContext = theAct.getApplicationContext();
        myAct = theAct;
    }
}
