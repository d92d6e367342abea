/*
 * Shows one laboratory record's name and picture and lets the user edit its list of name/content
 * labels, then posts everything back to the server. onCreate unpacks the Bundle "bu" and initData
 * parses any saved labels into the labels list. initView hands that same list to the adapter, so
 * edits made through the adapter callbacks and the dialog change what the list shows. submit
 * serializes the name, picture path and labels into a fresh details object and closes the screen
 * only when the server answers with code "0".
 */
package com.spark.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.AddLabelAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Blood_Items;
import com.spark.health.model.LabelInfo;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * One lab sheet: its name, its picture (tap to enlarge) and its labels, which are edited here and
 * saved back into the record's details.
 */
public class AddLabelActivity extends BaseActivity implements View.OnClickListener, AddLabelAda.labelClick {
    private static final String TAG = AddLabelActivity.class.getSimpleName();
    private Blood_Items blood_items;
    private String name;
    private String iconUrl;
    /**
     * The same list instance is given to the adapter, so changing it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<LabelInfo> labels = new ArrayList<>();
    private AddLabelAda adapter;

    /**
     * FIT_CENTER keeps the whole sheet visible instead of cropping it as the CENTER_CROP options
     * in MyApp do.
     */
    private ImageOptions options = new ImageOptions.Builder()
            .setFailureDrawableId(R.mipmap.loading)
            .setFadeIn(true)
            .setUseMemCache(true)
            .setIgnoreGif(true)
            .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_label);
        // The caller must put a Bundle under "bu" with the keys blood_Items, name and iconUrl, as
        // DiseaseTestActivity.setButtonClick does.
        Bundle bu = getIntent().getBundleExtra("bu");
        blood_items = bu.getParcelable("blood_Items");
        name = bu.getString("name");
        iconUrl = bu.getString("iconUrl");
        // initData runs first so the adapter is created with the already filled list.
        initData();
        initView();
    }

    /**
     * Reads the labels already saved in the record's details, if any.
     */
    private void initData() {
        try {
            // optJSONArray gives null when "labels" is absent. A record created with only testName
            // and relativePath therefore starts with no labels. Details that are not valid JSON
            // are caught below and also leave the list empty.
            JSONArray array = new JSONObject(blood_items.getDetails()).optJSONArray("labels");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject label = array.getJSONObject(i);
                    // optString returns "" for a missing key, so a partial label still appears,
                    // with blank fields.
                    labels.add(new LabelInfo(label.optString("labelName"), label.optString("labelContent")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_add_label);
        titleBar.setTvTitle("化验单标签");
        titleBar.setRbBack(this);
        titleBar.setRbMessage(0, this, "保存");

        TextView tv_name_label = (TextView) findViewById(R.id.tv_name_label);
        tv_name_label.setText(name);
        ImageView img_label = (ImageView) findViewById(R.id.img_label);
        // iconUrl is a relative path appended to the image host.
        x.image().bind(img_label, "http://www.health-app.example" + iconUrl, options);
        img_label.setOnClickListener(this);

        ListView lv_label = (ListView) findViewById(R.id.lv_label);
        adapter = new AddLabelAda(this, R.layout.add_label_item, labels);
        lv_label.setAdapter(adapter);
        findViewById(R.id.btn_add_label_new).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                submit();
                break;
            case R.id.img_label:
                Intent intent = new Intent(this, IconBigActivity.class);
                intent.putExtra("iconUrl", iconUrl);
                startActivity(intent);
                break;
            case R.id.btn_add_label_new:
                // Adds a blank label that the user then fills in through the row callbacks.
                labels.add(new LabelInfo("", ""));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void setTextChange(final int position, final TextView name) {
        // Only this row's TextView is updated directly, so no full list refresh is needed.
        changeText("标签名称", labels.get(position).getLabelName(), new OnText() {
            @Override
            public void onText(String text) {
                labels.get(position).setLabelName(text);
                name.setText(text);
            }
        });
    }

    @Override
    public void setDelete(int position) {
        adapter.removeRes(position);
    }

    @Override
    public void setContentChange(final int position) {
        // Content changes refresh the whole list through the adapter, unlike name changes.
        changeText("标签内容", labels.get(position).getLabelContent(), new OnText() {
            @Override
            public void onText(String text) {
                labels.get(position).setLabelContent(text);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private interface OnText {
        void onText(String text);
    }

    /**
     * Text dialog as in MyInfoActivity; empty input or "null" changes nothing.
     */
    private void changeText(String title, String old, final OnText onText) {
        AlertDialog.Builder textDialog = new AlertDialog.Builder(this);
        textDialog.setTitle(title);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_text_info, null, false);
        final EditText editText = (EditText) view.findViewById(R.id.edt_change_text_info);
        editText.setText(old);
        textDialog.setView(view);
        textDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data = editText.getText().toString().trim();
                if (!data.equals("") && !data.equals("null")) {
                    onText.onText(data);
                }
                dialog.dismiss();
            }
        });
        textDialog.show();
    }

    /**
     * Saves name, picture path and labels into this record (the "id" param makes the server update it).
     */
    private void submit() {
        // Details are rebuilt only from the name, the path and the current labels list. The labels
        // array replaces the saved one whole, so labels removed on this screen are gone after
        // saving.
        JSONObject details = new JSONObject();
        try {
            details.put("testName", name);
            details.put("relativePath", iconUrl);
            JSONArray array = new JSONArray();
            for (LabelInfo labelInfo : labels) {
                JSONObject label = new JSONObject();
                label.put("labelName", labelInfo.getLabelName());
                label.put("labelContent", labelInfo.getLabelContent());
                array.put(label);
            }
            details.put("labels", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is closed in onFinished, which runs after success or error.
        LoadingDialogUtils.showProgress(this, "正在保存~");
        String token = MyApp.loginMessage.getString("token", "");
        // Milliseconds since the epoch, sent as a string.
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health.example/app/uc/updateMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("bizType", "laboratory");
        // DiseaseTestActivity.addRecord sends no id and so creates a record; including it here
        // targets this existing one.
        params.addBodyParameter("id", blood_items.getId());
        params.addBodyParameter("details", details.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any other code keeps the screen open. The server's message is shown in both
                    // cases.
                    if (object.getString("code").equals("0")) {
                        finish();
                    }
                    ToastUtils.makeToastShort(object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
                ToastUtils.makeToastShort("保存失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }
}
