/*
 * Knowledge screen that, when created, requests the article category list. It then builds one
 * KnowViewPagerFrg per category of type "1", passing that category's id as "cateId". The pages are
 * shown in a ViewPager linked to a scrollable TabLayout. initView must run before the reply
 * arrives, because getList uses viewPager and tabLayout.
 */
package com.spark.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.KnowTabAdapter;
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

public class KnowledgeFrg extends Fragment {
    private View view;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Only the most recently built page stays referenced here; all pages are held in dataFrg.
     */
    private KnowViewPagerFrg fragment;
    private List<Know_Data> data;
    private List<Fragment> dataFrg;
    public static final String TAG = KnowledgeFrg.class.getSimpleName();
    private KnowTabAdapter tabAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.knowledge_frg, container, false);
        initView();
        // Shown before the request; onFinished dismisses it whatever the outcome.
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        initData();
        return view;
    }

    public void initData() {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/queryCmsCate.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("cateName", "ARTICLE");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("code");
                    if (code.equals("0")) {
                        //返回值为0时,在拿到数据
                        Gson gson = new Gson();
                        Know_Json json1 = gson.fromJson(result, Know_Json.class);
                        data = json1.getData();
                        // A null or empty category list builds no tabs and leaves the pager
                        // without an adapter.
                        if (data != null && data.size() > 0) {
                            getList();
                        }
                    } else {
                        // A non-zero code shows the server message and builds no tabs.
                        ToastUtils.makeToastShort(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged, with no toast.
                LogUtils.e(TAG, "----onError-----" + ex.toString());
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
     * 请求返回list之后,使用
     */
    private void getList() {
        int size = data.size();
        List<String> titles = new ArrayList<>();
        dataFrg = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            // Only type "1" categories become tabs. Fragment and title are added together so
            // indices stay aligned, so categories of types 1, 2, 1 give two tabs.
            if ("1".equals(data.get(i).getType())) {
                String name = data.get(i).getName();
                fragment = new KnowViewPagerFrg();
                Bundle bundle = new Bundle();
                bundle.putString("cateId", data.get(i).getId());
                fragment.setArguments(bundle);
                dataFrg.add(fragment);
                titles.add(name);
            }
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        tabAdapter = new KnowTabAdapter(getChildFragmentManager(), dataFrg, titles);
        viewPager.setAdapter(tabAdapter);

        // Builds the tabs from the pager adapter's page titles, so it must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void initView() {

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar_knowledge);
        titleBar.setTvTitle("知识库");
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout_knowledge);
        viewPager = (ViewPager) view.findViewById(R.id.vp_knowledge);

        // Scrollable mode lets many category tabs scroll instead of squeezing into the screen
        // width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    }
}
