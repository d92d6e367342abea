/*
 * Loads the medicine categories once and builds one SelectNameFrg tab per category whose type is
 * "1". Each tab receives its category id, the content "medicines" and this screen's jumpTag.
 * onCreate shows the loading dialog before the request, and onFinished dismisses it. If the
 * request fails or returns no categories, the pager is never given an adapter and the screen stays
 * empty apart from the toast.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.KnowTabAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.fragment.SelectNameFrg;
import com.spark.health.model.Know_Data;
import com.spark.health.model.Know_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 药品分类: one SelectNameFrg tab per drug category. jumpTag "1" browses (药品百科), "2" picks a drug.
 */
public class SelectNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectNameActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Read from the intent; it chooses the title and is passed on unchanged to every tab.
     */
    private String jumpTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_name);
        // Read before initView and before the request, since the title and the fragment arguments
        // both depend on it.
        jumpTag = getIntent().getStringExtra("jumpTag");
        initView();
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        initData();
    }

    private void initData() {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/queryCmsCate.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        // The category group is requested in upper case, while the fragments are told "medicines"
        // in lower case.
        params.addBodyParameter("cateName", "MEDICINES");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("code").equals("0")) {
                        // The whole body is parsed a second time with Gson into the category
                        // models once the code check has passed.
                        List<Know_Data> data = new Gson().fromJson(result, Know_Json.class).getData();
                        // Null or empty data skips getList, so no tabs are built.
                        if (data != null && data.size() > 0) {
                            getList(data);
                        }
                    } else {
                        ToastUtils.makeToastShort(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "----onError-----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }

    /**
     * 每个分类一个tab, as KnowledgeFrg builds its tabs.
     */
    private void getList(List<Know_Data> data) {
        List<String> titles = new ArrayList<>();
        List<Fragment> dataFrg = new ArrayList<>();
        for (Know_Data know_data : data) {
            // Entries of any other type are skipped. Fragments and titles are added together, so
            // both lists keep the same length and order.
            if ("1".equals(know_data.getType())) {
                SelectNameFrg fragment = new SelectNameFrg();
                Bundle bundle = new Bundle();
                bundle.putString("cateId", know_data.getId());
                bundle.putString("cateName", "medicines");
                bundle.putString("jumpTag", jumpTag);
                // The arguments are set before the fragment is handed to the adapter, so they are
                // in place whenever the fragment is created.
                fragment.setArguments(bundle);
                dataFrg.add(fragment);
                titles.add(know_data.getName());
            }
        }
        // The pager gets its adapter before setupWithViewPager, so the tabs are built from the
        // pages already present.
        viewPager.setAdapter(new KnowTabAdapter(getSupportFragmentManager(), dataFrg, titles));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_select_name);
        titleBar.setTvTitle("1".equals(jumpTag) ? "药品百科" : "选择药品");
        titleBar.setRbBack(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_select_name);
        viewPager = (ViewPager) findViewById(R.id.vp_select_name);
        // Scrollable mode fits any number of categories instead of squeezing them into the screen
        // width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
        }
    }
}
