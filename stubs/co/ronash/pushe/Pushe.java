/*
 * Stand-in for the Pushe push-notification client, which no package registry serves. It only
 * lets acv_Initialize start: initialize() connects to nothing and no push message ever arrives.
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {
    public static void initialize(Context context, boolean showDialog) {
    }
}
