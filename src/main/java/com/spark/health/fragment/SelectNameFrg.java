/*
 * Pages through a list of names that the server returns for a category id and a search text, and
 * lets the user pick one. onCreateView reads cateId, cateName and jumpTag from the arguments and
 * loads page 1 only if all three are non-empty. Stopping a scroll at the bottom loads the next
 * page and appends it. jumpTag decides what a tap does: "1" opens DrugsDetailsActivity for the
 * tapped id, "2" stores the name, id and unit in MyApp.flagMessage and closes the host activity,
 * and any other value does nothing.
 */
package com.spark.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.DrugsDetailsActivity;
import com.spark.health.adapter.SelectNameAdapter;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Name_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectNameFrg extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    private static final String TAG = SelectNameFrg.class.getSimpleName();
    private View view;
    private ListView listView;
    private SelectNameAdapter adapter;
    /**
     * Number of the most recently requested page. It starts at 1 and only ever grows, by one for
     * each scroll-triggered load.
     */
    private int curPage = 1;
    private String cateId,cateName,jumpTag;
    /**
     * Written by onScroll and read by onScrollStateChanged, which is how a bottom stop is
     * detected.
     */
    private boolean isBottom;
    /**
     * Holds only the last page received; the adapter holds the full list.
     */
    private ArrayList<Name_Items> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_name_frg,container,false);

        // The list and adapter are set up before the arguments are checked, so the view is
        // complete even when no load is made.
        initView();
        Bundle arguments = getArguments();
         cateId=arguments.getString("cateId");
        cateName=arguments.getString("cateName");
        jumpTag=arguments.getString("jumpTag");
        if (cateId==null || cateId.equals("")
                || cateName==null || cateName.equals("")
                || jumpTag==null || jumpTag.equals("")){
            return view;
        }

        // curPage is 1 at this point, so the response replaces the adapter's rows.
        initData(curPage);
        return view;
    }

    /**
     * The final parameter hides the field, so the callback sees the page this request asked for
     * even if the field has since grown.
     */
    private void initData(final int curPage) {
        // Shown for every page, including scroll loads, and closed in onFinished.
        LoadingDialogUtils.showProgress(getContext(),"正在加载中~");
        String token=MyApp.loginMessage.getString("token","");
        String timestamp=""+new Date().getTime();
        String uri="https://www.health-app.example/app/queryContentList.do";
        RequestParams params=new RequestParams(uri);
        params.addHeader("X-Requested-With","XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp",timestamp);//时间戳
        params.addBodyParameter("cateId",cateId);//分类
        // cateName is sent as the search text under "content".
        params.addBodyParameter("content",cateName);//内容
        params.addBodyParameter("curPage",curPage+"");//页码
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"----result---"+ result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // A missing "code" throws JSONException, which is only printed, so the list
                    // stays as it was.
                    String code = jsonObject.getString("code");
                    if (code.equals("0")){
                        Gson gson=new Gson();
                        Name_Json name_json = gson.fromJson(result,Name_Json.class);
                        items = name_json.getData().getItems();
                        // Page 1 replaces the rows and later pages append. For example, two bottom
                        // stops request pages 2 and 3, which land after page 1 in that order.
                        if (curPage==1){
                            adapter.updateRes(items);
                        }else {
                            adapter.addDataRes(items);
                        }
                    }else {
                        // Any code other than "0" shows the server's own message as a short toast.
                        String message = jsonObject.getString("message");
                        ToastUtils.makeToastShort(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG,"----ex---"+ex.toString());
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
     * 初始化组件
     */
    private void initView() {
        listView = view.findViewById(R.id.lv_name_select);
        // The adapter starts empty; data arrives through updateRes or addDataRes.
        adapter = new SelectNameAdapter(getContext(),R.layout.fragment_select_name_frg_item,null,null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 分两种情况
         * 1，在药品百科将药品点击跳转
         * 2，在录入药品进入选择界面将所选内容传入
         * 由传过来的值 进行区分
         */
        if (jumpTag.equals("1")){
            Name_Items item = adapter.getItem(position);
            Intent intent=new Intent(getContext(),DrugsDetailsActivity.class);
            intent.putExtra("id",item.getId());
            startActivity(intent);
        }else if (jumpTag.equals("2")){
            // Each value is read from the tapped row, so position must match the adapter's row
            // order.
            String name = adapter.getItem(position).getName();
            String ids = adapter.getItem(position).getId();
            String unit = adapter.getItem(position).getUnit();
            // A row whose name is empty or the literal text "null" is ignored: nothing is stored
            // and the screen stays open.
            if (name==null || name.equals("") || name.equals("null")){
                return;
            }

            // The three values go into one editor and are saved by a single apply, so they are
            // written together.
            MyApp.flagMessage.edit().putString("selectName",name)
                    .putString("id",ids)
                    .putString("unit",unit)
                    .apply();
            // Closing the host activity returns the user to the screen that opened it.
            getActivity().finish();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading waits until scrolling stops, so a fling through the last row triggers only one
        // request.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isBottom) {
                curPage++;
                initData(curPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when first + visible equals total; for example 10 + 8 == 18. An
        // empty list also matches, because 0 + 0 == 0.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 滚动到底部了
            isBottom = true;
        } else {
            isBottom = false;
        }
    }
}
