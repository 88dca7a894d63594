/*
 * Drives report search in three steps. getSearchParam loads the scheme, jurisdiction, financial
 * year, constituency and status lists and selects each list's placeholder. The search button then
 * passes the lists and selections to SearchActivity, and onActivityResult stores what comes back
 * and calls getProjects. getProjects sends one id per filter to dashboardQuery and opens
 * MasterActivity with the matching projects, or shows a message when none match. The district and
 * department lists and their selections come only from SearchActivity's result, so they are null
 * until a search has returned. The host activity must be a MyActivity, whose progress dialog both
 * requests share.
 */
package com.ixrinia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinia.android.MasterActivity;
import com.ixrinia.android.R;
import com.ixrinia.android.SearchActivity;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.SearchParam;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Reports tab: loads the filter lists, lets SearchActivity pick the filters, then lists the
 * projects that match them. The selections, and the district and department lists that come
 * back, are handed to SearchActivity again on the next search.
 */
public class ReportFragment extends Fragment {
    /**
     * Matched against the request code in onActivityResult.
     */
    private static final int REQUEST_SEARCH = 200;
    /**
     * Of these lists, only districtList and departmentList are filled from SearchActivity's result
     * rather than from searchParam.
     */
    ArrayList<SearchParam> schemeList, jurisdictionList, financialYearList, statusList, constituencyList, districtList, departmentList;
    SearchParam selectedSchemeFilter, selectedJurisdictionFilter, selectedFinancialYearFilter, selectedStatusFilter, selectedDistrictFilter, selectedConstituencyFilter, selectedDepartmentFilter;
    /**
     * Sent as project_code; it stays empty until a search result supplies one.
     */
    String selectedProjectCode = "";

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        view.findViewById(R.id.report_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // schemeList is still null while the first load is pending or after it failed, so
                // a tap retries the load instead of opening the search.
                if (schemeList == null) getSearchParam();
                else openSearch();
            }
        });
        // Loading begins as soon as the view is created, before any tap.
        getSearchParam();
        return view;
    }

    private void getSearchParam() {
        MyActivity activity = (MyActivity) getActivity();
        // The saved login token is the only parameter.
        RequestParams requestParams = new RequestParams("userToken", Utils.loadToken(activity));
        // The endpoint and the parameter text travel with the handler, so a failure report can
        // name them.
        RESTClient.get(activity, "searchParam", requestParams, new MyJsonHttpResponseHandler(activity, activity.getProgressDialog(), "searchParam", requestParams.toString()) {
            @Override
            protected void action(JSONObject response) {
                schemeList = toList(response.optJSONArray("schemes"), "Select Scheme");
                jurisdictionList = toList(response.optJSONArray("jurisdictions"), "Select Jurisdiction");
                financialYearList = toList(response.optJSONArray("financial_years"), "Select Financial Year");
                constituencyList = toList(response.optJSONArray("constituencies"), "Select Constituency");
                // Status has no array in the answer; its rows come from the keys of the
                // project_status object, with each key serving as both id and name.
                statusList = toList(null, "Select Status");
                JSONObject jsonStatus = response.optJSONObject("project_status");
                if (jsonStatus != null) {
                    Iterator<String> iterator = jsonStatus.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        statusList.add(new SearchParam(key, key));
                    }
                }
                // Each load resets these five selections to their placeholder rows, which exist
                // even when the answer is empty.
                selectedSchemeFilter = schemeList.get(0);
                selectedJurisdictionFilter = jurisdictionList.get(0);
                selectedFinancialYearFilter = financialYearList.get(0);
                selectedConstituencyFilter = constituencyList.get(0);
                selectedStatusFilter = statusList.get(0);
            }
        });
    }

    /**
     * A list that starts with a placeholder row whose empty id means "any".
     */
    private ArrayList<SearchParam> toList(JSONArray array, String placeholder) {
        ArrayList<SearchParam> list = new ArrayList<>();
        list.add(new SearchParam("", placeholder));
        // A missing array leaves only the placeholder, so the get(0) calls above always find a
        // row.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // optString gives "" for a missing key, so an item without an id reads like the
            // placeholder.
            list.add(new SearchParam(object.optString("id"), object.optString("name")));
        }
        return list;
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // Lists and selections go as Parcelable extras; the district and department entries are
        // null on the first search.
        intent.putExtra("schemeList", schemeList);
        intent.putExtra("jurisdictionList", jurisdictionList);
        intent.putExtra("financialYearList", financialYearList);
        intent.putExtra("statusList", statusList);
        intent.putExtra("constituencyList", constituencyList);
        intent.putExtra("districtList", districtList);
        intent.putExtra("departmentList", departmentList);
        intent.putExtra("selectedSchemeFilter", selectedSchemeFilter);
        intent.putExtra("selectedJurisdictionFilter", selectedJurisdictionFilter);
        intent.putExtra("selectedFinancialYearFilter", selectedFinancialYearFilter);
        intent.putExtra("selectedStatusFilter", selectedStatusFilter);
        intent.putExtra("selectedDistrictFilter", selectedDistrictFilter);
        intent.putExtra("selectedConstituencyFilter", selectedConstituencyFilter);
        intent.putExtra("selectedDepartmentFilter", selectedDepartmentFilter);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or a result for another request, changes nothing.
        if (requestCode != REQUEST_SEARCH || resultCode != Activity.RESULT_OK || data == null) return;
        selectedSchemeFilter = data.getParcelableExtra("selectedSchemeFilter");
        selectedJurisdictionFilter = data.getParcelableExtra("selectedJurisdictionFilter");
        selectedFinancialYearFilter = data.getParcelableExtra("selectedFinancialYearFilter");
        selectedStatusFilter = data.getParcelableExtra("selectedStatusFilter");
        selectedDistrictFilter = data.getParcelableExtra("selectedDistrictFilter");
        selectedConstituencyFilter = data.getParcelableExtra("selectedConstituencyFilter");
        selectedDepartmentFilter = data.getParcelableExtra("selectedDepartmentFilter");
        // Kept so the next openSearch hands the same district and department lists back.
        districtList = data.getParcelableArrayListExtra("districtList");
        departmentList = data.getParcelableArrayListExtra("departmentList");
        selectedProjectCode = data.getStringExtra("selectedProjectCode");
        getProjects();
    }

    private void getProjects() {
        final MyActivity activity = (MyActivity) getActivity();
        // Each filter sends its id; a placeholder row's empty id stands for any value.
        RequestParams requestParams = new RequestParams();
        requestParams.add("userToken", Utils.loadToken(activity));
        requestParams.add("search", "scheme");
        // Always asks for page "0".
        requestParams.add("paged", "0");
        requestParams.add("scheme", selectedSchemeFilter.getId());
        requestParams.add("jurisdiction", selectedJurisdictionFilter.getId());
        requestParams.add("financial_year", selectedFinancialYearFilter.getId());
        requestParams.add("status", selectedStatusFilter.getId());
        requestParams.add("district", selectedDistrictFilter.getId());
        requestParams.add("constituency", selectedConstituencyFilter.getId());
        requestParams.add("department", selectedDepartmentFilter.getId());
        requestParams.add("project_code", selectedProjectCode);
        RESTClient.get(activity, "dashboardQuery", requestParams, new MyJsonHttpResponseHandler(activity, activity.getProgressDialog(), "dashboardQuery", requestParams.toString()) {
            @Override
            protected void action(JSONObject response) {
                JSONArray projects = response.optJSONArray("project_search_details");
                // A missing array and an empty one are both treated as no match.
                if (projects != null && projects.length() > 0) {
                    Intent intent = new Intent(activity, MasterActivity.class);
                    intent.putExtra("type", "project");
                    // The projects go as JSON text, for MasterActivity to read with the type
                    // "project".
                    intent.putExtra("jsonArray", projects.toString());
                    startActivity(intent);
                } else {
                    activity.showMessage("No projects match the filters");
                }
            }
        });
    }
}
