/*
 * Shows today's diet plan: a daily calorie target and today's recorded intake, each split into 60,
 * 15 and 25 percent shares in a grid, plus one tab page per meal period returned by the server.
 * onCreate fixes today's date into startTime and endTime, then requests the meal periods, and
 * finally picks the grid cells. When the meal-period request finishes, its callback builds one
 * SelectEatTimeFrg per title and opens the tab whose state is "2". Every onStart shows the loading
 * dialog and requests both today's food record and the standard calorie target, so the figures
 * refresh whenever the screen returns to view. The title bar's record action and the add icon open
 * other screens, passing the meal titles or the current tab index.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.KnowTabAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.fragment.SelectEatTimeFrg;
import com.spark.health.model.EatTime_Data;
import com.spark.health.model.EatTime_Json;
import com.spark.health.model.TimeState;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.view.MeasureViewPager;
import com.spark.health.view.TitleBar;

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

/**
 * 主题:饮食方案(填写信息:饮食-添加)
 *
 */
public class WriteDietSchemeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WriteDietSchemeActivity.class.getSimpleName();
    private ImageView imgAdd;
    private GridLayout gridLayout;
    /**
     * Grid cells picked by index in initData: child4, child7 and child10 get the target split, and
     * child5, child8 and child11 get the recorded split. tv_kcal_shiji shows the recorded total.
     */
    private TextView child4, child5, child7, child8, child10, child11, tv_eat_food_calorie, tv_kcal_shiji;
    private TabLayout tabLayout;
    private MeasureViewPager viewPager;
    /**
     * Meal period names in server order; index i pairs with list entry i and with the tab and
     * fragment at i.
     */
    public ArrayList<String> listTitles = new ArrayList<>();
    private KnowTabAdapter tabAdapter;
    /**
     * Both are set to today's "y-M-d" date in initView, so the food record query covers only the
     * current day as of screen creation.
     */
    private String startTime, endTime;
    /**
     * Parallel to listTitles, holding each period's name, time and state.
     */
    public List<TimeState> list = new ArrayList<>();

    /**
     * initView must come first, since initData reads gridLayout and getSelect's callback uses
     * viewPager and tabLayout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diet_scheme);
        initView();
        getSelect();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        initTheDay();
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health-records.example/app/uc/calculationStandardWeight.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(TAG + "2", "---result---" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String calorie = data.getString("calorie");
                        tv_eat_food_calorie.setText("控制饮食：" + calorie + "kcal");
                        // Splits the target 60/15/25, so "2000" gives 1200, 300 and 500.
                        // Integer.parseInt needs a whole-number string here, and the cast drops
                        // any fraction of each product.
                        child4.setText(((int) (Integer.parseInt(calorie) * 0.6)) + "");
                        child7.setText(((int) (Integer.parseInt(calorie) * 0.15)) + "");
                        child10.setText(((int) (Integer.parseInt(calorie) * 0.25)) + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.e(TAG, "---onError2---" + throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // The loading dialog is dismissed here, in initTheDay and in getSelect, each time
                // that request completes, whether or not it succeeded.
                LoadingDialogUtils.dismiss();
            }
        });

    }

    /**
     * Fetches the food record between startTime and endTime, fills in the recorded total and its
     * split, and compares that total with the recommended figure in the same entry.
     */
    private void initTheDay() {
        String timestamp = new Date().getTime() + "";
        String token = MyApp.loginMessage.getString("token", "");
        RequestParams params = new RequestParams("https://www.health-records.example/app/uc/queryMbFoodRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("startTime", startTime);
        params.addBodyParameter("endTime", endTime);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(TAG + "5", "---result----" + s);
                Gson gson = new Gson();
                EatTime_Json json = gson.fromJson(s, EatTime_Json.class);
                // Only the first element of data is read; an empty or missing list (e.g. an error
                // code) leaves the figures as they are.
                if (json.getData() == null || json.getData().isEmpty()) return;
                String calorie = json.getData().get(0).getRecommend_calorie();// 进餐推荐热量
                String caloriNow = json.getData().get(0).getCalorie();
                // Both figures are parsed as floats and truncated, so "1234.7" becomes 1234 and
                // splits into 740, 185 and 308.
                int now = (int) Float.parseFloat(caloriNow);
                tv_kcal_shiji.setText(now + "");
                child5.setText(((int) (now * 0.6)) + "");
                child8.setText(((int) (now * 0.15)) + "");
                child11.setText(((int) (now * 0.25)) + "");

                int recom = (int) Float.parseFloat(calorie);
                // Turns the total red once it exceeds the recommendation; nothing in this class
                // sets the colour back.
                if (now > recom) {
                    tv_kcal_shiji.setTextColor(getResources().getColor(R.color.colorRed));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.e(TAG, "---onError5----" + throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }

    /**
     * Loads the meal periods. The tabs and pages are built in onFinished, so they are set up even
     * when the request fails, in that case with no pages.
     */
    private void getSelect() {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health-records.example/app/findDitTime.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(TAG + "1", "---result---" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject js = (JSONObject) data.get(i);
                            String name = js.getString("name");
                            String time = js.getString("time");
                            String state = js.getString("state");
                            TimeState timeState = new TimeState(name, time, state);
                            // Appending to both lists in the same step keeps their indices
                            // aligned.
                            listTitles.add(name);
                            list.add(timeState);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.e(TAG, "---onError1---" + throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
                // Keeps every page alive rather than only the neighbours of the current one.
                viewPager.setOffscreenPageLimit(listTitles.size());
                List<Fragment> fragments = new ArrayList<>();
                for (int i = 0; i < listTitles.size(); i++) {
                    SelectEatTimeFrg frg = new SelectEatTimeFrg();
                    Bundle bundle = new Bundle();
                    // cateId is the 1-based position of the period in the server's list, not a
                    // value read from the reply.
                    bundle.putString("cateId", (i + 1) + "");
                    frg.setArguments(bundle);
                    fragments.add(frg);
                }
                tabAdapter = new KnowTabAdapter(getSupportFragmentManager(), fragments, listTitles);
                viewPager.setAdapter(tabAdapter);
                // Every entry with state "2" moves the pager, so when several match, the last one
                // stays selected.
                for(int i=0;i<list.size();i++){
                    String statenow = list.get(i).getState();
                    if(statenow.equals("2")){
                        viewPager.setCurrentItem(i);
                    }
                }
                // Linked after the adapter is set so the tabs are built from that adapter's pages.
                tabLayout.setupWithViewPager(viewPager);

            }
        });

    }

    /**
     * Fixed child indices tie this code to the grid's layout: reordering cells there changes which
     * values land where.
     */
    private void initData() {
        child4 = (TextView) gridLayout.getChildAt(4);
        child5 = (TextView) gridLayout.getChildAt(5);
        child7 = (TextView) gridLayout.getChildAt(7);
        child8 = (TextView) gridLayout.getChildAt(8);
        child10 = (TextView) gridLayout.getChildAt(10);
        child11 = (TextView) gridLayout.getChildAt(11);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_scheme_diet_write);
        titleBar.setTvTitle("饮食方案");
        titleBar.setRbBack(this);
        titleBar.setRbText(this, "记录");
        gridLayout = (GridLayout) findViewById(R.id.gridLayout_scheme_diet_write);
        tv_eat_food_calorie = (TextView) findViewById(R.id.tv_eat_food_calorie);
        tv_kcal_shiji = (TextView) findViewById(R.id.tv_kcal_shiji);

        tabLayout = (TabLayout) findViewById(R.id.tb_add_food);
        viewPager = (MeasureViewPager) findViewById(R.id.vp_food_remedy);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        imgAdd = (ImageView) findViewById(R.id.img_add_scheme_diet_write);
        imgAdd.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Month +1 because Calendar.MONTH is zero-based; there is no zero padding, e.g.
        // "2024-3-5".
        startTime = year + "-" + month + "-" + day;
        endTime = year + "-" + month + "-" + day;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            // The title bar's text action; the meal titles go along in the intent as listTitles.
            case R.id.rb_message_titleBar:
                Intent intent4 = new Intent(this, WriteDietRecordActivity.class);
                intent4.putStringArrayListExtra("listTitles", listTitles);
                startActivity(intent4);
                break;
            case R.id.img_add_scheme_diet_write:
                Intent intent5 = new Intent(this, WriteDietSelectActivity.class);
                // Passes the current tab index as item and the fixed jumpTag "2" to the selection
                // screen.
                int item = viewPager.getCurrentItem();
                intent5.putExtra("item", item);
                intent5.putExtra("jumpTag", "2");
                startActivity(intent5);
                break;
        }
    }
}
