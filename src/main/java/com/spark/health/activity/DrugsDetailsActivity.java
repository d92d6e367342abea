/*
 * Fetches one drug's content record by the "id" extra and shows its name and its HTML details.
 * initView runs before initData because the response callback writes into the TextView and WebView
 * that initView looks up. The details fragment is wrapped in a body, Jsoup sets every img to full
 * width with automatic height, and the result is loaded as a string with no base URL.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 药品详情 of the drug with extra "id": its name and the details HTML in a WebView.
 */
public class DrugsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DrugsDetailsActivity.class.getSimpleName();
    private WebView webView;
    private TextView tv_name_drugs_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_details);

        initView();
        initData();
    }

    private void initData() {
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/findContentDetail.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("id", getIntent().getStringExtra("id"));
        // "medicines" selects which kind of content the id refers to.
        params.addBodyParameter("content", "medicines");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // If code, data, name or details is missing, getString throws and the
                    // exception is only logged, leaving the screen empty.
                    if (object.getString("code").equals("0")) {
                        JSONObject data = object.getJSONObject("data");
                        tv_name_drugs_details.setText(data.getString("name"));
                        // Wrapping in a body places the fragment inside the document body when
                        // Jsoup parses it.
                        initHtml("<body>" + data.getString("details") + "</body>");
                    } else {
                        ToastUtils.makeToastShort(object.getString("message"));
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

    private void initHtml(String str) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        //图片自适应
        webView.loadDataWithBaseURL(null, getNewContent(str), "text/html", "utf-8", null);
    }

    private String getNewContent(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            // attr overwrites existing values, e.g. <img width="300"> becomes width="100%"
            // height="auto", so images shrink to the screen width and keep their aspect ratio.
            element.attr("width", "100%").attr("height", "auto");
        }
        // toString returns the whole document, including the html and head wrappers that Jsoup
        // adds.
        return doc.toString();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_drugs_details);
        titleBar.setTvTitle("药品详情");
        titleBar.setRbBack(this);

        tv_name_drugs_details = (TextView) findViewById(R.id.tv_name_drugs_details);
        webView = (WebView) findViewById(R.id.webView_drugs_details);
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
