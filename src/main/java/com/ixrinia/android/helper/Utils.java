/*
 * Collects app-wide helpers: chunked logging, toasts, keyboard hiding, the device id, and typed
 * access to one private SharedPreferences file. Token, user, mobile, name, upload folder and
 * distance each go through the private save/load pairs. Pending requests are kept as a JSON list
 * under RequestParams, which is read, changed and rewritten whole on every save or remove. Writes
 * use apply, so they finish asynchronously. The remaining helpers format text and yyyy-MM-dd dates
 * for display.
 */
package com.ixrinia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.android.model.LocalRequestParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String PREF_TOKEN = "token";
    private static final String PREF_USER = "user";
    private static final String PREF_MOBILE = "MobileNumber";
    private static final String PREF_NAME = "Name";
    private static final String PREF_UPLOADFOLDER = "uploadFolder";
    private static final String PREF_DISTANCE = "distance";

    //For normal log
    public static void logger(String log) {
        // All logs share the MyApp tag at verbose level.
        Log.v("MyApp", log);
    }

    //For multiple line lengthy text
    public static void bigLogger(String s) {
        // Logcat cuts long entries, so the text is split recursively into 4000-character pieces.
        // For example, 9000 characters log as 4000, 4000 and 1000.
        if (s.length() > 4000) {
            Log.v("MyApp", s.substring(0, 4000));
            bigLogger(s.substring(4000));
        } else {
            Log.v("MyApp", s);
        }
    }

    public static void toaster(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view holds focus there is nothing to hide. Closing the input method needs the
        // focused view's window token.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getIMEIKey(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every preference helper goes through this one file, which is named after the package and
        // private to the app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void clearPrefs(Context context) {
        // Removes every key, including the token and the queued requests.
        getSharedPreferences(context).edit().clear().apply();
    }

    /*
     *
     * Preference utility for Int values
     *
     * */
    public static void saveDistance(Context context, int distance) {
        saveInt(context, PREF_DISTANCE, distance);
    }

    public static int loadDistance(Context context) {
        // Defaults to 1 when no distance has been saved.
        return loadInt(context, PREF_DISTANCE, 1);
    }

    /*
     *
     * Functionality for INTERNET OPERATIONS
     *
     * */
    public static void saveRequestParams(Context context, LocalRequestParam localRequestParam) {
        // Appends to the stored list rather than replacing it, then serialises the whole list
        // again and writes it back.
        ArrayList<LocalRequestParam> localRequestParams = loadRequestParams(context);
        localRequestParams.add(localRequestParam);

        Gson gson = new Gson();
        String json = gson.toJson(localRequestParams);
        logger(json);
        getSharedPreferences(context).edit().putString("RequestParams", json).apply();
    }

    public static ArrayList<LocalRequestParam> loadRequestParams(Context context) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = getSharedPreferences(context).getString("RequestParams", null);
        // When nothing is stored yet, this returns a new empty list that callers can add to.
        if (json == null) return new ArrayList<>();
        return gson.fromJson(json, new TypeToken<ArrayList<LocalRequestParam>>() {
        }.getType());
    }

    public static void removeRequestParams(Context context, LocalRequestParam localRequestParam) {
        // Retrieve all local Data
        ArrayList<LocalRequestParam> localRequestParams = loadRequestParams(context);

        // Remove the selected one
        for (int i = 0; i < localRequestParams.size(); i++) {
            // Entries are matched by createdOn text alone, so every entry stamped with the same
            // time string is removed. The i-- keeps the index on the element that slid into the
            // removed slot.
            if (localRequestParams.get(i).getCreatedOn().equals(localRequestParam.getCreatedOn()))
                localRequestParams.remove(i--);
        }
        logger("localRequestParams: " + localRequestParams.size());

        // Save the Shared Pref again
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(localRequestParams);
        getSharedPreferences(context).edit().putString("RequestParams", json).apply();
    }

    public static void saveToken(Context context, String token) {
        saveString(context, PREF_TOKEN, token);
    }

    public static String loadToken(Context context) {
        // Null until a token is saved; CrashREST sends whatever this returns as usertoken.
        return loadString(context, PREF_TOKEN);
    }

    public static void saveUploadFolder(Context context, String uploadFolder) {
        saveString(context, PREF_UPLOADFOLDER, uploadFolder);
    }

    public static String loadUploadFolder(Context context) {
        // RESTClient.getUploadUrl puts this folder between the base URL and the file path.
        return loadString(context, PREF_UPLOADFOLDER);
    }

    public static void saveUser(Context context, JSONObject user) {
        saveJSONObject(context, PREF_USER, user);
    }

    public static JSONObject loadUser(Context context) {
        return loadJSONObject(context, PREF_USER);
    }

    public static void saveMobile(Context context, String mobile) {
        saveString(context, PREF_MOBILE, mobile);
    }

    public static String loadMobile(Context context) {
        return loadString(context, PREF_MOBILE);
    }

    public static void saveName(Context context, String name) {
        saveString(context, PREF_NAME, name);
    }

    public static String loadName(Context context) {
        return loadString(context, PREF_NAME);
    }

    private static void saveString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static String loadString(Context context, String key) {
        // A missing key reads as null.
        return loadString(context, key, null);
    }

    private static String loadString(Context context, String key, String def) {
        return getSharedPreferences(context).getString(key, def);
    }

    private static void saveInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static int loadInt(Context context, String key) {
        return loadInt(context, key, 0);
    }

    private static int loadInt(Context context, String key, int def) {
        return getSharedPreferences(context).getInt(key, def);
    }

    private static void saveJSONObject(Context context, String key, JSONObject value) {
        // The object is stored as its JSON text, so value must not be null.
        getSharedPreferences(context).edit().putString(key, value.toString()).apply();
    }

    private static JSONObject loadJSONObject(Context context, String key) {
        String pref = getSharedPreferences(context).getString(key, null);
        if (pref != null) try {
            return new JSONObject(pref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the key is missing or the stored text is not valid JSON.
        return null;
    }

    public static String beautifyString(String string) {
        if (string == null || string.isEmpty()) return "";
        // For example, due_date becomes Due date. Only the first character is upper-cased, and the
        // rest keep their case.
        string = string.replace('_', ' ');
        string = capitalize(string);
        return string;
    }

    public static String capitalize(String string) {
        // Null or empty input gives an empty string rather than an exception.
        if (string == null || string.isEmpty()) return "";
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    public static String getFormattedDateString(String date) {
        Date d = getDateFromStr(date);
        // Input is yyyy-MM-dd. Output is a two-digit day, a short month name and the year, in the
        // device locale, or "" when there is no such date.
        if (d == null) return "";
        // Month names follow the device locale, so the same date reads differently across
        // languages.
        return new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(d);
    }

    public static Date getDateFromStr(String date) {
        Date d = null;
        try {
            if (date != null) d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when there is no text or it does not parse as yyyy-MM-dd.
        return d;
    }
}
