/*
 * A filter screen that receives lists of choices and the current selections as Parcelable extras,
 * shows each list in a spinner and returns the chosen filters to the caller. Scheme and
 * jurisdiction are linked to other lists: picking a scheme reloads the district list from a server
 * request, and picking a jurisdiction reloads the department list. Each reload replaces the
 * dependent list's contents and sets its selection to the first entry. The selected fields hold
 * the current choice for each spinner and are written both by spinner listeners and by the reload
 * callbacks. onSearch packs the selections, the two reloadable lists and the project code into a
 * RESULT_OK intent; onCancel returns RESULT_CANCELED with no extras.
 */
package com.ixrinia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.SearchParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends MyActivity {
    MaterialSpinner schemeSpinner, jurisdictionSpinner, financialYearSpinner, statusSpinner, districtSpinner, constituencySpinner, departmentSpinner;
    MaterialEditText projectCodeEditText;
    /**
     * Each list is index-aligned with the names shown in its spinner, so a spinner position is
     * used directly as an index into the list.
     */
    ArrayList<SearchParam> schemeList, jurisdictionList, financialYearList, statusList, districtList, departmentList, constituencyList;
    /**
     * District and department selections can be placeholder entries with an empty id, set by the
     * reset methods.
     */
    SearchParam selectedSchemeFilter, selectedJurisdictionFilter, selectedFinancialYearFilter, selectedStatusFilter, selectedDistrictFilter, selectedDepartmentFilter, selectedConstituencyFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scheme, jurisdiction, financial year, status and constituency lists are used below
        // without a null check, so the caller has to supply them; only district and department are
        // allowed to be absent.
        schemeList = getIntent().getParcelableArrayListExtra("schemeList");
        jurisdictionList = getIntent().getParcelableArrayListExtra("jurisdictionList");
        financialYearList = getIntent().getParcelableArrayListExtra("financialYearList");
        statusList = getIntent().getParcelableArrayListExtra("statusList");
        districtList = getIntent().getParcelableArrayListExtra("districtList");
        constituencyList = getIntent().getParcelableArrayListExtra("constituencyList");
        departmentList = getIntent().getParcelableArrayListExtra("departmentList");

        // Selections are matched back to spinner rows by name, not by id, so two entries with the
        // same name select the first of them.
        selectedSchemeFilter = getIntent().getParcelableExtra("selectedSchemeFilter");
        selectedJurisdictionFilter = getIntent().getParcelableExtra("selectedJurisdictionFilter");
        selectedFinancialYearFilter = getIntent().getParcelableExtra("selectedFinancialYearFilter");
        selectedStatusFilter = getIntent().getParcelableExtra("selectedStatusFilter");
        selectedDistrictFilter = getIntent().getParcelableExtra("selectedDistrictFilter");
        selectedConstituencyFilter = getIntent().getParcelableExtra("selectedConstituencyFilter");
        selectedDepartmentFilter = getIntent().getParcelableExtra("selectedDepartmentFilter");

        // The spinners have to be bound before the list handling below, because resetDistrictList
        // and resetDepartmentList write into them.
        schemeSpinner = findViewById(R.id.search_scheme);
        jurisdictionSpinner = findViewById(R.id.search_jurisdiction);
        financialYearSpinner = findViewById(R.id.search_financial_year);
        statusSpinner = findViewById(R.id.search_status);
        districtSpinner = findViewById(R.id.search_district);
        constituencySpinner = findViewById(R.id.search_constituency);
        departmentSpinner = findViewById(R.id.search_department);
        projectCodeEditText = findViewById(R.id.search_project_code);

        // An empty list leaves the spinner without rows and without a listener. Otherwise the
        // preselected row is indexOf the selected name, which is -1 when no entry has that name.
        if (schemeList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : schemeList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            schemeSpinner.setItems(dropDownList);
            schemeSpinner.setSelectedIndex(dropDownList.indexOf(selectedSchemeFilter.getName()));
            schemeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    selectedSchemeFilter = schemeList.get(position);
                    // A new scheme triggers a server request whose result replaces districtList
                    // and resets the district selection to its first row.
                    getDistrict(selectedSchemeFilter.getId());
                }
            });
        }

        if (financialYearList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : financialYearList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            financialYearSpinner.setItems(dropDownList);
            financialYearSpinner.setSelectedIndex(dropDownList.indexOf(selectedFinancialYearFilter.getName()));
            financialYearSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    selectedFinancialYearFilter = financialYearList.get(position);
                }
            });
        }

        // Constituency, like financial year and status, is a plain list; changing it only records
        // the choice and loads nothing.
        if (constituencyList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : constituencyList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            constituencySpinner.setItems(dropDownList);
            constituencySpinner.setSelectedIndex(dropDownList.indexOf(selectedConstituencyFilter.getName()));
            constituencySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    selectedConstituencyFilter = constituencyList.get(position);
                }
            });
        }

        // With no district list from the caller, a one-entry placeholder list is created. That
        // also sets the selection and the spinner rows, and the size check below then rebuilds the
        // spinner with that same single row.
        if (districtList == null) {
            districtList = new ArrayList<>();
            resetDistrictList();
        }
        if (districtList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : districtList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            districtSpinner.setItems(dropDownList);
            // The caller may send a district list without a selection, so the preselection is
            // skipped on null.
            if (selectedDistrictFilter != null)
                districtSpinner.setSelectedIndex(dropDownList.indexOf(selectedDistrictFilter.getName()));
        }
        // Unlike the scheme listener, this one is attached whatever the list size, since
        // districtList is never null here and getDistrict can fill it later.
        districtSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectedDistrictFilter = districtList.get(position);
            }
        });

        if (jurisdictionList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : jurisdictionList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            jurisdictionSpinner.setItems(dropDownList);
            jurisdictionSpinner.setSelectedIndex(dropDownList.indexOf(selectedJurisdictionFilter.getName()));
            jurisdictionSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    selectedJurisdictionFilter = jurisdictionList.get(position);
                    // A new jurisdiction triggers a request whose result replaces departmentList
                    // and resets the department selection to its first row.
                    getDepartments(selectedJurisdictionFilter.getId());
                }
            });
        }

        // Same fallback as for districts: a missing department list becomes one placeholder entry,
        // which is also selected.
        if (departmentList == null) {
            departmentList = new ArrayList<>();
            resetDepartmentList();
        }
        if (departmentList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : departmentList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            departmentSpinner.setItems(dropDownList);
            if (selectedDepartmentFilter != null)
                departmentSpinner.setSelectedIndex(dropDownList.indexOf(selectedDepartmentFilter.getName()));
        }
        // Always attached, because departmentList exists from here on and is refilled in place by
        // getDepartments.
        departmentSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectedDepartmentFilter = departmentList.get(position);
            }
        });

        if (statusList.size() > 0) {
            List<String> dropDownList = new ArrayList<>();
            for (SearchParam searchParam : statusList
                    ) {
                dropDownList.add(searchParam.getName());
            }
            statusSpinner.setItems(dropDownList);
            statusSpinner.setSelectedIndex(dropDownList.indexOf(selectedStatusFilter.getName()));
            statusSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    selectedStatusFilter = statusList.get(position);
                }
            });
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search;
    }

    @Override
    protected String getToolbarTitle() {
        return "Search Filter";
    }

    @Override
    protected boolean hideToolbar() {
        return false;
    }

    /**
     * The district and department lists are returned with the selections, because they may have
     * been reloaded from the server on this screen. The project code is passed as typed, possibly
     * empty.
     */
    public void onSearch(View view) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selectedSchemeFilter", selectedSchemeFilter);
        intent.putExtra("selectedJurisdictionFilter", selectedJurisdictionFilter);
        intent.putExtra("selectedFinancialYearFilter", selectedFinancialYearFilter);
        intent.putExtra("selectedStatusFilter", selectedStatusFilter);
        intent.putExtra("selectedDistrictFilter", selectedDistrictFilter);
        intent.putExtra("selectedConstituencyFilter", selectedConstituencyFilter);
        intent.putExtra("selectedDepartmentFilter", selectedDepartmentFilter);
        intent.putExtra("districtList", districtList);
        intent.putExtra("departmentList", departmentList);
        intent.putExtra("selectedProjectCode", projectCodeEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * No selections are returned, so whatever the caller held before stays in effect on its side.
     */
    public void onCancel(View view) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Leaves exactly one placeholder entry with an empty id, selects it and shows it as the
     * spinner's only row, so neither is left pointing at a row from an earlier scheme.
     */
    private void resetDistrictList() {
        districtList.clear();
        districtList.add(new SearchParam("", "Select AC/PC/District"));
        selectedDistrictFilter = districtList.get(0);
        districtSpinner.setItems(districtList.get(0).getName());
    }

    /**
     * Keeps one placeholder entry with an empty id, selects it and makes it the spinner's only
     * row, the same as for districts.
     */
    private void resetDepartmentList() {
        departmentList.clear();
        departmentList.add(new SearchParam("", "Select Executive Agency"));
        selectedDepartmentFilter = departmentList.get(0);
        departmentSpinner.setItems(departmentList.get(0).getName());
    }

    /**
     * Sends the stored token and the jurisdiction id as GET parameters. The handler's action
     * refills departmentList in place from the department_lists array. For example, a response
     * listing departments A and B gives spinner rows A and B with A selected, while a missing or
     * empty array falls back to the placeholder.
     */
    private void getDepartments(String jurisdictionId) {

        RequestParams params = new RequestParams("userToken", Utils.loadToken(myContext));
        params.put("jurisdictionId", jurisdictionId);
        Utils.logger("jurisdictionId=" + jurisdictionId);
        RESTClient.get(myContext, "jurisdictionWiseDepartment", params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), "jurisdictionWiseDepartment", params.toString()) {
            @Override
            protected void action(JSONObject response) {
                // The list is cleared before parsing, so no entry from an earlier jurisdiction
                // survives a reload.
                departmentList.clear();
                JSONArray departmentArray = response.optJSONArray("department_lists");
                if (departmentArray != null) {
                    for (int i = 0; i < departmentArray.length(); i++) {
                        JSONObject departmentObject = departmentArray.optJSONObject(i);
                        // optString yields an empty string for a missing id or name, so such
                        // entries are still added, with blank fields.
                        departmentList.add(new SearchParam(departmentObject.optString("id"), departmentObject.optString("name")));
                    }
                }
                if (departmentList.size() > 0) {
                    List<String> dropDownList = new ArrayList<>();
                    for (SearchParam searchParam : departmentList
                            ) {
                        dropDownList.add(searchParam.getName());
                    }
                    departmentSpinner.setItems(dropDownList);
                    // The selection is moved to the first row so that it always points at an entry
                    // of the newly loaded list.
                    selectedDepartmentFilter = departmentList.get(0);
                } else
                    resetDepartmentList();
            }

        });
    }

    /**
     * Follows the same flow as getDepartments, but it is keyed by schemeId and reads the
     * constituencies_lists array, whose entries become the district choices.
     */
    private void getDistrict(String schemeID) {

        RequestParams params = new RequestParams("userToken", Utils.loadToken(myContext));
        params.put("schemeId", schemeID);
        Utils.logger("schemeId=" + schemeID);
        RESTClient.get(myContext, "schemeWiseAcPc", params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), "schemeWiseAcPc", params.toString()) {
            @Override
            protected void action(JSONObject response) {
                // Cleared first, so districts of the previously chosen scheme never mix with the
                // new ones.
                districtList.clear();
                JSONArray districtArray = response.optJSONArray("constituencies_lists");
                if (districtArray != null) {
                    for (int i = 0; i < districtArray.length(); i++) {
                        JSONObject districtObject = districtArray.optJSONObject(i);
                        districtList.add(new SearchParam(districtObject.optString("id"), districtObject.optString("name")));
                    }
                }
                if (districtList.size() > 0) {
                    List<String> dropDownList = new ArrayList<>();
                    for (SearchParam searchParam : districtList
                            ) {
                        dropDownList.add(searchParam.getName());
                    }
                    districtSpinner.setItems(dropDownList);
                    // The selection is reset to the first loaded district, e.g. rows X and Y leave
                    // X selected until the user picks another.
                    selectedDistrictFilter = districtList.get(0);
                } else
                    resetDistrictList();
            }

        });
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

}
