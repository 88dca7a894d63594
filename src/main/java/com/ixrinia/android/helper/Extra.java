/*
 * Holds the section labels as shared string constants, so screens can pass and compare the same
 * names.
 */
package com.ixrinia.android.helper;

public class Extra {
    public static String PROJECT = "Project";
    public static String NOTICE = "Notice";
    public static String SCHEMES = "Schemes";
    public static String REPORT = "Report";
    public static String UTILITY = "Utility";
    public static String SEARCH = "Search";
    public static String FEEDBACK = "Feedback";
}
