/*
 * Lists the member's doctors, fetched from the server each time the fragment starts. It opens a
 * chat or a doctor profile when the adapter reports a tap on a row's button or image. initData
 * parses the reply with Gson, keeps the list in data and passes it to the adapter. The two
 * AdvisoryListener methods then look up the tapped position, one through the adapter and one
 * through data.
 */
package com.spark.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.ChatActivity;
import com.spark.health.activity.DoctorInfoActivity;
import com.spark.health.adapter.ExSendListAdapter;
import com.spark.health.model.MyDoctorData;
import com.spark.health.model.MyDoctorList;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ExSendFrg extends Fragment implements ExSendListAdapter.AdvisoryListener {
    public static final String TAG = ExSendFrg.class.getSimpleName();
    private View view;
    private TextView tv_gone;
    private ListView listView;
    private ExSendListAdapter adapter;
    /**
     * Last list received; advisoryImg indexes it by position, so its order must match the
     * adapter's rows.
     */
    private List<MyDoctorData> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exchange_frg_send, container, false);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, e.g. when coming back from a chat or profile screen opened
        // here.
        initData();
    }

    private void initData() {
        String token = MyApp.loginMessage.getString("token", "");
        // Current time in milliseconds, sent as the timestamp body field.
        String timestamp = "" + new Date().getTime();
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/myDoctor.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                Gson gson = new Gson();
                // No code field is checked here; the whole body is mapped straight onto
                // MyDoctorList.
                MyDoctorList o = gson.fromJson(result, MyDoctorList.class);
                data = o.getData();
                // A null or empty list leaves the empty-state view visible and the adapter
                // unchanged.
                if (data != null && data.size() > 0) {
                    tv_gone.setVisibility(View.INVISIBLE);
                    adapter.updateRes(data);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---result---" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        tv_gone = (TextView) view.findViewById(R.id.tv_gone);
        listView = (ListView) view.findViewById(R.id.lv_send_exchange);
        // Passing this makes the fragment the adapter's AdvisoryListener, so taps arrive as
        // advisoryButton and advisoryImg calls.
        adapter = new ExSendListAdapter(getContext(), R.layout.exchange_frg_send_item, null, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void advisoryButton(int position) {
        String doctorRealName = adapter.getItem(position).getRealName();
        String doctorId = adapter.getItem(position).getId();
        String doctorHeadPic = adapter.getItem(position).getHeadPic();
        String memberId = adapter.getItem(position).getMemberId();
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("doctorRealName", doctorRealName);
        intent.putExtra("doctorHeadPic", doctorHeadPic);
        intent.putExtra("member_id", memberId);
        startActivity(intent);
    }

    @Override
    public void advisoryImg(int position) {
        LogUtils.e(TAG, "---sex---" + data.get(position).getSex());
        Intent intent = new Intent(getContext(), DoctorInfoActivity.class);
        Bundle bundle = new Bundle();
        // The whole MyDoctorData goes in as a Parcelable under doctorInfo, in a Bundle stored
        // under the data extra.
        bundle.putParcelable("doctorInfo", data.get(position));
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

}
