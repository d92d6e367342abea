/*
 * Lists the member's records of the bizType passed in the intent, page by page, and adds a new lab
 * sheet through a chain of steps. initData posts a page query: page 1 replaces the adapter's data,
 * later pages are appended, and the scroll callbacks advance curPage when scrolling stops at the
 * bottom. Adding goes album pick, then onActivityResult saves a compressed copy, askName, upload
 * sends the file, and addRecord creates the record from the returned path and reloads page 1. Row
 * callbacks open IconBigActivity or AddLabelActivity for the tapped row.
 */
package com.spark.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.DiseaseTestAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Blood_Data;
import com.spark.health.model.Blood_Items;
import com.spark.health.model.Blood_Json;
import com.spark.health.utils.BitmapUtils;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 化验单: the activity counterpart of LaboratoryFrg. "添加" picks a sheet picture from the album, asks its
 * name, uploads it and adds a laboratory record.
 */
public class DiseaseTestActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, DiseaseTestAdapter.IconClick {
    private static final String TAG = DiseaseTestActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult checks to recognize the album pick.
     */
    private static final int ALBUM = 1;
    /**
     * 1-based page number. It is reset to 1 on start, on pull-to-refresh and after a record is
     * added.
     */
    private int curPage = 1;
    private String memberId;
    private String bizType;
    private ListView lv_disease_test;
    private SwipeRefreshLayout refresh;
    private DiseaseTestAdapter adapter;
    private TextView tv_gone;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to fetch the next
     * page.
     */
    private boolean isBottom;
    /**
     * Holds only the most recently received page, not the whole list shown.
     */
    private List<Blood_Items> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_test);
        bizType = getIntent().getStringExtra("bizType");
        memberId = MyApp.loginMessage.getString("id", "");
        initView();
        // This progress dialog is closed by onFinished of the first query, which onStart sends
        // right after onCreate.
        LoadingDialogUtils.showProgress(this, "正在加载中~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so returning from AddLabelActivity
        // reloads page 1 with the saved labels.
        curPage = 1;
        initData(curPage);
    }

    /**
     * The parameter shadows the field, so the callback tests the page that was actually requested.
     */
    private void initData(final int curPage) {
        String token = MyApp.loginMessage.getString("token", "");
        //时间戳
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("memberId", memberId);//病人id
        params.addBodyParameter("curPage", curPage + "");//当前页码
        params.addBodyParameter("bizType", bizType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                Gson gson = new Gson();
                Blood_Json blood_json = gson.fromJson(result, Blood_Json.class);
                if (blood_json.getCode().equals("0")) {
                    Blood_Data data = blood_json.getData();
                    items = data.getItems();
                    // An empty or missing page changes nothing: the rows already shown and the
                    // state of tv_gone stay as they were.
                    if (items != null && items.size() > 0) {
                        tv_gone.setVisibility(View.GONE);
                        // A first page replaces the adapter's data and marks its first item. Any
                        // later page is appended unmarked.
                        if (curPage == 1) {
                            items.get(0).setFalg(true);
                            adapter.updateRes(items);
                        } else {
                            adapter.addDataRes(items);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success and after error, so both the first-load dialog and
                // the pull-to-refresh spinner stop either way.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_write_disease_test);
        titleBar.setTvTitle("化验单");
        titleBar.setRbBack(this);
        titleBar.setRbMessage(0, this, "添加");
        tv_gone = (TextView) findViewById(R.id.tv_gone);
        lv_disease_test = (ListView) findViewById(R.id.lv_disease_test);
        // The adapter starts with no data and is filled by updateRes on the first successful page
        // 1.
        adapter = new DiseaseTestAdapter(this, R.layout.activity_disease_test_item, null, this);
        lv_disease_test.setAdapter(adapter);
        lv_disease_test.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentAlbum.setType("image/*");
                startActivityForResult(intentAlbum, ALBUM);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALBUM && resultCode == RESULT_OK) {
            try {
                // The picked image is decoded, passed through BitmapUtils.comBitmap with 0.2f and
                // written to a file by saveBitmapFile. An IOException here ends the flow without
                // showing the name dialog.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                File labFile = BitmapUtils.saveBitmapFile(BitmapUtils.comBitmap(bitmap, 0.2f), "labPic");
                askName(labFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the sheet's name; an empty name uploads nothing.
     */
    private void askName(final File labFile) {
        // Unlike the label dialog, this field starts empty. The sheet is uploaded only after a
        // name is given.
        AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
        nameDialog.setTitle("化验单名称");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_text_info, null, false);
        final EditText editText = (EditText) view.findViewById(R.id.edt_change_text_info);
        nameDialog.setView(view);
        nameDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String testName = editText.getText().toString().trim();
                if (!testName.equals("") && !testName.equals("null")) {
                    upload(labFile, testName);
                } else {
                    ToastUtils.makeToastShort("请填写化验单名称");
                }
                dialog.dismiss();
            }
        });
        nameDialog.show();
    }

    /**
     * Uploads the picture as the multipart part "labPic"; the returned relativePath goes into the
     * new record.
     */
    private void upload(File labFile, final String testName) {
        // This dialog is closed in onFinished of the upload, so addRecord, which shows none, runs
        // without a progress indicator.
        LoadingDialogUtils.showProgress(this, "请稍后");
        RequestParams params = new RequestParams("https://www.health.example/upload/image.do?type=4");
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("labPic", labFile);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String relativePath = jsonObject.optString("relativePath");
                    // Continues only when code is "0" and relativePath, read from the top level of
                    // the response, is non-empty and not the literal "null". optString yields ""
                    // when the key is missing.
                    if (jsonObject.getString("code").equals("0") && !relativePath.equals("") && !relativePath.equals("null")) {
                        addRecord(testName, relativePath);
                    } else {
                        ToastUtils.makeToastShort(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
                ToastUtils.makeToastShort("上传失败,请查看网络");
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

    private void addRecord(String testName, String relativePath) {
        // A new record holds only the name and picture path. Labels are added later in
        // AddLabelActivity.
        JSONObject details = new JSONObject();
        try {
            details.put("testName", testName);
            details.put("relativePath", relativePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health.example/app/uc/updateMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("bizType", bizType);
        // No "id" parameter is sent, so the server creates a record instead of updating one.
        params.addBodyParameter("details", details.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("code").equals("0")) {
                        // Reloading page 1 replaces the list, so the new record shows up.
                        curPage = 1;
                        initData(curPage);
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
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is fetched only when scrolling stops while the last row is visible.
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 10 rows with row 6 first and 4 visible gives 6 + 4 = 10, so isBottom is true.
        // It is also true whenever every row fits on screen, including an empty list, where 0 + 0
        // = 0.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        initData(curPage);
    }

    @Override
    public void setIconClick(String str) {
        Intent intent = new Intent(this, IconBigActivity.class);
        intent.putExtra("iconUrl", str);
        startActivity(intent);
    }

    @Override
    public void setButtonClick(String testname, String str, int position) {
        // The record comes from the adapter at the tapped position; the name and picture path come
        // from the row callback.
        Blood_Items item = adapter.getItem(position);
        Intent intent = new Intent(this, AddLabelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("blood_Items", item);
        bundle.putString("name", testname);
        bundle.putString("iconUrl", str);
        // All three values go into the Bundle "bu" under the keys AddLabelActivity.onCreate reads.
        intent.putExtra("bu", bundle);
        startActivity(intent);
    }
}
