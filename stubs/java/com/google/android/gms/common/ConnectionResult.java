/*
 * Stand-in for Play services' ConnectionResult (the Play services app is not on any machine here):
 * the stand-in client never fails, so it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
