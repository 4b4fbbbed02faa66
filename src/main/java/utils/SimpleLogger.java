/*
 * Sends debug messages to Android's log at error level under one fixed tag.
 */
package utils;

import android.util.Log;

public class SimpleLogger {

    public static void showMessage(String msg){
        Log.e("DebugSimpleLog",msg);
    }

}
