/*
 * Shows one day's food records for the category passed in the "cateId" argument as a list.
 * initView runs first from onCreateView: it creates the adapter and placeholder text and sets
 * startTime and endTime, which every request sends. Each onResume rereads cateId and, when it is
 * non-empty, posts it with that date range. The callback flattens a three-level response into
 * EatListItem rows: date groups, then entries within a group that carry a state and a JSON-encoded
 * details string, then the food objects inside that string.
 */
package com.spark.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.FoodInfoAda;
import com.spark.health.model.EatListItem;
import com.spark.health.model.EatTime_Data;
import com.spark.health.model.EatTime_Json;
import com.spark.health.model.EatTime_Value;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.view.MeasureListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectEatTimeFrg extends Fragment{
    private static final String TAG = SelectEatTimeFrg.class.getSimpleName();
    private View view;
    /**
     * Read from the arguments on every resume; when it is missing or empty, no request is made.
     */
    private String cateId;
    /**
     * Set once in initView, so the range is the day the view was created, not the day of each
     * reload.
     */
    private String startTime;
    private String endTime;
    private MeasureListView lv_eat_food;
    private FoodInfoAda adapter;
    private TextView tv_gone;
    /**
     * Rebuilt from nothing on every successful response, so a reload replaces the rows instead of
     * adding to them.
     */
    private List<EatListItem> listItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.select_eat_food_frg,container,false);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment must be created with an arguments bundle, because it is read here with no
        // null check.
        cateId = getArguments().getString("cateId");
        if (cateId==null || cateId.equals("")){
            return;
        }
        // Because this runs on every resume, returning to the screen reloads the list.
        initData();

    }

    /**
     * 数据加载
     */
    private void initData() {
        // Epoch milliseconds written as a decimal string.
        String timestamp=""+new Date().getTime();
        // Falls back to an empty string when nothing is stored under "token", and the request is
        // still sent.
        String token=MyApp.loginMessage.getString("token","");
        String uri="https://www.health-app.example/app/uc/queryMbFoodRecord.do";
        RequestParams params=new RequestParams(uri);
        params.addHeader("X-Requested-With","XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp",timestamp);//时间戳
        // The category id is sent under the body name "state".
        params.addBodyParameter("state",cateId);
        params.addBodyParameter("startTime",startTime);//开始时间
        params.addBodyParameter("endTime",endTime);//结束时间
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result----"+result);
                try {
                    Gson gson=new Gson();
                    EatTime_Json eatTime_json=gson.fromJson(result,EatTime_Json.class);
                    // Only code "0" is acted on; any other code leaves the list unchanged and
                    // shows no message.
                    if (eatTime_json.getCode().equals("0")){
                        List<EatTime_Data> eatTimeDatas = eatTime_json.getData();
                        listItems = new ArrayList<>();
                        if (eatTimeDatas!=null && eatTimeDatas.size()>0){
                            for (int i = 0; i <eatTimeDatas.size() ; i++) {
                                String time = eatTimeDatas.get(i).getKey();
                                List<EatTime_Value> value = eatTimeDatas.get(i).getValue();
                                for (int j = 0; j <value.size() ; j++) {
                                    String state = value.get(j).getState();
                                    String details = value.get(j).getDetails();
                                    // Each entry's details field is itself a JSON array in a
                                    // string. If that string is malformed, JSONException leaves
                                    // the loop before updateRes, so the whole response is dropped
                                    // and the previous rows stay.
                                    JSONArray jsonArray=new JSONArray(details);
                                    for (int k = 0; k <jsonArray.length() ; k++) {
                                        EatListItem eatListItem=new EatListItem();
                                        JSONObject jsonObject = jsonArray.optJSONObject(k);
                                        // optString yields an empty string for a missing key, so
                                        // an absent field becomes "" rather than failing.
                                        String number = jsonObject.optString("number");
                                        String units=jsonObject.optString("units");
                                        String name=jsonObject.optString("name");
                                        String cover=jsonObject.optString("cover");
                                        String amount=jsonObject.optString("amount");
                                        String calorie=jsonObject.optString("calorie");
                                        String id=jsonObject.optString("id");

                                        eatListItem.setName(name);
                                        eatListItem.setUnits(units);
                                        eatListItem.setAmount(amount);
                                        eatListItem.setCalorie(calorie);
                                        eatListItem.setCover(cover);
                                        eatListItem.setId(id);
                                        eatListItem.setNumber(number);
                                        // Each food row carries its entry's state and its group's
                                        // key. For example, a group with one entry listing three
                                        // foods, followed by a group with one entry listing two,
                                        // gives five rows, and the first three share the first
                                        // key.
                                        eatListItem.setState(state);
                                        eatListItem.setTime(time);

                                        listItems.add(eatListItem);
                                    }
                                }
                            }
                        }

                        // When nothing was parsed, the adapter keeps its earlier rows and the
                        // placeholder keeps its visibility.
                        if (listItems==null || listItems.size()<=0){
                            return;
                        }
                        // INVISIBLE hides the empty-list text but keeps its space in the layout.
                        tv_gone.setVisibility(View.INVISIBLE);
                        adapter.updateRes(listItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"---e----"+e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; the user sees no message.
                LogUtils.e(TAG,"---onError----"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error or cancel, so any loading dialog is closed
                // whatever the outcome.
                LoadingDialogUtils.dismiss();
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initView() {
        lv_eat_food = view.findViewById(R.id.lv_eat_food);
        // The adapter starts with no data; rows arrive later through updateRes.
        adapter = new FoodInfoAda(getContext(),R.layout.food_info_ada_items,null);
        lv_eat_food.setAdapter(adapter);
        tv_gone = view.findViewById(R.id.tv_gone);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added. Month and day are not zero-padded, so
        // the third month's fifth day ends in "-3-5".
        int month= calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        startTime = year+"-"+month+"-"+day;
        endTime = year+"-"+month+"-"+day;
    }
}
