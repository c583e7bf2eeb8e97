/*
 * Drives one step of a multi-step school picker hosted by AddSchoolActivity. The fragment's
 * arguments give the step type, a parent id, the school level and whether to save the choice on
 * the server. setupData fills a SelectableListAdapter with education levels, provinces, cities or
 * districts from LocationSchoolDao, or starts a network request for schools. Tapping a row writes
 * the chosen level or id and the next step into the activity's fields and calls showCurrentStep,
 * so the activity moves the flow on. At the school step the choice is either sent through
 * setSchool and stored in UserPreferences, or returned to the caller as an activity result.
 */
package cn.edu.garmero.wordsnet_d.fragment;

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
import cn.edu.garmero.wordsnet_d.adapter.SelectableListAdapter;
import cn.edu.garmero.wordsnet_d.api.ApiService;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SchoolList;
import cn.edu.garmero.wordsnet_d.bean.json.social.Location;
import cn.edu.garmero.wordsnet_d.bean.json.social.School;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.LocationSchoolDao;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private LinearLayout listContainer;
    private EditText searchInput;
    private ImageView clearButton;
    private ListView listView;
    private ViewFlipper flipper;

    /**
     * Rebuilt whenever the list changes; at the SCHOOL step it is still null when first set on the
     * list view and is replaced by showSchools.
     */
    private SelectableListAdapter adapter = null;
    private AddSchoolActivity activity;
    /**
     * Parent location id from the "id" argument, used to query child locations, school lists and
     * school searches.
     */
    public int id;
    public AddSchoolActivity.SchoolStep type;
    private int schoolLevel;
    private boolean setSchoolId;
    /**
     * Rows of the current location list, in the same order as the adapter's names, so a clicked
     * position indexes straight into it.
     */
    private List<Location> locations;
    /**
     * Schools behind the shown names, replaced by each load and each search so that a clicked
     * position picks the matching school.
     */
    private List<School> schools;
    /**
     * Set on a SCHOOL click before updateSchool runs, because the success handler reads this
     * school's id and name.
     */
    private School selectedSchool;

    // Picks the school list request for the given school level
    private io.reactivex.Observable<SchoolList> fetchSchools(int type, int parentId){
        ApiService api = AppContainer.getInstance().api;
        // Level codes 1 to 4 line up with the EDU rows, since a click at position p sets level p +
        // 1. Any other code returns null, which loadSchools treats as nothing to load.
        switch (type) {
            case 4:
                return api.getJuniorHighSchools(parentId);
            case 3:
                return api.getVocationalSchools(parentId);
            case 2:
                return api.getHighSchools(parentId);
            case 1:
                return api.getUniversities(parentId);
            default:
                return null;
        }
    }

    /**
     * Must run after findViews, since it wires the list view, search box and clear button. The
     * fragment must also be created with arguments holding "type", "id", "schoolLevel" and
     * "isToSetSchoolID".
     */
    private void setupData(){
        activity = (AddSchoolActivity) requireActivity();
        type = (AddSchoolActivity.SchoolStep) getArguments().getSerializable("type");
        id = getArguments().getInt("id");
        schoolLevel = getArguments().getInt("schoolLevel");
        setSchoolId = getArguments().getBoolean("isToSetSchoolID");

        switch (type) {
            case EDU:
                // Order matters: the first label becomes level 1 (getUniversities) and the fourth
                // becomes level 4 (getJuniorHighSchools).
                List<String> levels = new ArrayList<>();
                levels.add("大学及以上");
                levels.add("高中");
                levels.add("中专技校");
                levels.add("初中");
                adapter = new SelectableListAdapter(activity, levels, false);
                break;
            case PRO:
                locations = LocationSchoolDao.getInstance().getProvinces();
                List<String> provinceNames = new ArrayList<>();
                for (Location l : locations) {
                    provinceNames.add(l.getName());
                }
                adapter = new SelectableListAdapter(activity, provinceNames, false);
                break;
            case CITY:
                List<String> cityNames = new ArrayList<>();
                locations = LocationSchoolDao.getInstance().getCitiesByProvince(id);
                for (Location l : locations) {
                    cityNames.add(l.getName());
                }
                adapter = new SelectableListAdapter(activity, cityNames, false);
                break;
            case DIS:
                // Ids up to 4 are looked up as provinces, the rest as cities
                if (id <= 4) {
                    this.locations = LocationSchoolDao.getInstance().getRegionsByProvince(id);
                } else {
                    this.locations = LocationSchoolDao.getInstance().getRegionsByCity(id);
                }
                List<String> districtNames = new ArrayList<>();
                for (Location l : locations) {
                    districtNames.add(l.getName());
                }
                adapter = new SelectableListAdapter(activity, districtNames, false);
                break;
            case SCHOOL:
                // The request is asynchronous, so the adapter set below is still null for this
                // step until the response arrives.
                loadSchools(schoolLevel, id);
                break;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        searchInput.addTextChangedListener(textWatcher);
        // Clearing the text also fires the watcher, which re-runs the search with an empty string
        // before this lambda hides the button and flips back to the list.
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
            flipper.setDisplayedChild(0);
        });
    }

    private void findViews(){
        listContainer = getView().findViewById(R.id.school_list_container);
        searchInput = getView().findViewById(R.id.school_search);
        clearButton = getView().findViewById(R.id.clear_button);
        listView = getView().findViewById(R.id.list);
        flipper = getView().findViewById(R.id.school_flipper);
    }

    /**
     * Binds the request to this fragment's lifecycle, shows a loading message through
     * fetchWithCache and delivers on the main thread. Fetched schools are saved through
     * LocationSchoolDao, the same store the search box queries, and only then shown.
     */
    protected void loadSchools(int type, int parentId) {
        io.reactivex.Observable<SchoolList> request = fetchSchools(type, parentId);
        // An unknown level code yields no request, so nothing is loaded and the list is left as it
        // was.
        if (request == null)
            return;
        request.compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(requireActivity(), "正在获取学校数据..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<SchoolList>(true) {
                    @Override
                    public void onSuccess(@NonNull SchoolList data) {
                        LocationSchoolDao.getInstance().saveSchools(data.getSchoollist());
                        showSchools(data.getSchoollist());
                    }
                });
    }

    /**
     * Each text change runs a synchronous LocationSchoolDao search and installs a new adapter.
     * Level 1 searches by province id; other levels search by id and level together.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchInput.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }

            if (schoolLevel == 1) {
                schools = LocationSchoolDao.getInstance().searchSchoolsByProvince(id, searchInput.getText().toString());
            } else {
                schools = LocationSchoolDao.getInstance().searchSchools(id, schoolLevel, searchInput.getText().toString());
            }

            if (schools.size() == 0) {
                // When nothing matches, the flipper shows its second child instead of the list.
                flipper.setDisplayedChild(1);
            } else {
                flipper.setDisplayedChild(0);
                List<String> names = new ArrayList<>();
                for (School school : schools) {
                    names.add(school.getSchoolName());
                }
                adapter = new SelectableListAdapter(activity, names, false);
                listView.setAdapter(adapter);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sends the chosen id with the stored token. On a true "success" flag it stores the returned
     * level and the selected school's id and name, then finishes the host with result code 10 and
     * the extra "result" = 1. A false flag or unparsable JSON shows the same failure toast and
     * leaves the screen open.
     */
    protected void updateSchool(int schoolId) {
        AppContainer.getInstance().api.setSchool(schoolId, UserPreferences.getToken())
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(requireActivity(), "正在设置学校信息..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>(true) {
                    @Override
                    public void onSuccess(@NonNull String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            if (obj.getBoolean("success")) {
                                UserPreferences.setSchoolLevel(obj.getInt("level"));
                                UserPreferences.setSchoolId(selectedSchool.getId());
                                UserPreferences.setSchoolName(selectedSchool.getSchoolName());

                                Intent intent = new Intent();
                                intent.putExtra("result", 1);
                                requireActivity().setResult(10, intent);
                                requireActivity().finish();
                            } else {
                                ToastUtils.showToastAsync("修改失败，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToastAsync("修改失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * A null list is ignored. Otherwise schools and the adapter are replaced together, keeping
     * positions aligned, and the list container is made visible.
     */
    void showSchools(List<School> list) {
        if (list == null) {
            return;
        }
        schools = list;
        List<String> names = new ArrayList<>();
        for (School school : list) {
            names.add(school.getSchoolName());
        }
        adapter = new SelectableListAdapter(activity, names, false);
        listView.setAdapter(adapter);
        listContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up before setupData, which attaches listeners to them.
        findViews();
        setupData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_school_select, container, false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each step stores its result in the host activity and calls showCurrentStep to move on.
        switch (type) {
            case EDU:
                // For example, tapping the third row (position 2) gives level 3, which
                // fetchSchools maps to getVocationalSchools.
                activity.schoolLevel = position + 1;
                activity.type = AddSchoolActivity.SchoolStep.PRO;
                activity.showCurrentStep();
                break;
            case PRO:
                activity.schoolId = locations.get(position).getId();
                // Level 1 goes straight from province to schools. Other levels go to districts
                // when the id is at most 4, matching the DIS branch in setupData that then loads
                // regions by province, and to cities otherwise.
                if (schoolLevel == 1)
                    activity.type = AddSchoolActivity.SchoolStep.SCHOOL;
                else if (activity.schoolId <= 4)
                    activity.type = AddSchoolActivity.SchoolStep.DIS;
                else
                    activity.type = AddSchoolActivity.SchoolStep.CITY;
                activity.showCurrentStep();
                break;
            case CITY:
                activity.schoolId = locations.get(position).getId();
                List<Location> regions = LocationSchoolDao.getInstance().getRegionsByCity(activity.schoolId);
                // A city whose only region is named "null" is treated as having no districts, so
                // the district step is skipped.
                if (regions.size() == 1 && regions.get(0).getName().equals("null")) {
                    activity.type = AddSchoolActivity.SchoolStep.SCHOOL;
                } else {
                    activity.type = AddSchoolActivity.SchoolStep.DIS;
                }
                activity.showCurrentStep();
                break;
            case DIS:
                activity.schoolId = locations.get(position).getId();
                activity.type = AddSchoolActivity.SchoolStep.SCHOOL;
                activity.showCurrentStep();
                break;
            case SCHOOL:
                // Indexes the current schools list, which may hold search results rather than the
                // full load.
                selectedSchool = schools.get(position);
                if (setSchoolId) {
                    updateSchool(selectedSchool.getId());
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("result_schoolID", selectedSchool.getId());
                    intent.putExtra("result_schoolName", selectedSchool.getSchoolName());
                    activity.setResult(4, intent);
                    activity.finish();
                }
                break;
        }
    }

}
