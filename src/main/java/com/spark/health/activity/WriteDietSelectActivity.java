/*
 * Screen where the user picks foods from a category grid and saves them as one diet record. On
 * creation it seeds the selection list cons from any foodInfo extra, builds the grid, then posts a
 * category query whose parsed data fills the adapter. Tapping a cell opens FoodInfoActivity and
 * the search button opens SearchActivity, both for a result, and onActivityResult appends the
 * foods they return to cons. The confirm button turns every entry in cons into a JSON array and
 * posts it with a date string and a state derived from item, closing the screen when the server
 * answers code "0".
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteDietSelectGridAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.FoodSelect;
import com.spark.health.model.FoodSelectData;
import com.spark.health.model.Name_Items;
import com.spark.health.utils.DateUtil;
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
import org.xutils.x;

/**
 * des: 饮食种类选择
 */
public class WriteDietSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = WriteDietSelectActivity.class.getSimpleName();
    /**
     * Category list from the last successful query; null until the request succeeds.
     */
    private List<FoodSelectData> data;
    private WriteDietSelectGridAda adapter;
    /**
     * Request codes given to startActivityForResult for the detail and search screens.
     */
    private static final int DIETSELECT=1010;
    private static final int SEARCH=1011;
    private GridView gv_food_select;
    /**
     * Meal index from the caller, -1 when the extra is absent; it is forwarded to both child
     * screens and sent as state item+1, so item 0 gives state "1" and the default gives "0".
     */
    private int item;
    /**
     * Foods chosen so far, kept across returns from the child screens; addAll appends without
     * removing duplicates, so the same food returned twice is sent twice.
     */
    private ArrayList<Name_Items> cons=new ArrayList<>();
    /**
     * Forwarded to both child screens; the value "1" hides the confirm button in initView.
     */
    private String jumpTag;//来源标识
    private Button yes_send_food;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diet_select);
        jumpTag=getIntent().getStringExtra("jumpTag");
        // Read before initView and the request so item and jumpTag are set before any click can
        // forward them.
        item=getIntent().getIntExtra("item",-1);
        //食材选中状态
        ArrayList<Name_Items> foodInfo = getIntent().getParcelableArrayListExtra("foodInfo");
        // Copies only a non-null, non-empty list, so addAll is never called with null.
        if (foodInfo!=null&&foodInfo.size()>0){
            cons.addAll(foodInfo);
        }
        initView();
        //进行网络请求
        LoadingDialogUtils.showProgress(this,"正在加载中~");
        initData();
    }

    /**
     * Posts the login token from loginMessage (empty string when absent), the current millisecond
     * timestamp and cateName FOOD, then replaces the grid contents with the returned data.
     */
    private void initData() {
        String token = MyApp.loginMessage.getString("token","");
        String timestamp=new Date().getTime()+"";
        RequestParams params=new RequestParams("https://www.service.example/app/queryCmsCate.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("cateName", "FOOD");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    // The code field is checked first, so a non-"0" reply skips Gson parsing; a
                    // missing code throws JSONException, which is caught and only printed.
                    JSONObject object2=new JSONObject(result);
                    String code=object2.getString("code");
                    if (code.equals("0")){
                        Gson gson=new Gson();
                        FoodSelect foodSelect = gson.fromJson(result, FoodSelect.class);
                        data = foodSelect.getData();
                        // Safe because initView created the adapter before initData runs.
                        adapter.updateRes(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the grid keeps the empty state it was created with.
                LogUtils.e(TAG, "---onError---" + ex.toString());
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

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_select_diet_write);
        titleBar.setTvTitle("饮食分类");
        titleBar.setRbBack(this);
        titleBar.setRbText(this, "搜索");

        yes_send_food = (Button) findViewById(R.id.yes_send_food);

        gv_food_select = (GridView) findViewById(R.id.gv_food_select);
        // Created with a null list; contents arrive when the category query succeeds.
        adapter = new WriteDietSelectGridAda(this, R.layout.activity_write_diet_scheme_item, null);
        gv_food_select.setAdapter(adapter);
        gv_food_select.setOnItemClickListener(this);

        yes_send_food.setOnClickListener(this);
        // Compared as "1".equals(jumpTag), so a missing extra leaves the button visible.
        if ("1".equals(jumpTag)){
            yes_send_food.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both title bar buttons route here because initView passed this to setRbBack and
        // setRbText.
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            //搜索
            case R.id.rb_message_titleBar:
                // The search screen gets the same item and jumpTag; its result comes back with
                // resultCode 1111.
                Intent intentSearch=new Intent(this, SearchActivity.class);
                intentSearch.putExtra("food", "isFood");
                intentSearch.putExtra("item",item);
                intentSearch.putExtra("jumpTag", jumpTag);
                startActivityForResult(intentSearch, SEARCH);
                break;
            case R.id.yes_send_food:
                send();
                break;
        }
    }

    /**
     * Sends all of cons as one record, or only shows a toast when nothing has been selected.
     */
    private void send() {
        //添加饮食记录
        try {
            if (cons.size()>0){
                String token = MyApp.loginMessage.getString("token","");
                String timestamp=new Date().getTime()+"";
                // The date string is derived by DateUtil from the same timestamp sent in the
                // request.
                String timesDate = DateUtil.getTimesDate(timestamp);
                JSONArray jArr=new JSONArray();
                // Each selected food becomes one object with number, units, name, cover, amount,
                // calorie and id.
                for (int i = 0; i < cons.size(); i++) {
                    JSONObject jobj=new JSONObject();
                    jobj.put("number",cons.get(i).getNumber());
                    jobj.put("units",cons.get(i).getUnits());
                    jobj.put("name",cons.get(i).getName());
                    jobj.put("cover",cons.get(i).getCover());
                    jobj.put("amount",cons.get(i).getAmount());
                    jobj.put("calorie",cons.get(i).getCalorie());
                    jobj.put("id",cons.get(i).getId());
                    jArr.put(jobj);
                }
                RequestParams params=new RequestParams("https://www.service.example/app/uc/updateMbFoodRecord.do");
                params.addHeader("X-Requested-With", "XMLHttpRequest");
                params.addHeader("token",token);
                params.addBodyParameter("timestamp", timestamp);
                params.addBodyParameter("details", jArr.toString());
                params.addBodyParameter("dateTime", timesDate);
                // Meal state is the zero-based item plus one, for example item 2 becomes "3".
                params.addBodyParameter("state", (item+1)+"");
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(TAG,"--result-----"+result);
                        try {
                            JSONObject object=new JSONObject(result);
                            String code = object.getString("code");
                            if (code.equals("0")){
                                ToastUtils.makeToastShort("添加成功");
                                // The screen closes only on code "0"; any other code shows the
                                // server message and keeps the selection.
                                finish();
                            }else {
                                ToastUtils.makeToastShort(object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.e(TAG,"---onError----"+ex.toString());
                        ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }else {
                ToastUtils.makeToastShort("请选择食物");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //得到点击的数据传递个下一个页面
        Intent intent = new Intent(this, FoodInfoActivity.class);
        // The clicked food's id and name go to the detail screen along with the source tag and
        // meal index.
        intent.putExtra("id", adapter.getItem(position).getId());
        intent.putExtra("name", adapter.getItem(position).getName());
        intent.putExtra("jumpTag", jumpTag);
        intent.putExtra("item",item);
        startActivityForResult(intent, DIETSELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by resultCode, not requestCode: FoodInfoActivity.FOODINFO marks
        // the detail screen and 1111 marks the search screen, and both append their foodInfo list
        // to cons.
        if (resultCode==FoodInfoActivity.FOODINFO){//代表着这是来自fooInfoAct
            ArrayList<Name_Items> foodInfo = data.getParcelableArrayListExtra("foodInfo");
            cons.addAll(foodInfo);
        }
        if (resultCode==1111){//代表着这是来自SearchAct
            ArrayList<Name_Items> foodInfo = data.getParcelableArrayListExtra("foodInfo");
            cons.addAll(foodInfo);
        }
    }
}
