/*
 * Searches foods when the "food" extra is present and medicines otherwise, in a paged list.
 * initData loads a page on start, again from page 1 on each text change, and the next page when
 * the list settles at its bottom. Each request remembers its query and page, so an outdated reply
 * is dropped, and an empty or failed later page moves curPage back. In pick mode, tapping a row
 * opens a quantity picker; confirming stores the number on the item and adds it to cons, which the
 * confirm button returns. In browse mode, tapping a row opens the details.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.spark.health.adapter.FoodInfoAda2;
import com.spark.health.adapter.SelectNameAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.base.BaseAdapterEnhance;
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

/**
 * 搜索食物 (extra "food"), or medicines without it. jumpTag "2" picks quantities like FoodInfoActivity and
 * returns them under "foodInfo": result 2222 when started with "select" (FoodInfoActivity), else 1111.
 * jumpTag "1" opens the details.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private EditText et_search;
    private ImageView iv_search_clear;
    private BaseAdapterEnhance<Name_Items> adapter;
    /**
     * Only whether this is null matters: it chooses the request content, the hint, the adapter and
     * the detail screen.
     */
    private String food;
    private String jumpTag;
    /**
     * Only whether this is null matters; it chooses the result code.
     */
    private String select;
    /**
     * Recomputed on every onScroll and read when scrolling stops.
     */
    private boolean isBottom;
    /**
     * The page of the latest request. It goes up before a next-page request and back down when
     * that page fails or comes back empty.
     */
    private int curPage = 1;
    /**
     * Null until the first text change, so the first load is made with no typed text.
     */
    private String searchValue;
    /**
     * Items given a quantity. Kept across searches, since a new search replaces the list.
     */
    private ArrayList<Name_Items> cons = new ArrayList<>();
    /**
     * The picker in the currently open popup; each row tap in pick mode replaces it.
     */
    private NumberPickerView nbv_food_info;
    private PopupWindowUtils windowUtils;
    /**
     * The row last tapped. tv_select_yes reads it, so it must be set before the popup's confirm
     * runs.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        food = getIntent().getStringExtra("food");
        jumpTag = getIntent().getStringExtra("jumpTag");
        select = getIntent().getStringExtra("select");
        initView();
        initData();
    }

    private void initData() {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = "" + new Date().getTime();
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        RequestParams params = new RequestParams("https://www.health.example/app/queryContentList.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("content", food == null ? "medicines" : "food");
        // Copied before the asynchronous call, because typing or scrolling may change searchValue
        // and curPage before the reply arrives.
        final String query = searchValue;
        final int page = curPage;
        params.addBodyParameter("searchValue", query);
        params.addBodyParameter("curPage", "" + page);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                // A reply for text that has since changed would replace or extend the newer results.
                if (!TextUtils.equals(query, searchValue)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        ArrayList<Name_Items> items = new Gson().fromJson(result, Name_Json.class).getData().getItems();
                        // Page 1 replaces the list and any later page appends to it.
                        if (page == 1) {
                            adapter.updateRes(items);
                        } else {
                            adapter.addDataRes(items);
                            // Trace: if page 3 comes back empty, curPage returns to 2, so the next
                            // scroll to the bottom asks for page 3 again instead of 4. The curPage
                            // == page check leaves the value alone when a newer request has
                            // already changed it.
                            if ((items == null || items.isEmpty()) && curPage == page) curPage = page - 1;
                        }
                    } else {
                        ToastUtils.makeToastShort(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
                // Page 1 is never rolled back, so curPage stays at 1 or above.
                if (page > 1 && curPage == page) curPage = page - 1;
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

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_search);
        titleBar.setTvTitle("搜索");
        titleBar.setRbBack(this);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint(food == null ? "搜索药品" : "搜索食物");
        et_search.addTextChangedListener(this);
        iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
        iv_search_clear.setOnClickListener(this);

        Button yes_add_search = (Button) findViewById(R.id.yes_add_search);
        // Browse mode hides the confirm button, since nothing is collected there.
        if ("1".equals(jumpTag)) {
            yes_add_search.setVisibility(View.GONE);
        }
        yes_add_search.setOnClickListener(this);

        ListView lv = (ListView) findViewById(R.id.lv_search);
        // Both adapters start with no data; the first reply fills them through updateRes.
        if (food != null) {
            adapter = new FoodInfoAda2(this, R.layout.food_info_ada_items, null);
        } else {
            adapter = new SelectNameAdapter(this, R.layout.fragment_select_name_frg_item, null, null);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.iv_search_clear:
                // afterTextChanged reloads page 1.
                et_search.setText("");
                iv_search_clear.setVisibility(View.GONE);
                break;
            case R.id.yes_add_search:
                // Confirming with nothing chosen shows a toast and keeps the screen open.
                if (cons.size() > 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("foodInfo", cons);
                    setResult(select != null ? 2222 : 1111, intent);
                    finish();
                } else {
                    ToastUtils.makeToastShort(food == null ? "请添加药品" : "请添加食物");
                }
                break;
            case R.id.tv_select_no:
                windowUtils.dismiss();
                break;
            case R.id.tv_select_yes:
                // The row index saved by onItemClick picks the item, and the picker's current
                // label, for example "120", becomes its number.
                Name_Items item = adapter.getItem(position);
                item.setNumber(nbv_food_info.getContentByCurrValue());
                // Confirming the same object again only updates its number, because contains finds
                // it already in the list.
                if (!cons.contains(item)) {
                    cons.add(item);
                }
                adapter.notifyDataSetChanged();
                windowUtils.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        // A jumpTag other than "1" or "2" makes row taps do nothing.
        if ("2".equals(jumpTag)) {
            windowUtils = new PopupWindowUtils(this);
            View vi = windowUtils.show(R.layout.food_info_add_popu, view);
            nbv_food_info = (NumberPickerView) vi.findViewById(R.id.nbv_food_info);
            //0到500，步长10
            String[] str = new String[51];
            for (int i = 0; i < str.length; i++) {
                // Trace: i from 0 to 50 gives the labels "0", "10", and so on up to "500"; for
                // example, i = 12 gives "120".
                str[i] = "" + i * 10;
            }
            nbv_food_info.refreshByNewDisplayedValues(str);
            TextView tv_select_yes = (TextView) vi.findViewById(R.id.tv_select_yes);
            TextView tv_select_no = (TextView) vi.findViewById(R.id.tv_select_no);
            tv_select_no.setOnClickListener(this);
            tv_select_yes.setOnClickListener(this);
        } else if ("1".equals(jumpTag)) {
            Name_Items name_items = adapter.getItem(position);
            Intent intent;
            if (food != null) {
                // A food's details are built from the whole item, while a drug's details are
                // fetched by id alone.
                intent = new Intent(this, FoodDetailsActivity.class);
                intent.putExtra("item", name_items);
            } else {
                intent = new Intent(this, DrugsDetailsActivity.class);
                intent.putExtra("id", name_items.getId());
            }
            startActivity(intent);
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
        // Every edit starts a request; replies for older text are dropped by the check in
        // onSuccess.
        searchValue = et_search.getText().toString().trim();
        // The clear icon appears once there is text, and only a tap on it hides it again; deleting
        // the text by hand leaves it visible.
        if (searchValue.length() > 0) {
            iv_search_clear.setVisibility(View.VISIBLE);
        }
        // Going back to page 1 means the reply replaces the list instead of appending to it.
        curPage = 1;
        initData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A next page is requested only when the list comes to rest with its last row in view, not
        // on every scroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            initData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so isBottom is true.
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }
}
