/*
 * Stand-in for the SlideUp library's panel type, which no registry here serves; the app only
 * declares a field of it.
 */
package com.mancj.slideup;

public class SlideUp {
}
