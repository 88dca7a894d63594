/*
 * Stand-in for Play services' Api token (the Play services app is not on any machine here).
 */
package com.google.android.gms.common.api;

public class Api {
}
