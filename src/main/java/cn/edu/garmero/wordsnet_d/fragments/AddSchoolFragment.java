/*
 * Shows one step of a drill-down picker run by AddSchoolActivity: education level, province, city,
 * district and finally school. The stage, parent region id and mode come from the constructor and
 * are restored from the arguments in onAttach. onCreateView then binds the views and fills the
 * list for that stage from fixed labels, from RegionDao lookups, or from a school load routed
 * through areaHandler. A click writes the choice into the activity's currentStep, schoolId and
 * stage fields and calls showCurrentFragment. At the school stage a click instead requests the
 * chosen school's details through schoolHandler.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.activity.SchoolStage;
import cn.edu.garmero.wordsnet_d.adapter.BookListAdapter;
import cn.edu.garmero.wordsnet_d.data.Region;
import cn.edu.garmero.wordsnet_d.data.School;
import cn.edu.garmero.wordsnet_d.db.RegionDao;
import cn.edu.garmero.wordsnet_d.manager.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.manager.SchoolLoader;

import java.util.ArrayList;
import java.util.List;

public class AddSchoolFragment extends Fragment implements AdapterView.OnItemClickListener {

    public int parentId;
    public SchoolStage stage;
    int mode;
    AddSchoolActivity activity;
    EditText searchEdit;
    ImageView clearButton;
    ListView listView;
    ViewFlipper viewFlipper;
    BookListAdapter adapter = null;
    /**
     * Regions behind the list rows, built in the same order as the labels, so a clicked position
     * indexes straight into this list.
     */
    private List<Region> currentItems;
    private View rootView;
    private LinearLayout resultLayout;
    /**
     * Set by showSchools; at the school stage onItemClick indexes this list by row position.
     */
    List<School> schools;
    School selectedSchool;
    Activity attachedActivity;
    /**
     * Used when the system recreates the fragment; onAttach then fills the fields from the
     * arguments, and it throws if no arguments were ever set.
     */
    public AddSchoolFragment() {

    }

    public AddSchoolFragment(AddSchoolActivity activity, SchoolStage stage, int parentId, int mode) {
        this.activity = activity;
        this.stage = stage;
        this.parentId = parentId;
        this.mode = mode;
        // Kept in the arguments too, so a fragment the system recreates with the no-arg constructor gets them back in onAttach.
        Bundle args = new Bundle();
        args.putSerializable("stage", stage);
        args.putInt("parentId", parentId);
        args.putInt("mode", mode);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.add_school_fragment_layout, null);
        bindViews();
        setupList();


        return rootView;
    }

    private void setupList() {
        // Every branch except SCHOOL builds its adapter here. SCHOOL builds none; the list gets an
        // adapter only when showSchools runs with the loaded schools.
        switch (stage) {
            case EDU:
                // The order of these labels matters, because onItemClick stores position + 1 as
                // currentStep.
                List<String> stepLabels = new ArrayList<String>();
                stepLabels.add("大学及以上");
                stepLabels.add("高中");
                stepLabels.add("中专技校");
                stepLabels.add("初中");
                adapter = new BookListAdapter(activity, stepLabels, false);
                break;
            case PRO:
                currentItems = RegionDao.getInstance(activity).getProvinces();
                List<String> labels = new ArrayList<String>();
                for (Region item : currentItems)
                    labels.add(item.getName());
                adapter = new BookListAdapter(activity, labels, false);
                break;
            case CITY:
                List<String> cityLabels = new ArrayList<String>();
                currentItems = RegionDao.getInstance(activity).getCities(parentId);
                for (Region item : currentItems)
                    cityLabels.add(item.getName());
                adapter = new BookListAdapter(activity, cityLabels, false);
                break;
            case DIS:
                // Region ids up to 4 load districts straight under the province. This matches
                // onItemClick's PRO case, which sends ids ≤ 4 directly to DIS and skips CITY.
                if (parentId <= 4) {
                    currentItems = RegionDao.getInstance(activity).getDistrictsByProvince(parentId);
                } else {
                    currentItems = RegionDao.getInstance(activity).getDistrictsByCity(parentId);
                }
                List<String> dis = new ArrayList<String>();
                for (Region item : currentItems) {
                    dis.add(item.getName());
                }
                adapter = new BookListAdapter(activity, dis, false);
                break;
            case SCHOOL:
                loadSchoolsByArea(mode, parentId);
                break;
            default:
                break;
        }

        // The listeners are attached for every stage, including SCHOOL before its data arrives.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(new ClearSearchClickListener(this));

    }

    private void bindViews() {
        resultLayout = (LinearLayout) rootView.findViewById(R.id.result_layout);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit_text);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_button);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
    }

    /**
     * Each stage records the clicked item in the host activity, sets the activity's next stage,
     * and asks the activity to show the fragment for that stage.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (stage) {
            case EDU:
                // Example: the third label (position 2) becomes currentStep 3, and the next stage
                // is PRO.
                activity.currentStep = position + 1;
                activity.stage = SchoolStage.PRO;
                activity.showCurrentFragment();
                break;
            case PRO:
                activity.schoolId = currentItems.get(position).getId();
                // Mode 1 jumps from the province straight to the school list. Otherwise ids ≤ 4 go
                // to districts and all other ids go to cities; for example, mode 0 with id 7 leads
                // to CITY.
                if (mode == 1)
                    activity.stage = SchoolStage.SCHOOL;
                else {
                    if (activity.schoolId <= 4)
                        activity.stage = SchoolStage.DIS;
                    else
                        activity.stage = SchoolStage.CITY;
                }
                activity.showCurrentFragment();
                break;
            case CITY:
                activity.schoolId = currentItems.get(position).getId();
                List<Region> disList = RegionDao.getInstance(activity).getDistrictsByCity(activity.schoolId);
                // A city whose only district is named with the literal string "null" skips the
                // district step and goes straight to SCHOOL.
                if (disList.size() == 1 && disList.get(0).getName().equals("null"))
                    activity.stage = SchoolStage.SCHOOL;
                else
                    activity.stage = SchoolStage.DIS;
                activity.showCurrentFragment();
                break;
            case DIS:
                activity.schoolId = currentItems.get(position).getId();
                activity.stage = SchoolStage.SCHOOL;
                activity.showCurrentFragment();
                break;
            case SCHOOL:
                // Positions map into schools because showSchools built the labels from that list,
                // in order.
                selectedSchool = schools.get(position);
                loadSchools(selectedSchool.getId());
                break;
            default:
                break;
        }
    }

    // 输入自动完成
    TextWatcher textWatcher = new SchoolSearchTextWatcher(this);

    /**
     * 获取地区下面的学校
     */
    Handler areaHandler = new AreaSchoolsHandler(this);

    /**
     * A null list is ignored and the previous rows stay. Otherwise the schools, adapter and rows
     * are replaced, and the result layout is made visible.
     */
    void showSchools(List<School> schools) {
        if (schools == null)
            return;
        this.schools = schools;
        List<String> labels = new ArrayList<String>();
        for (School s : schools) {
            labels.add(s.getSchoolName());
        }
        adapter = new BookListAdapter(activity, labels, false);
        listView.setAdapter(adapter);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 获取相关的学校信息
     */
    Handler schoolHandler = new SchoolInfoHandler(this);

    /**
     * Message 0 is posted to areaHandler before the load starts. The loader then gets
     * attachedActivity, this.mode and areaHandler.
     */
    protected void loadSchoolsByArea(int mode, int schoolId) {
        areaHandler.sendMessage(areaHandler.obtainMessage(0));
        SchoolLoader.getInstance(attachedActivity).loadSchools(this.mode, schoolId, areaHandler);
    }

    /**
     * Follows the same pattern for a single school: message 0 first, then the request by school id
     * with schoolHandler.
     */
    protected void loadSchools(int id) {
        schoolHandler.sendMessage(schoolHandler.obtainMessage(0));
        ExamDataLoader.getInstance(attachedActivity).requestSchool(id, schoolHandler);
    }

    /**
     * Runs before onCreateView, so stage, parentId and mode are restored before setupList switches
     * on them. The cast throws if the host activity is not an AddSchoolActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
        this.activity = (AddSchoolActivity) activity;
        this.stage = (SchoolStage) getArguments().getSerializable("stage");
        this.parentId = getArguments().getInt("parentId");
        this.mode = getArguments().getInt("mode");
    }

}
