/*
 * Listens for four broadcast actions and forwards battery state to CoreLibrary. Each action is
 * first turned into an index by a switch on its hash code, and a second switch then acts on that
 * index. Indices 0 and 1 set and clear the isLow flag, and they report it through setBatteryLevel
 * only when the flag changes. Indices 2 and 3 report true or false through setBatteryChargeState
 * on every broadcast. Any exception from CoreLibrary is logged through CLog.e and is not rethrown.
 */
package me.actv8.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import me.actv8.core.impl.CoreLibrary;

public class BatteryLevelReceiver extends BroadcastReceiver {
    /**
     * Held per receiver instance; it is what lets repeated index 0 or index 1 actions be ignored.
     */
    private boolean isLow = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.i(WatermarkTrigger.setParam(""), intent.getAction() + "");
        String action = intent.getAction();
        // Map the action to an index first: the action names are not compile-time constants
        int actionIndex = -1;
        // The action must not be null, because hashCode is called on it directly.
        switch (action.hashCode()) {
            case -1886648615:
                // The equals check rejects a different action that happens to share this hash; its
                // index stays -1 and the second switch does nothing.
                if (action.equals(WatermarkTrigger.setParam(""))) {
                    actionIndex = 3;
                }
                break;
            case -1738947874:
                if (action.equals(WatermarkTrigger.setParam(""))) {
                    actionIndex = 0;
                }
                break;
            case 1019184907:
                if (action.equals(WatermarkTrigger.setParam(""))) {
                    actionIndex = 2;
                }
                break;
            case 1927275690:
                if (action.equals(WatermarkTrigger.setParam(""))) {
                    actionIndex = 1;
                }
                break;
            default:
                break;
        }
        switch(actionIndex){
            case 0:
                // Two index 0 actions in a row give one setBatteryLevel(true) call, because the
                // second one returns here.
                if(isLow) return;
                isLow = true;
                try {
                    CoreLibrary.getInstance().setBatteryLevel(isLow);
                } catch (Exception e) {
                    CLog.e(WatermarkTrigger.setParam(""), Log.getStackTraceString(e));
                }
                break;
            case 1:
                if(!isLow) return;
                isLow = false;
                try {
                    CoreLibrary.getInstance().setBatteryLevel(isLow);
                } catch (Exception e) {
                    CLog.e(WatermarkTrigger.setParam(""), Log.getStackTraceString(e));
                }
                break;
            case 2:
                try {
                    CoreLibrary.getInstance().setBatteryChargeState(true);
                } catch (Exception e) {
                    CLog.e(WatermarkTrigger.setParam(""), Log.getStackTraceString(e));
                }
                break;
            case 3:
                try {
                    CoreLibrary.getInstance().setBatteryChargeState(false);
                } catch (Exception e) {
                    CLog.e(WatermarkTrigger.setParam(""), Log.getStackTraceString(e));
                }
                break;
            default:
                break;
        }
    }
}
