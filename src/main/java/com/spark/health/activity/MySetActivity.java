/*
 * Settings screen for the signed-in user, offering a password change, a cache clear with a size
 * readout, a version check with a download option, and logout. Views and listeners are bound once
 * in onCreate, while the version label and cache size are refreshed in initData on every onStart
 * and again after a clear. A version check posts to the server and hands the returned revision and
 * url to getDown, which may start DownloadService. The static AppConfig.IsCheck flag is shared
 * with the rest of the app and blocks repeat checks once a download has begun.
 */
package com.spark.health.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.db.MyOpenHelper;
import com.spark.health.state.AppConfig;
import com.spark.health.utils.DataCleanUtils;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.version.AppUtils;
import com.spark.health.version.DownloadService;
import com.spark.health.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MySetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MySetActivity.class.getSimpleName();
    private TextView tv_password, tv_version, tv_cache;
    private LinearLayout lLayout_version, lLayout_cache;
    private Button login;
    /**
     * Installed version name, set in initData and compared against the server's revision in
     * getDown.
     */
    private String codeApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_set);
        initView();

    }

    /**
     * Runs in onStart rather than onCreate so the cache size is recalculated whenever the screen
     * becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initData() {
        codeApp = AppUtils.getVersionName(this);
        tv_version.setText("当前版本:" + codeApp);
        try {
            // If getTotalCacheSize throws, the old cache label is left in place.
            String totalCacheSize = DataCleanUtils.getTotalCacheSize(MySetActivity.this);
            tv_cache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_set_my);
        titleBar.setTvTitle("设置");
        titleBar.setRbBack(this);
        tv_password = (TextView) findViewById(R.id.tv_password_set_my);
        lLayout_version = (LinearLayout) findViewById(R.id.lLayout_version_set_my);
        lLayout_cache = (LinearLayout) findViewById(R.id.lLayout_cache_set_my);
        login = (Button) findViewById(R.id.tv_login_set_my);
        tv_version = (TextView) findViewById(R.id.tv_version_set_my);
        tv_cache = (TextView) findViewById(R.id.tv_cache_set_my);

        tv_password.setOnClickListener(this);
        lLayout_version.setOnClickListener(this);
        lLayout_cache.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.tv_password_set_my:
                startActivity(new Intent(MySetActivity.this, ChangePassActivity.class));
                break;
            case R.id.lLayout_version_set_my:
                // Once a download has been started from getDown, the flag stays true here, so
                // later taps only show the downloading message.
                if (AppConfig.IsCheck) {
                    ToastUtils.makeToastShort("正在下载中~");
                } else {
                    getVersion();
                }
                break;
            case R.id.lLayout_cache_set_my:
                new AlertDialog.Builder(this)
                        .setMessage("清空缓存")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //清除缓存的方法
                                DataCleanUtils.clearAllCache(MySetActivity.this);
                                ToastUtils.makeToastShort("清除成功");
                                //刷新缓存大小显示
                                initData();
                            }
                        })
                        .setNegativeButton("否", null)
                        .show();


                break;
            case R.id.tv_login_set_my:
                // Logout drops the local table and clears every stored login value before opening
                // LoginActivity; finishAllActivity then closes the open screens.
                MyOpenHelper openHelper = new MyOpenHelper(MySetActivity.this);
                openHelper.dropTable();
                MyApp.loginMessage.edit().clear().apply();
                startActivity(new Intent(MySetActivity.this, LoginActivity.class));
                finishAllActivity();
                break;

        }
    }

    /**
     * Shows the loading dialog and posts the version request; the dialog is closed in onFinished
     * whether the request succeeds or fails.
     */
    private void getVersion() {
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        RequestParams paramss = new RequestParams("https://health-service.example/app/revision/1.do");
        x.http().post(paramss, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("code").equals("0")) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        String revision = object.optString("revision");
                        String url = object.optString("url");
                        // Both the literal text "null" and the empty string count as no download
                        // url, in which case nothing further happens and no message is shown.
                        if (!url.equals("null") && !url.equals("")) {
                            getDown(revision, url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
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

    /**
     * Offers the download only when compareVersion returns 1 for the server revision against
     * codeApp. Any other result shows the latest-version message instead.
     */
    private void getDown(String revision, final String url) {
        if (AppUtils.compareVersion(revision, codeApp) == 1) {
            new AlertDialog.Builder(this)
                    .setMessage("检测到新版本是否立即下载")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ToastUtils.makeToastShort("正在下载,请稍后");
                            // The flag is set before the service starts, so a second tap during
                            // the download cannot start another version check.
                            AppConfig.IsCheck = true;
                            Intent intent = new Intent(MySetActivity.this, DownloadService.class);
                            intent.putExtra("downloadUrl", url);
                            startService(intent);
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();

        } else {
            ToastUtils.makeToastShort("已是最新版本");
        }
    }

}
