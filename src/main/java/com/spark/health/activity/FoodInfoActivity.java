/*
 * Lists the foods of one category, fetched page by page from a POST endpoint with optional search
 * text, and lets the user set amounts or open details. The intent supplies the category id, the
 * title, an int that is passed on to search, and jumpTag, which decides what a row tap does: "2"
 * opens a number picker that sets the row's amount, and "1" opens FoodDetailsActivity and hides
 * the confirm button. Typing, pull-to-refresh and clearing the search box reload from page 1, and
 * stopping at the bottom of the list requests the next page. Confirm collects the rows that have
 * an amount, plus any items returned from SearchActivity, and returns them to the caller.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.FoodInfoAda1;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Name_Data;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Name_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FoodInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private static final String TAG = FoodInfoActivity.class.getSimpleName();
    /**
     * Request code for SearchActivity; onActivityResult checks only the result code, not this
     * value.
     */
    private static final int SEARCH = 1111;
    /**
     * Result code the caller receives along with the picked foods under "foodInfo".
     */
    public static final int FOODINFO = 1001;
    private EditText et_search;
    private ImageView iv_search_clear;
    private ListView lv;
    private String name;
    private String id;
    /**
     * Read with -1 as the default and only forwarded to SearchActivity.
     */
    private int item;
    /**
     * Compared with "1" and "2"; any other value, including a missing one, makes row taps do
     * nothing and leaves the confirm button visible.
     */
    private String jumpTag;
    private FoodInfoAda1 adapter;
    private SwipeRefreshLayout refresh;
    private boolean isBottom;
    private int curPage = 1;
    /**
     * Trimmed search text; null until the user first types.
     */
    private String searchValue;
    private ArrayList<Name_Items> items;
    /**
     * Foods to hand back: filled from SearchActivity results and, on confirm, from rows that have
     * an amount.
     */
    private ArrayList<Name_Items> cons = new ArrayList<>();
    private NumberPickerView nbv_food_info;
    private PopupWindowUtils windowUtils;
    /**
     * Row index saved by onItemClick and used when the picker's confirm button writes the amount.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_info);

        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        item = getIntent().getIntExtra("item",-1);
        jumpTag = getIntent().getStringExtra("jumpTag");
        initView();
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        String token = MyApp.loginMessage.getString("token", "");
        final String timestamp = "" + new Date().getTime();//当前时间
        LoadingDialogUtils.showProgress(this,"正在加载中~");

        RequestParams params = new RequestParams("https://www.health.example/app/queryContentList.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp",timestamp);
        params.addBodyParameter("cateId",id);
        params.addBodyParameter("content","food");
        // The search text and page are copied into final locals so the callback can compare them
        // with the fields as they stand when the reply arrives.
        final String query = searchValue;
        final int page = curPage;
        params.addBodyParameter("searchValue",query);
        params.addBodyParameter("curPage",""+page);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result---"+result);
                // A reply for text that has since changed would replace or extend the newer results.
                if (!TextUtils.equals(query, searchValue)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        Gson gson = new Gson();
                        Name_Json name_json = gson.fromJson(result, Name_Json.class);
                        Name_Data data = name_json.getData();
                        items = data.getItems();
                        // A null list changes nothing. A non-null list, even an empty one, goes to
                        // the adapter, replacing rows on page 1 and appending on later pages; an
                        // empty later page steps the counter back, so that page is asked for again.
                        if (items != null) {
                            if (page == 1) {
                                adapter.updateRes(items);
                            } else {
                                adapter.addDataRes(items);
                                // Example: page 3 comes back empty while curPage is still 3, so
                                // curPage drops to 2 and the next stop at the bottom asks for page
                                // 3 again. If a refresh has reset curPage to 1 in the meantime, it
                                // is left alone.
                                if (items.isEmpty() && curPage == page) curPage = page - 1;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"---onError---"+e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG,"---onError---"+ex.toString());
                // A failed later page is stepped back the same way as an empty one. Page 1 is
                // never stepped back, and the user sees no message.
                if (page > 1 && curPage == page) curPage = page - 1;// 该页重新加载
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Also runs after a stale reply returned early, so the dialog and the spinner stop
                // in that case too.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);//停止刷新
                }
            }
        });
    }

    private void initView() {
        /**
         * titleBar
         */
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_food_info);
        titleBar.setTvTitle(name);
        titleBar.setRbBack(this);
        titleBar.setRbText(this, "搜索");

        /**
         * 搜索
         */
        et_search = (EditText) findViewById(R.id.et_search);
        // Every text change reloads page 1 through afterTextChanged.
        et_search.addTextChangedListener(this);//文本改变的监听

        iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
        iv_search_clear.setOnClickListener(this);

        /**
         * 确定添加
         */
        Button yes_add_food = (Button) findViewById(R.id.yes_add_food);
        // With jumpTag "1" a row tap only opens details, so there is nothing to confirm and the
        // button is hidden.
        if (jumpTag != null && jumpTag.equals("1")) {
            yes_add_food.setVisibility(View.GONE);
        }
        yes_add_food.setOnClickListener(this);
        /**
         * 列表
         */
        lv = (ListView) findViewById(R.id.lv_food_info);
        adapter = new FoodInfoAda1(this,R.layout.food_info_ada_items,null);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);

        //刷新
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.backgroundBlue); // 设置圆圈的颜色
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite); // 设置圆圈的背景
        refresh.setOnRefreshListener(this);// 下拉的监听事件
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar://跳转到搜索
                Intent intent1 = new Intent(this,SearchActivity.class);
                intent1.putExtra("food","isFood");
                intent1.putExtra("item",item);
                intent1.putExtra("jumpTag",jumpTag);
                intent1.putExtra("select","select");
                // The search screen receives the same item and jumpTag, and its picks come back
                // through onActivityResult.
                startActivityForResult(intent1,SEARCH);
                break;
            case R.id.iv_search_clear:
                //清空搜索框里的数据
                et_search.setText("");
                initData();
                iv_search_clear.setVisibility(View.GONE);
                break;
            case R.id.yes_add_food:
                //点击确定的时候把添加的食物添加到列表中
                if (adapter != null && adapter.getCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Rows without an amount are skipped; in this class an amount is set
                        // through the number picker.
                        if (adapter.getItem(i).getNumber() != null) {
                            Name_Items name_items = adapter.getItem(i);
                            cons.add(name_items);
                        }
                    }
                }

                // Items added from search count too, so confirm succeeds even when no row here has
                // an amount.
                if (cons.size() > 0) {
                    Intent intent = new Intent(this,WriteDietSelectActivity.class);
                    intent.putParcelableArrayListExtra("foodInfo",cons);
                    // The caller sees FOODINFO as the result code, and the intent carries the list
                    // under "foodInfo".
                    setResult(FOODINFO,intent);
                    finish();
                } else {
                    ToastUtils.makeToastShort("请添加食物");
                }
                break;
            case R.id.tv_select_no:
                windowUtils.dismiss();
                break;
            case R.id.tv_select_yes:
                // Example: if the picker shows "120", the row at the saved position gets number
                // "120" and the list is redrawn to show it.
                String contentByCurrValue = nbv_food_info.getContentByCurrValue();
                Name_Items item1 = adapter.getItem(position);
                item1.setNumber(contentByCurrValue);
                adapter.notifyDataSetChanged();
                windowUtils.dismiss();
                break;
        }
    }

    /**
     * 跳转到详情
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //展开popup
        this.position = position;
        // Value "2" opens the amount picker anchored at the tapped row, "1" opens details, and any
        // other value does nothing.
        if ("2".equals(jumpTag)) {

            // A new popup helper is created on each tap, and the picker and buttons are looked up
            // in its view each time; their clicks are handled in onClick.
            windowUtils = new PopupWindowUtils(this);
            View vi = windowUtils.show(R.layout.food_info_add_popu, view);
            /**
             * 点击事件
             */
            nbv_food_info = (NumberPickerView) vi.findViewById(R.id.nbv_food_info);
            // The 51 slots hold 0, 10, ..., 500: the loop runs i from 0 to 500 in steps of 10, and
            // j ends at 51, the array length.
            String[] str = new String[51];
            //0到500，步长10
            int j = 0;
            for (int i = 0; i <= 500; i+=10) {
                str[j] = ""+i;
                j++;
            }
            nbv_food_info.refreshByNewDisplayedValues(str);

            TextView tv_select_yes = (TextView) vi.findViewById(R.id.tv_select_yes);
            TextView tv_select_no = (TextView) vi.findViewById(R.id.tv_select_no);

            tv_select_no.setOnClickListener(this);
            tv_select_yes.setOnClickListener(this);

        } else if ("1".equals(jumpTag)) {
            Name_Items name_items = adapter.getItem(position);

            Intent intent = new Intent(this, FoodDetailsActivity.class);
            intent.putExtra("item",name_items);
            intent.putExtra("foodInfo", "word");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2222 is handled, whatever the request code; the returned items are
        // appended to cons and returned on confirm.
        if (resultCode == 2222) {
            ArrayList<Name_Items> foodInfo = data.getParcelableArrayListExtra("foodInfo");
            cons.addAll(foodInfo);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        searchValue = et_search.getText().toString().trim();
        // The clear icon is only made visible here; only the clear button hides it again.
        if (!searchValue.equals("") && searchValue.length() > 0) {//有内容
            iv_search_clear.setVisibility(View.VISIBLE);
        }
        // Each text change resets to page 1 and sends a request; initData's callback drops replies
        // for text that has since changed.
        curPage = 1;
        initData();
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        initData();//加载数据
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //条件1，滚动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            // Example: after pages 1 and 2, stopping at the bottom sets curPage to 3 and requests
            // it; an empty or failed reply steps it back to 2.
            curPage++;
            initData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滚动到最后,条件个数=第一个可见的序号+一屏显示的个数=总的数量
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Example: first visible 40, 10 visible, 50 total gives 40 + 10 = 50, so the bottom is
            // reached. An empty list also counts, since 0 + 0 = 0.
            isBottom = true;
        } else {
            isBottom = false;
        }
    }
}
