/*
 * Renders one record, passed as a JSON string in the "jsonObject" extra, as a list of bold label
 * and value rows, plus an optional image, HTML content, map pin, title and download button.
 * onCreate turns the JSON into an ordered label-to-value map: filtered for projects, unfiltered
 * for transactions and physical progress. populateList then sends each entry to a widget by a
 * substring of its label. Projects also get buttons that fetch transactions over REST, open the
 * progress list or open a progress form, and a bar chart of three amounts. Downloads start from
 * the storage-permission callback, and a receiver registered between onResume and onPause reacts
 * when they complete.
 */
package com.ixrinia.android;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyChart;
import com.ixrinia.android.custom.MyChartData;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsActivity extends MyActivity implements OnMapReadyCallback {

    /**
     * Request code passed with the storage permission request; onPermissionsGranted compares
     * against it to decide whether to start the download.
     */
    private final int PERMISSION_READ_EXTERNAL_STORAGE = 7771;

    /**
     * Only getToolbarTitle assigns this, and onCreate branches on it, so getToolbarTitle must have
     * run before the type checks in onCreate.
     */
    String type;
    String imageUrl;
    /**
     * Both start at 0 and are filled by populateList; a map is requested only once both are
     * nonzero, so a coordinate of exactly 0 never shows a map.
     */
    double latitude, longitude;
    /**
     * Set by setDownloadButton to an http or https link; read by startDownload for the request and
     * by the receiver to guess the MIME type.
     */
    String downloadUrl;
    /**
     * Id returned by enqueue for the latest download; the receiver queries the DownloadManager
     * with it to read status and local URI.
     */
    long downloadId;
    DownloadManager dm;
    BarChart mChart;
    ScrollView listScrollView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_details;
    }

    @Override
    protected String getToolbarTitle() {
        // A missing "type" extra leaves this null, and the later type.equals in onCreate then
        // throws inside its try, so only an empty list is rendered.
        type = getIntent().getStringExtra("type");
        return Utils.capitalize(type) + " Details";
    }

    @Override
    protected boolean hideToolbar() {
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Other request codes are ignored; this one arrives after onDownload asked for the storage
        // permissions.
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE) {
            startDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject jsonObject;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        try {
            // Any exception from here on, such as unparseable JSON, is caught below; whatever rows
            // were already put in map are still rendered by the final populateList.
            jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
            // map is still empty at this point, so this call adds no views; the rows appear from
            // the call after the try block.
            populateList(map);
            if (type.equals("project")) {
                // LinkedHashMap keeps insertion order, so rows appear in the order
                // JSONObject.keys() yields them.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);

                    // Only these project fields are listed
                    if (key.equals("title")
                            || key.equals("details_of_land")
                            || key.equals("model_estimate")
                            || key.equals("project_code")
                            || key.equals("ppstatus")
                            || key.equals("ammount")
                            || key.equals("total_amount_released_for_current_project")
                            || key.equals("total_uc_for_current_project")
                            || key.equals("total_refund_amount_for_current_project")
                            || key.equals("total_uc_pending_for_current_project")
                            || key.equals("schemesTitle")
                            || key.equals("departmentsName")
                            || key.equals("departmentsType")
                            || key.equals("jurisdictions_name")
                            || key.equals("constituencies_name")
                            || key.equals("sanction_details_sanction_ammount")
                            || key.equals("sanction_details_memo_no")
                            || key.equals("sanction_details_memo_date")
                            || key.equals("estimate_details_estimated_ammount")
                            || key.equals("estimate_details_memo_no")
                            || key.equals("estimate_details_memo_date")
                            || key.equals("first_installment_amount")
                            || key.equals("first_installment_memo_date")
                            || key.equals("first_installment_total_uc_amount")
                            || key.equals("first_installment_total_refund_amount")
                            || key.equals("second_installment_amount")
                            || key.equals("second_installment_memo_no")
                            || key.equals("second_installment_memo_date")
                            || key.equals("second_installment_total_uc_amount")
                            || key.equals("second_installment_total_refund_amount")
                            || key.equals("third_installment_amount")
                            || key.equals("third_installment_memo_no")
                            || key.equals("third_installment_memo_date")
                            || key.equals("third_installment_total_uc_amount")
                            || key.equals("third_installment_total_refund_amount")) {
                        // The raw key is renamed before beautifying so the row is labelled as
                        // status rather than ppstatus.
                        if (key.equalsIgnoreCase("ppstatus")) {
                            key = "status";
                        }
                        // If two keys beautify to the same label, the later value replaces the
                        // earlier one but keeps the first one's position.
                        map.put(Utils.beautifyString(key), value);
                    }
                }
                // optString returns an empty string rather than null when the key is absent, so
                // the buttons below always receive a non-null code.
                final String projectCode = jsonObject.optString("project_code");

                Button transactionButton = findViewById(R.id.details_transaction_button);
                transactionButton.setText("Show Transactions");
                transactionButton.setVisibility(View.VISIBLE);
                transactionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked on each click, before any request, so an offline user gets a
                        // message instead of a failed call.
                        if (isNetworkSpeedNone()) {
                            showMessage("Please make sure you are connected to the internet and try again.");
                        } else {
                            getTransactions(projectCode);
                        }
                    }
                });

                // optJSONArray returns null when the key is missing or not an array; the else
                // branch then shows a disabled button with a count of 0.
                JSONArray physicalProgressArray = jsonObject.optJSONArray("project_progress");
                if (physicalProgressArray != null) {
                    showPhysicalProgress(physicalProgressArray.toString(), physicalProgressArray.length());
                } else {
                    showPhysicalProgress("", 0);
                }

                // optString gives empty strings for missing id or title, which are passed on to
                // the form as they are.
                addPhysicalProgress(projectCode, jsonObject.optString("id"), jsonObject.optString("title"));
                showGraph(jsonObject);
            } else if (type.equals("transaction")) {
                // Transaction and physical progress records copy every key; populateList later
                // decides which labels are shown, skipped or routed to widgets.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);
                    map.put(Utils.beautifyString(key), value);
                }
            } else if (type.equals("physicalProgress")) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);
                    map.put(Utils.beautifyString(key), value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, rendering whatever entries were added before the failure.
        populateList(map);
    }

    /**
     * Maps the URL's file extension to a MIME type through the platform table, e.g. a URL ending
     * in report.pdf gives extension pdf and type application/pdf; unknown extensions yield null.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so completion broadcasts that arrive while the
        // activity is paused are not delivered to receiver.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Shows the physical progress button and makes it open FormActivity in physicalProgress mode,
     * carrying the project's code, id and title captured now as finals.
     */
    private void addPhysicalProgress(final String projectCode, final String projectId, final String projectTitle) {
        Button progressButton = findViewById(R.id.details_physical_progress_button);
        progressButton.setVisibility(View.VISIBLE);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, FormActivity.class);
                // CLEAR_TOP: if a FormActivity is already in the task, the activities above it are
                // removed instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "physicalProgress");
                intent.putExtra("projectCode", projectCode);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectTitle", projectTitle);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a GET to transactionQuery with the stored user token, search=scheme and the project
     * code, passing the activity's progress dialog to the handler.
     */
    private void getTransactions(final String projectCode) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("userToken", Utils.loadToken(myContext));
        requestParams.add("search", "scheme");
        requestParams.add("project_code", projectCode);
        Utils.logger("transactionQuery project_code: " + projectCode);
        RESTClient.get(myContext, "transactionQuery", requestParams, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), "transactionQuery", requestParams.toString()) {
            @Override
            protected void action(JSONObject response) {
                JSONArray transactionArray = response.optJSONArray("transactions");
                if (transactionArray != null && transactionArray.length() > 0) {
                    Intent transactionIntent = new Intent(myContext, MasterActivity.class);
                    transactionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    transactionIntent.putExtra("type", "transaction");
                    transactionIntent.putExtra("jsonArray", transactionArray.toString());
                    startActivity(transactionIntent);
                } else {
                    showMessage("No transaction report found");
                }
            }
        });
    }

    /**
     * Labels the button with the entry count, e.g. 3 entries give Show Physical Progress (3); with
     * 0 it is disabled, so the listener set below never fires.
     */
    private void showPhysicalProgress(final String physicalProgress, int length) {
        Button progressButton = findViewById(R.id.details_progress_button);
        progressButton.setText("Show Physical Progress (" + length + ")");
        progressButton.setVisibility(View.VISIBLE);
        if (length < 1) {
            progressButton.setEnabled(false);
        }
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, MasterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "physicalProgress");
                // The whole array travels as its JSON text; for a missing array this is an empty
                // string, but the button is disabled in that case.
                intent.putExtra("jsonArray", physicalProgress);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends each entry by lowercased label to the first matching branch, in this order: image, id,
     * latitude, longitude, content, title, link; everything else becomes a text row.
     */
    private void populateList(LinkedHashMap<String, String> map) {
        LinearLayout linearLayout = findViewById(R.id.details_linear_layout);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Skips null, empty and the literal text null, which is what optString produces for a
            // JSON null value.
            if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {

                if (key.toLowerCase().contains("image")) {
                    String v = value.trim();
                    // Only values ending in jpg, png or jpeg (case-sensitive) load an image; other
                    // image values produce no view at all.
                    if (v.endsWith("jpg") || v.endsWith("png") || v.endsWith("jpeg")) {
                        setImage(value);
                    }
                } else if (key.toLowerCase().contains("id")) {
                    // Any label containing id anywhere is not shown; this test comes before
                    // latitude, longitude, content, title and link, so it takes precedence over
                    // them.
                    continue;
                } else if (key.toLowerCase().contains("latitude")) {
                    try {
                        // A value that is not a number resets the coordinate to 0, which blocks
                        // the map until a valid pair is present.
                        latitude = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        latitude = 0;
                        e.printStackTrace();
                    }
                    // Whichever coordinate arrives second triggers setMap, since both are needed
                    // before the map fragment is asked for a map.
                    if (latitude != 0 && longitude != 0) {
                        setMap();
                    }
                } else if (key.toLowerCase().contains("longitude")) {
                    try {
                        longitude = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        longitude = 0;
                        e.printStackTrace();
                    }
                    if (latitude != 0 && longitude != 0) {
                        setMap();
                    }
                } else if (key.toLowerCase().contains("content")) {
                    setContent(value);
                } else if (key.toLowerCase().contains("title")) {
                    setTitle(value);
                } else if (key.toLowerCase().contains("link")) {
                    setDownloadButton(value);
                } else {
                    // Labels containing ammount are lowercased, respelled and capitalized, and the
                    // value gets the rupee sign U+20B9 in front, e.g. 5000 becomes ₹5000.
                    if (key.toLowerCase().contains("ammount")) {
                        key = Utils.capitalize(key.toLowerCase().replaceAll("ammount", "amount"));
                        value = "\u20b9" + value;
                    }
                    // Each row is a bold padded label, a multi-line value capped at 11 ems wide,
                    // and a 1-pixel dark gray separator spanning the width.
                    int padding = getResources().getDimensionPixelSize(R.dimen._6sdp);
                    TextView keyText = new TextView(this);
                    keyText.setText(key);
                    keyText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    keyText.setPadding(padding, padding, padding, padding);
                    linearLayout.addView(keyText);

                    TextView valueText = new TextView(this);
                    valueText.setText(value);
                    valueText.setSingleLine(false);
                    valueText.setMaxEms(11);
                    valueText.setPadding(padding, padding, padding, padding);
                    linearLayout.addView(valueText);

                    View separatorLine = new View(this);
                    LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    separatorLine.setLayoutParams(separatorParams);
                    separatorLine.setBackgroundColor(Color.DKGRAY);
                    linearLayout.addView(separatorLine);
                }
            }
        }
    }

    /**
     * Relative paths are resolved through RESTClient.getUploadUrl, while http and https URLs are
     * used unchanged; the resolved URL is kept in the imageUrl field.
     */
    private void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            this.imageUrl = RESTClient.getUploadUrl(myContext, imageUrl);
        }
        findViewById(R.id.details_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myContext, ImageViewerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Reads the field when clicked, so a later setImage call changes which image the
                // viewer opens.
                intent.putExtra("imageUrl", DetailsActivity.this.imageUrl);
                startActivity(intent);
            }
        });
        // The progress shown here is hidden by either Picasso callback; on error the image view is
        // also removed from the layout.
        showProgress();
        findViewById(R.id.details_imageview).setVisibility(View.VISIBLE);
        Picasso.with(myContext).load(this.imageUrl).fit().centerInside().into((ImageView) findViewById(R.id.details_imageview), new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onError() {
                hideProgress();
                findViewById(R.id.details_imageview).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the HTML content the same way as the About screen, scrolled to the top with normal
     * layout.
     */
    private void setContent(String content) {
        WebView webView = findViewById(R.id.details_content);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.scrollTo(0, 0);
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    /**
     * Only http and https links show the download button; any other value is ignored and
     * downloadUrl keeps its previous value.
     */
    private void setDownloadButton(String downloadUrl) {
        if (downloadUrl != null) {
            if (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://")) {
                this.downloadUrl = downloadUrl;
                findViewById(R.id.details_download_button).setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTitle(String title) {
        TextView name = findViewById(R.id.details_name);
        name.setVisibility(View.VISIBLE);
        name.setText(title);
    }

    /**
     * Requests the map asynchronously; onMapReady reads latitude and longitude when it runs, not
     * when this is called.
     */
    private void setMap() {
        Utils.logger("setMap: " + latitude + ", " + longitude);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.details_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * ACTION_DIAL only opens the dialer prefilled with the number; it does not place a call, and a
     * failure shows a toast.
     */
    private void callNumber(String phoneNumber) {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toaster(myContext, "Not a valid number");
        }
    }

    /**
     * Opens a chooser for a mailto intent with a fixed subject; a failure shows the exception
     * message as a toast.
     */
    private void sendEmail(String emailAddress) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contact From App");
            startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toaster(myContext, e.getLocalizedMessage());
        }
    }

    /**
     * Asks for both storage permissions; when this request code comes back through
     * onPermissionsGranted, startDownload runs.
     */
    public void onDownload(View view) {
        requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.permissions_storage, PERMISSION_READ_EXTERNAL_STORAGE);
    }

    /**
     * Shows progress until the receiver hides it, then queues the download into the public
     * Downloads folder under a filename guessed from the URL.
     */
    private void startDownload() {
        showProgress();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        String filename = URLUtil.guessFileName(downloadUrl, null, null);
        Utils.logger("filename: " + filename);
        String destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + filename;
        File file = new File(destinationPath);
        // A file with the same name in Downloads is deleted first, so the new download is written
        // under exactly that name.
        if (file.exists()) {
            Utils.logger("file deleted");
            file.delete();
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        request.allowScanningByMediaScanner();
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id lets the receiver look up this download's status and local URI.
        downloadId = dm.enqueue(request);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logger("onReceive Download");
            // Progress is hidden on every broadcast received, before the action or status is
            // checked.
            hideProgress();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Below API 24 (N) the finished file is opened directly from its local URI; from N
                // onward a dialog offers the system downloads list instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = dm.query(query);
                    // An empty cursor, e.g. when the download entry is gone, skips opening; the
                    // cursor is closed on both paths.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Intent fileOpenIntent = new Intent(Intent.ACTION_VIEW);
                            String mime = getMimeType(downloadUrl);
                            fileOpenIntent.setDataAndType(Uri.parse(uriString), mime);
                            // NEW_TASK is set because the activity is started from the receiver's
                            // context argument.
                            fileOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(fileOpenIntent);
                            } catch (ActivityNotFoundException e) {
                                // Shown when no installed app handles the guessed MIME type.
                                toaster("No handler for this type of file.");
                            }
                        }
                    }
                    c.close();
                } else {
                    showMessage("Download complete", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                        }
                    });
                }
            }
        }
    };

    /**
     * Places a marker at the stored coordinates, moves the camera there and then zooms it to level
     * 10, and reveals the utility layout; any failure is only logged.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            LatLng position = new LatLng(latitude, longitude);
            googleMap.addMarker(new MarkerOptions().position(position));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            findViewById(R.id.details_utility_layout).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three bars from the project's released, UC and refund totals, passed as strings; an
     * exception just leaves the chart unpopulated.
     */
    private void showGraph(JSONObject jsonObject) {
        try {
            ArrayList<MyChartData> dataObjects = new ArrayList<MyChartData>();
            dataObjects.add(new MyChartData("Total Released", jsonObject.optString("total_amount_released_for_current_project")));
            dataObjects.add(new MyChartData("Total UC", jsonObject.optString("total_uc_for_current_project")));
            dataObjects.add(new MyChartData("Total Refund", jsonObject.optString("total_refund_amount_for_current_project")));

            MyChart myChart = new MyChart(this, R.id.details_progress_chart, dataObjects);
            myChart.setHeadings("", "");
            myChart.populateChartData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
