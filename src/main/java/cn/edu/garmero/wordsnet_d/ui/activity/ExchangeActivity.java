/*
 * Shows the user's redemption-code history in a list and lets them submit a new code. onCreate
 * inflates the views, wires the adapter and input watcher, then requests the history. The history
 * arrives on the main thread and replaces the shared records list that RecordAdapter reads on
 * every draw. Submitting a code posts it to the server and parses the JSON reply. On success the
 * prize is prepended to the same list as a local record; on failure the server's message key is
 * mapped to a toast.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.ExchangeRecord;
import cn.edu.garmero.wordsnet_d.bean.json.RecordResult;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ExchangeActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Shared by the network callbacks and RecordAdapter; loadRecords replaces the whole list,
     * while a successful redemption inserts into it, so it must stay a mutable list.
     */
    private List<ExchangeRecord> records = new ArrayList();
     private View headerView;//列表头部

    private EditText codeInput;
    private RecordAdapter recordAdapter;
    private ListView recordList;
    private TextView submitButton;

    private void findViews() {
        recordList = (ListView) this.findViewById(R.id.record_list);

        // Inflated with no parent because ListView.addHeaderView attaches it later; the code input
        // and submit button live inside this header, not in the activity layout.
        headerView = LayoutInflater.from(ExchangeActivity.this).inflate(R.layout.header_code_exchange, null);
        codeInput = (EditText) headerView.findViewById(R.id.et1);
        submitButton = (TextView) headerView.findViewById(R.id.submit);
    }

    private void loadRecords() {
        AppContainer.getInstance().api
                .getExchangeRecords(UserPreferences.getToken(), true)
                 .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<RecordResult>() {
                    @Override
                    public void onResult(@NonNull RecordResult recordResult) {
                        // The server list is reversed so its last entry is drawn first, the same
                        // top position where submitExchangeCode inserts a newly won prize.
                        records = recordResult.records;
                        Collections.reverse(records);
                        recordAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initView() {
       // The header is added before setAdapter, which older ListView versions require; the adapter
       // positions passed to getView then start at the first record, not at the header.
       recordList.addHeaderView(headerView);
        recordAdapter = new RecordAdapter();
        recordList.setAdapter(recordAdapter);
        submitButton.setOnClickListener(this);

        // Starts hidden and is shown only by the watcher below, so an empty field cannot be
        // submitted.
        submitButton.setVisibility(View.GONE);
        codeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // The button appears only from three characters on: "ab" keeps it hidden, "abc"
                // shows it, and deleting back to two hides it again.
                if (editable.length() > 2) {
                   submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void submitExchangeCode() {
        // Sends the token as "t", the raw typed code as "c" and a platform flag; the code is not
        // trimmed or checked beyond the length gate in the watcher.
        Map<String, String> params = new HashMap();
        params.put("t", UserPreferences.getToken());
        params.put("c", codeInput.getText().toString());
        params.put("isAndroid", "true");
        // doOnSubscribe disables the input and button while the request runs so the same code
        // cannot be sent twice. subscribeOn(mainThread) makes that subscription side effect run on
        // the UI thread. Both onResult and onError re-enable the views.
        AppContainer.getInstance().api.exchangeCode(params)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "提交中"))
                .doOnSubscribe(disposable -> {
                    codeInput.setEnabled(false);//取消editText可输入
                    submitButton.setEnabled(false);//取消button可用
                })
                .subscribeOn(AndroidSchedulers.mainThread()) // 声明它的工作在主线程上
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {

                    @Override
                    public void onResult(@io.reactivex.annotations.NonNull String result) {
                        // Re-enabled before parsing so the views recover even when the JSON
                        // handling below throws.
                        codeInput.setEnabled(true);
                        submitButton.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                //成功获得奖励
                                int zmd = jsonObject.getInt("prize");
                                Toast.makeText(ExchangeActivity.this, "恭喜您成功兑换" + zmd + "知米豆", Toast.LENGTH_SHORT).show();
                                // Built locally from the reply's prize and the device clock
                                // instead of reloading the history; only value and gmtModified are
                                // set, which are the only fields getView reads.
                                ExchangeRecord record = new ExchangeRecord();
                                record.value = zmd;
                                record.gmtModified = System.currentTimeMillis();
                                records.add(0, record);
                                recordAdapter.notifyDataSetChanged();
                                // Clearing the text also fires the watcher, which hides the submit
                                // button again because the length drops to zero.
                                codeInput.setText("");
                            } else {
                                String message = jsonObject.getString("message");
                                // Each known failure key gets its own toast; any other key,
                                // including an unexpected one, falls through to the generic
                                // invalid-code message.
                                if (message.equals("no_such_code")) {
                                    Toast.makeText(ExchangeActivity.this, "不是有效兑换码，请核对后输入", Toast.LENGTH_SHORT).show();
                                } else if (message.equals("code_used")) {
                                    Toast.makeText(ExchangeActivity.this, "此兑换码已经被人捷足先登了", Toast.LENGTH_SHORT).show();
                                } else if (message.equals("duplicate_in_one_activity")) {
                                    Toast.makeText(ExchangeActivity.this, "你已经获得过此类奖励", Toast.LENGTH_SHORT).show();
                                } else if (message.equals("code_has_used_all")) {
                                    Toast.makeText(ExchangeActivity.this, "抱歉，您速度慢了，兑换权限已用完！", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(ExchangeActivity.this, "兑换码不正确", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not valid JSON or lacks success, prize or
                            // message; the user sees the network-check toast rather than a parse
                            // error.
                            e.printStackTrace();
                            ToastUtils.showToastAsync("请确认网络是否连接");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base observer handles the error first; the views are then re-enabled
                        // so the user can retry.
                        super.onError(e);
                        codeInput.setEnabled(true);
                        submitButton.setEnabled(true);
                        ToastUtils.showToastAsync("请确认网络是否连接");
                    }
                });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            submitExchangeCode();
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the outer records field on every call, so a reassignment in loadRecords is picked up
     * after notifyDataSetChanged without rebuilding the adapter.
     */
    private class RecordAdapter extends BaseAdapter {
        private RecordAdapter() {
        }

        public int getCount() {
            return records.size();
        }

        public Object getItem(int position) {
            return records.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across the reversal or an
            // insertion at the top.
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a recycled row reuses the TextViews stored in its tag, so
            // findViewById runs only when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ExchangeActivity.this).inflate(R.layout.activity_exchange_record_item, null);
                // Only the left padding is set, converted from 10dp to pixels, and only on newly
                // inflated rows; recycled rows keep it.
                convertView.setPadding(DensityUtil.dp2px(10.0f), 0, 0, 0);
                holder.prizeText = (TextView) convertView.findViewById(R.id.prize_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // TypedValue.COMPLEX_UNIT_SP makes these sizes follow the user's font scale.
            holder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            StringBuilder sb = new StringBuilder();
            sb.append("恭喜你！获得了知米背单词提供的");
            // The prize amount is placed between the fixed prefix and suffix text, and gmtModified
            // is formatted down to the minute.
            sb.append(records.get(position).value);
            sb.append("知米豆奖励。");
            holder.prizeText.setText(sb.toString());
            holder.timeText.setText(DateUtil.formatYearMinute(records.get(position).gmtModified));

            return convertView;
        }
    }



    /**
     * Row cache stored as the view tag; both fields are filled once per inflated row in getView.
     */
    private class ViewHolder {
        public TextView prizeText;
        public TextView timeText;

        private ViewHolder() {
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exchange);
        // Order matters: initView needs the views found here, and loadRecords must run after
        // initView because its callback calls notifyDataSetChanged on recordAdapter.
        findViews();
        initView();
        loadRecords();
    }
}
