/*
 * Lets the user enter a disease name, an onset date and a duration in months, then posts them as
 * one record. Date and duration stay consistent in both directions against the creation-day string
 * yearData. Choosing a date derives whole 30-day months back from that day. Choosing a month count
 * from the popup picker, or typing one in changeTextInfo, moves the date back by that many 30-day
 * spans and keeps today's day of month through dayIn. Submitting sends the form as a JSON details
 * field with the token, a timestamp and the bizType extra, and closes the screen when the reply's
 * code is "0".
 */
package com.spark.health.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.DateUtil;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主题:添加疾病记录
 */
public class WriteDiagnosisAddActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = WriteDiagnosisAddActivity.class
            .getSimpleName();
    private Button tvYes;
    private TextView tvDate;
    /**
     * Created anew each time the duration row is tapped; the popup's confirm and cancel handlers
     * dismiss whichever popup was created last.
     */
    private PopupWindowUtils windowUtils;
    private LinearLayout llt_duration;// 病程
    /**
     * Month picker inside the duration popup; it is only assigned once that popup has been opened,
     * and the confirm handler reads it.
     */
    private NumberPickerView start_height;
    private EditText edt_morbidityName;// 疾病名称
    /**
     * Today's date captured in initData, with the month already 1-based; day is also the day of
     * month that dayIn tries to keep.
     */
    private int year, month, day, index;
    /**
     * Today's date as "y-M-d" without zero padding, e.g. "2024-3-5". It is the fixed reference for
     * every duration and date computation, so it stays at the creation day for as long as the
     * screen lives.
     */
    private String yearData;
    private TextView tv_cycle;
    /**
     * Kept for the date dialog, which needs the zero-based month.
     */
    private Calendar cal;
    /**
     * Category taken from the launching intent and sent unchanged as the bizType body parameter.
     */
    private String bizType;

    /**
     * Sets the layout, then the views, then today's date; initView must run first because initData
     * writes into tvDate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diagnosis_add);
        bizType = getIntent().getStringExtra("bizType");
        initView();
        initData();
    }

    private void initData() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March reads 2 and is stored as 3.
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        yearData = year + "-" + month + "-" + day;
        tvDate.setText(yearData);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_add_diagnosis_write);
        titleBar.setTvTitle("添加疾病记录");
        titleBar.setRbBack(this);
        llt_duration = (LinearLayout) findViewById(R.id.llt_duration);
        llt_duration.setOnClickListener(this);
        tvYes = (Button) findViewById(R.id.tv_yes_add_diagnosis_write);
        tvYes.setOnClickListener(this);
        tvDate = (TextView) findViewById(R.id.tv_date_add_diagnosis);
        tvDate.setOnClickListener(this);
        edt_morbidityName = (EditText) findViewById(R.id.edt_morbidityName);
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);

    }

    /**
     * Handles the back button, the duration row, the date field, the popup's confirm and cancel
     * labels and the submit button, each of which is given this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.llt_duration:
                windowUtils = new PopupWindowUtils(this);
                final View popupView = windowUtils.show(R.layout.change_height,
                        v);
                start_height = (NumberPickerView) popupView
                        .findViewById(R.id.start_height);
                // Index 0 is the manual-entry option and indices 1 to 24 hold the strings "1" to
                // "24", so a picker position equals its month count.
                String[] cycleValues = new String[25];
                cycleValues[0] = "手动填写";
                int pos = 1;
                for (int i = 1; i <= 24; i++) {
                    cycleValues[pos] = i + "";
                    pos++;
                }
                start_height.refreshByNewDisplayedValues(cycleValues);
                // The picker starts on the manual-entry option rather than on the duration
                // currently shown.
                start_height.setValue(0);
                TextView yes = (TextView) popupView
                        .findViewById(R.id.tv_sex_select_yes);
                TextView no = (TextView) popupView
                        .findViewById(R.id.tv_sex_select_no);
                yes.setOnClickListener(this);
                no.setOnClickListener(this);
                break;
            case R.id.tv_date_add_diagnosis:
                // The dialog always opens on today's date, not on the date currently shown in
                // tvDate.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // The listener's month is zero-based, hence the +1; its year parameter
                        // shadows the field.
                        String setData = year + "-" + (month + 1) + "-"
                                + dayOfMonth;
                        tvDate.setText(setData);
                        try {
                            long getTimeUnixsNow = DateUtil
                                    .getTimeUnixsNo(yearData);// 当前日期时间戳
                            long getTimeUnixsSelect = DateUtil
                                    .getTimeUnixsNo(setData);// 选中的日期时间戳

                            // The arithmetic treats both values as seconds and counts whole 30-day
                            // months. For example, a date 95 days before yearData gives 8,208,000
                            // / 86,400 = 95 days, and 95 / 30 = 3. Division truncates toward zero,
                            // so a date fewer than 30 days ahead still yields 0, while one 30 or
                            // more days ahead is negative and leaves the duration text alone.
                            long cycle = ((getTimeUnixsNow - getTimeUnixsSelect) / 60 / 60 / 24 / 30);
                            if (cycle >= 0)
                                tv_cycle.setText(cycle + " ");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year, cal.get(Calendar.MONTH), day).show();
                break;
            case R.id.tv_sex_select_yes:
                // The label of the selected entry is either the manual-entry text or a month count
                // string.
                String months = start_height.getContentByCurrValue();
                if (months.equals("手动填写")) {
                    changeTextInfo("请输入患病周期", tv_cycle);
                } else {
                    tv_cycle.setText(months + " ");
                    // Converts months to seconds: 3 gives 3 * 2,592,000 = 7,776,000. The first
                    // products are int arithmetic, and at 24 months they stay well inside int
                    // range.
                    long cycle = Integer.parseInt(months) * 30 * 24 * 60 * 60L;
                    try {
                        long getTimeUnixsNow = DateUtil
                                .getTimeUnixsNo(yearData);// 当前日期时间戳
                        long getTimeUnixsSelect = getTimeUnixsNow - cycle;// 选中的日期时间戳
                        // Reverses the date listener's calculation: the span is subtracted from
                        // today's timestamp and formatted back into a date whose first two
                        // dash-separated parts are the year and month.
                        String time = DateUtil.getTimeDateNo(getTimeUnixsSelect
                                + "");
                        String[] data = time.split("-");

                        // The day is today's day of month, not the computed one, kept within
                        // the computed month.
                        tvDate.setText(data[0] + "-" + data[1] + "-" + dayIn(data));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both branches, so choosing manual entry closes the popup while the input
                // dialog stays up.
                windowUtils.dismiss();
                break;
            case R.id.tv_sex_select_no:
                windowUtils.dismiss();
                break;
            case R.id.tv_yes_add_diagnosis_write:
                String morbidityName = edt_morbidityName.getText().toString()
                        .trim();
                // trim drops the trailing space that the date and picker paths append, so both the
                // check and the sent value see only the number.
                String cycle = tv_cycle.getText().toString().trim();
                String createTime = tvDate.getText().toString().trim();
                // Only the name and duration are checked; the date always has a value from
                // initData.
                if (TextUtils.isEmpty(morbidityName)
                        || TextUtils.isEmpty(cycle)) {
                    ToastUtils.makeToastShort("请填写完整信息");
                } else {
                    // Read with an empty default, so a missing login token is sent as an empty
                    // header value.
                    String token = MyApp.loginMessage.getString("token", "");
                    String timestamp = new Date().getTime() + "";
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj.put("morbidityName", morbidityName);
                        dataObj.put("cycle", cycle);
                        dataObj.put("createTime", createTime);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    RequestParams params = new RequestParams(
                            "https://www.health-records.example/app/uc/updateMemberRecord.do");
                    params.addHeader("X-Requested-With", "XMLHttpRequest");
                    params.addHeader("token", token);
                    params.addBodyParameter("timestamp", timestamp);
                    params.addBodyParameter("bizType", bizType);
                    // The three form fields travel as one JSON string rather than as separate
                    // parameters.
                    params.addBodyParameter("details", dataObj.toString());

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.e(TAG, "---result----" + s);
                            try {
                                JSONObject object = new JSONObject(s);
                                String message = object.getString("message");
                                String code = object.getString("code");
                                // Only code "0" closes the screen; any other code shows the
                                // server's message and keeps the form for another try. A reply
                                // lacking either key throws JSONException and is only logged.
                                if (code.equals("0")) {
                                    WriteDiagnosisAddActivity.this.finish();
                                } else {
                                    ToastUtils.makeToastShort(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            LogUtils.e(TAG, "---onError---" + throwable.toString());
                            // A failure leaves the form open with its contents, so the user can
                            // submit again.
                            ToastUtils.makeToastShort("网络连接异常，请稍后再试");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows a text-entry dialog for a typed month count. On confirm it writes the count into tv
     * and moves tvDate back from yearData by that many 30-day spans, as the picker path does.
     */
    private void changeTextInfo(String title, final TextView tv) {
        AlertDialog.Builder phoneDialog = new AlertDialog.Builder(this);
        phoneDialog.setTitle(title);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_change_text_info1, null, false);
        final EditText editText = (EditText) view
                .findViewById(R.id.edt_change_text_info);
        phoneDialog.setView(view);
        // 确认提交
        phoneDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString().trim();
                // Empty input, the literal text "null" or text that is not an int changes nothing,
                // but the dialog still closes.
                if (!text.equals("") && !text.equals("null")) {
                    try {
                        // The 30L makes the product long from the start; a negative number gives a
                        // negative span and so a date after yearData.
                        long cycle = Integer.parseInt(text) * 30L * 24 * 60 * 60;
                        tv.setText(text);
                        long getTimeUnixsNow = DateUtil
                                .getTimeUnixsNo(yearData);// 当前日期时间戳
                        long getTimeUnixsSelect = getTimeUnixsNow - cycle;// 选中的日期时间戳
                        String time = DateUtil.getTimeDateNo(getTimeUnixsSelect
                                + "");
                        String[] data = time.split("-");

                        // As in the picker path, the year and month are computed and the day stays
                        // today's, within that month.
                        tvDate.setText(data[0] + "-" + data[1] + "-" + dayIn(data));
                    } catch (ParseException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        phoneDialog.show();
    }

    /** Today's day of month, or the last day of the "yyyy-MM-dd" parts' month when it is shorter. */
    private int dayIn(String[] data) {
        // GregorianCalendar months are zero-based, so the 1-based month part is reduced by one.
        // For the parts "2023" and "02" with today being the 31st, the result is 28.
        Calendar month = new GregorianCalendar(Integer.parseInt(data[0]), Integer.parseInt(data[1]) - 1, 1);
        return Math.min(day, month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
