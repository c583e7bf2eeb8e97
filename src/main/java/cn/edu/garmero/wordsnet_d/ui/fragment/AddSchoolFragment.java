/*
 * Runs one step of a multi-step school picker hosted by AddSchoolActivity, listing education
 * levels, provinces, cities, districts or schools depending on the step in its arguments. The
 * lists come from SchoolRepository, except at the school step, which fetches through SchoolApi,
 * saves the result into the repository and then shows it. Each tap writes the chosen region id,
 * level index or next step into the host activity's public fields and calls its refreshStep. So
 * the host must be an AddSchoolActivity, and the arguments must be set before the view is created.
 * The last step either sends the chosen school to the server or returns it to the caller.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.StringListAdapter;
import cn.edu.garmero.wordsnet_d.api.SchoolApi;
import cn.edu.garmero.wordsnet_d.app.AppApiProvider;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.SchoolList;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.social.Location;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.social.School;
import cn.edu.garmero.wordsnet_d.data.AppSettings;
import cn.edu.garmero.wordsnet_d.data.db.SchoolRepository;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.rx.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.util.rx.ApiObserver;
import cn.edu.garmero.wordsnet_d.ui.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;

import g.a.m_2;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在校信息界面下的学校省市县区选择器，供AddSchoolActivity中EDU->PRO->CITY->DIS->SCHOOL流程调用
 */

