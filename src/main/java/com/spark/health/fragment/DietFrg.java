/*
 * Shows the member's diet record under five meal headings, loaded from one server request made
 * when the view is created. onCreateView fills listTitles, and initView builds the list and its
 * adapter from those headings. initData then posts the request; on a code of "0" with data, it
 * hands the rows to the adapter and hides the empty-state view.
 */
package com.spark.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteDietAdapter;
import com.spark.health.model.EatTime_Data;
import com.spark.health.model.EatTime_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DietFrg extends Fragment {
    private static final String TAG = DietFrg.class.getSimpleName();
    private View view;
    private TextView tv_gone;
    /**
     * Meal headings passed to the adapter; onCreateView adds the five entries in the order of the
     * day's meals.
     */
    private ArrayList<String> listTitles = new ArrayList<>();
    private WriteDietAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_write_diet_record, container, false);
        listTitles.add("早餐");
        listTitles.add("上午加餐");
        listTitles.add("中餐");
        listTitles.add("下午加餐");
        listTitles.add("晚餐");
        if (listTitles != null && listTitles.size() > 0) {
            initView();
            initData();
        }
        return view;
    }

    private void initView() {
        ((TitleBar) view.findViewById(R.id.titleBar_write_diet_record)).setTvTitle("饮食记录");
        tv_gone = (TextView) view.findViewById(R.id.tv_gone);
        ListView lv_diet_record = (ListView) view.findViewById(R.id.lv_diet_record);
        // The adapter gets the headings now and no rows; updateRes supplies the rows once the
        // response arrives.
        adapter = new WriteDietAdapter(getContext(), R.layout.diet_record_lv_items, null, listTitles);
        lv_diet_record.setAdapter(adapter);
    }

    private void initData() {
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        String token = MyApp.loginMessage.getString("token", "");
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMbFoodRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        // The typed callback has xUtils convert the response body into EatTime_Json before
        // onSuccess runs.
        x.http().post(params, new Callback.CommonCallback<EatTime_Json>() {
            @Override
            public void onSuccess(EatTime_Json result) {
                LogUtils.e(TAG, "---result----" + result.toString());
                String code = result.getCode();
                // A code other than "0", or a null or empty data list, leaves the adapter as it
                // was and the empty-state view visible.
                if (code.equals("0")) {
                    if (result.getData() != null && (result.getData().size() > 0)) {
                        tv_gone.setVisibility(View.INVISIBLE);
                        List<EatTime_Data> res = result.getData();
                        adapter.updateRes(res);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged; the screen keeps its empty state and onFinished
                // still closes the dialog.
                LogUtils.e(TAG, "---onError----" + ex.toString());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened at the start of initData, after success, error or
                // cancellation.
                LoadingDialogUtils.dismiss();
            }
        });
    }
}