public class AddSchoolFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * Step this instance shows, read from the "type" argument. It decides both which list initData
     * builds and how onItemClick advances.
     */
    public AddSchoolActivity.SchoolPickerStep schoolType;
    /**
     * Region id from the "id" argument. It is the parent for city or district lookups, the
     * parameter of the school request and the scope of the text search.
     */
    public int regionId;
    private LinearLayout container;
    private EditText searchInput;
    private ImageView clearButton;
    private ListView listView;
    private ViewFlipper viewFlipper;

    /**
     * Level from the "schoolLevel" argument. A value of 1 makes province selection skip to the
     * school step and makes the text search ignore the level; getSchoolCall maps 1 to 4 to a
     * request.
     */
    private int schoolLevel;
    /**
     * When true, a chosen school is saved to the server through setSchoolId; when false, it is
     * handed back to the caller as an activity result.
     */
    private boolean toSetSchoolId;

    /**
     * Backs the school rows on screen. Both showSchools and each search replace it, so the
     * position in onItemClick indexes whichever list was shown last.
     */
    private List<School> schools;
    private List<Location> locations;  // 用于具体选择区域  schoolType为PRO, CITY, DIS时使用
    private AddSchoolActivity activity2;

    private School selectedSchool;

    private StringListAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_and_pick_school, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        container = getView().findViewById(R.id.fragment_search_and_pick_school_container);
        searchInput = getView().findViewById(R.id.fragment_search_and_pick_school_input);
        clearButton = getView().findViewById(R.id.fragment_search_and_pick_school_clear_button);
        listView = getView().findViewById(R.id.fragment_search_and_pick_school_listView);
        viewFlipper = getView().findViewById(R.id.fragment_search_and_pick_school_view_flipper);
    }

    private void initData() {
        // The cast throws if the host is not an AddSchoolActivity; every branch of onItemClick
        // writes through this reference.
        activity2 = (AddSchoolActivity) this.activity;
        schoolType = (AddSchoolActivity.SchoolPickerStep) getArguments().getSerializable("type");
        regionId = getArguments().getInt("id");
        schoolLevel = getArguments().getInt("schoolLevel");
        toSetSchoolId = getArguments().getBoolean("isToSetSchoolID");

        switch (schoolType){
            case PRO:{
                locations = SchoolRepository.getInstance().getProvinces();
                List<String> instances = new ArrayList<>();
                for (Location province : locations) {
                    instances.add(province.getName());
                }
                adapter = new StringListAdapter(activity2, instances,false);
                break;
            }
            case CITY:{
                List<String> instances2 = new ArrayList<>();
                locations = SchoolRepository.getInstance().getCities(regionId);
                for (Location city: locations) {
                    instances2.add(city.getName());
                }
                adapter = new StringListAdapter(activity2, instances2,false);
                break;
            }
            case DIS:{
                // Region ids up to 4 take their district list from getMunicipalDistricts. This
                // matches the PRO case in onItemClick, which sends those same ids straight to this
                // step with no city step.
                if(regionId <= 4){
                    locations = SchoolRepository.getInstance().getMunicipalDistricts(regionId);
                } else {
                    locations = SchoolRepository.getInstance().getDistricts(regionId);
                }

                List<String> instances3 = new ArrayList<>();
                for (Location district: locations) {
                    instances3.add(district.getName());
                }
                adapter = new StringListAdapter(activity2, instances3,false);
                break;
            }
            case SCHOOL:
                // No adapter is built here, so the list starts with a null adapter and is filled
                // by showSchools when the request succeeds.
                loadSchools(schoolLevel, regionId);
                break;
            case EDU:{
                // Row order sets the level index: onItemClick stores position + 1, so the first
                // row gives 1 and the fourth gives 4.
                List<String> instances4 = new ArrayList<>();
                instances4.add("大学及以上");
                instances4.add("高中");
                instances4.add("中专技校");
                instances4.add("初中");
                adapter = new StringListAdapter(activity2, instances4,false);
                break;
            }
            default:
                break;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        searchInput.addTextChangedListener(textWatcher);
        // Setting empty text also fires onTextChanged, which marks the button INVISIBLE and reruns
        // the search. The GONE set afterwards wins, and the flipper returns to its first child.
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
            viewFlipper.setDisplayedChild(0);
        });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchInput.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }

            // Level 1 searches the region without a level filter, while other levels also pass
            // schoolLevel. The query reruns on every keystroke against whatever the repository
            // holds, including schools saved by loadSchools.
            if(schoolLevel==1) {
                schools = SchoolRepository.getInstance().searchSchools(regionId, searchInput.getText().toString());
            }else{
                schools = SchoolRepository.getInstance().searchSchoolsByLevel(regionId, schoolLevel, searchInput.getText().toString());
            }
            // An empty match flips to the second child and leaves the old adapter in place. A
            // non-empty match rebuilds the adapter from the new list.
            if (schools.size() == 0) {
                viewFlipper.setDisplayedChild(1);
            } else {
                viewFlipper.setDisplayedChild(0);
                List<String> schoolStrs = new ArrayList<>();
                for (School school : schools) {
                    schoolStrs.add(school.getSchoolName());
                }
                adapter = new StringListAdapter(activity2, schoolStrs, false);
                listView.setAdapter(adapter);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (schoolType){
            case PRO:
                // Level 1 goes straight from province to the school step. Otherwise ids up to 4
                // skip the city step, and all other ids go to it.
                activity2.selectedRegionId = locations.get(position).getId();
                if(schoolLevel == 1){
                    activity2.currentStep = AddSchoolActivity.SchoolPickerStep.SCHOOL;
                }else if(activity2.selectedRegionId <= 4){
                    activity2.currentStep = AddSchoolActivity.SchoolPickerStep.DIS;
                }else {
                    activity2.currentStep = AddSchoolActivity.SchoolPickerStep.CITY;
                }
                activity2.refreshStep();
                break;
            case CITY:
                activity2.selectedRegionId = locations.get(position).getId();
                List<Location> temp =  SchoolRepository.getInstance().getDistricts(activity2.selectedRegionId);
                // When the city's only district is named "null", the district step is skipped and
                // the school step follows.
                if(temp.size() == 1 && temp.get(0).getName().equals("null")){
                    activity2.currentStep = AddSchoolActivity.SchoolPickerStep.SCHOOL;
                }
                else{
                    activity2.currentStep = AddSchoolActivity.SchoolPickerStep.DIS;
                }
                activity2.refreshStep();
                break;
            case DIS:
                activity2.selectedRegionId = locations.get(position).getId();
                activity2.currentStep = AddSchoolActivity.SchoolPickerStep.SCHOOL;
                activity2.refreshStep();
                break;
            case SCHOOL: {
                // The position indexes the schools field, which holds either the loaded list or
                // the last search result.
                selectedSchool = schools.get(position);

                if(toSetSchoolId){
                    setSchoolId(selectedSchool.getId());
                }else{
                    // 将选择的学校的信息返回
                    Intent intent = new Intent();
                    intent.putExtra("result_schoolID", selectedSchool.getId());
                    intent.putExtra("result_schoolName", selectedSchool.getSchoolName());
                    // The caller receives result code 4 with the school's id and name as extras.
                    activity2.setResult(4, intent);
                    activity2.finish();
                }
                break;
            }
            case EDU:{
                // Position 0 is stored as 1, following the row order built in initData.
                activity2.selectedIndex = position+1;
                activity2.currentStep = AddSchoolActivity.SchoolPickerStep.PRO;
                activity2.refreshStep();
                break;
            }
        }
    }

    /**
     * loadSchools calls this on success. A null list returns early and leaves the previous rows
     * and the container's visibility unchanged.
     */
    void showSchools(List<School> schools) {
        if (schools == null) {
            return;
        }
        this.schools = schools;
        List<String> schoolsStr = new ArrayList<>();
        for (School school : schools) {
            schoolsStr.add(school.getSchoolName());
        }
        adapter = new StringListAdapter(activity2, schoolsStr, false);
        listView.setAdapter(adapter);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * An unknown level gives no call, so nothing is requested and the list stays empty. On success
     * the schools are first written to SchoolRepository, which the text search reads, and only
     * then shown.
     */
    protected void loadSchools(int level, int param) {
        m_2<SchoolList> call = getSchoolCall(level, param);
        if (call == null) return;

        call.a(LifecycleBinder.bindToLifecycle(this))
                .a(LifecycleBinder.withProgress(activity, "正在获取学校数据..."))
                .a(LifecycleBinder.applySchedulers())
                .a(new ApiObserver<SchoolList>(true) {
                    @Override
                    public void onSuccess(@NonNull SchoolList schoolList) {
                        SchoolRepository.getInstance().saveSchools(schoolList.getSchoollist());
                        showSchools(schoolList.getSchoollist());
                    }
                });
    }

    /**
     * Maps levels 1 to 4 to the SchoolApi request for that level, each taking the region id. Any
     * other level returns null.
     */
    private m_2<SchoolList> getSchoolCall(int level, int param){
        SchoolApi schoolApi = AppApiProvider.getInstance().schoolApi;
        switch (level){
            case 1:
                return schoolApi.getCollegeSchools(param);
            case 2:
                return schoolApi.getHighSchools(param);
            case 3:
                return schoolApi.getMiddleSchools(param);
            case 4:
                return schoolApi.getVocationalSchools(param);
            default:
                return null;
        }
    }

    /**
     * Sends the school id with the stored user token and parses the reply as JSON. A true
     * "success" stores the returned "level" and the selected school's id and name in AppSettings,
     * then finishes with result code 10 and the extra result = 1. A false flag or a parse error
     * shows the same failure toast and keeps the screen open.
     */
    protected void setSchoolId(int schoolId) {
        AppApiProvider.getInstance().schoolApi.updateSchool(schoolId, AppSettings.getUserToken())
                .a(LifecycleBinder.bindToLifecycle(this))
                .a(LifecycleBinder.withProgress(activity, "正在设置学校信息..."))
                .a(LifecycleBinder.applySchedulers())
                .a(new ApiObserver<String>(true) {
                    @Override
                    public void onSuccess(@NonNull String s) {
                        try {
                            // 解析服务器返回的json结果
                            JSONObject json = new JSONObject(s);
                            if(json.getBoolean("success")){
                                AppSettings.setSchoolLevel(json.getInt("level"));
                                // Uses the selectedSchool field that onItemClick set before this
                                // request was sent.
                                AppSettings.setSchoolId(selectedSchool.getId());
                                AppSettings.setSchoolName(selectedSchool.getSchoolName());
                                Intent intent = new Intent();
                                intent.putExtra("result", 1);
                                activity.setResult(10, intent);
                                activity.finish();
                            }else{
                                ToastUtil.show("修改失败，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("修改失败，请稍后再试");
                        }
                    }
                });
    }
}
