/*
 * Shows one knowledge-base article in a WebView and lets the user collect or share it. onCreate
 * reads the article id and title from the launching intent, binds the views, then posts a detail
 * request. A success reply stores the article body in the html field and hands it to initData,
 * which resizes images and loads the page. The title-bar button toggles a collect/share panel.
 * Collect opens a dialog whose edited title is posted by collection, and share builds a summary
 * from the html field. Because id, title and html are shared across these steps, sharing before
 * the detail reply arrives uses an empty body.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KnowVpActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = KnowVpActivity.class.getSimpleName();
    private WebView        webView;
    /**
     * Starts empty and is replaced only when the detail request returns code 0; showShare reads it
     * as the source of the share summary.
     */
    private String         html = "";
    private ProgressBar    progress;
    private LinearLayout   ll_share_colect;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_vp);
        // The share SDK is initialised here, before any tap can reach showShare.
        ShareSDK.initSDK(this);
        // The extras are read before initData1 runs because the detail request sends id; either
        // may be null if the intent lacks it.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        initView();
        initData1();
    }
    /**
     * 知识库接口
     */
    private void initData1() {
        // Falls back to an empty token when no login has been stored, and the request is still
        // sent.
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/findContentDetail.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("id", id);
        params.addBodyParameter("content", "article");
        LogUtils.e(TAG, "---params----" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code "0" counts as success; any other code shows the server message and
                    // leaves html and the WebView untouched.
                    if (object.getString("code").equals("0")) {
                        String content = object.getJSONObject("data").getString("details");
                        // The details fragment is wrapped in a body tag and kept in the field, so
                        // later sharing works from the same text the page shows.
                        html = "<body>" + content + "</body>";
                        initData(html);
                    } else ToastUtils.makeToastShort(object.getString("message"));
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged, and the page stays blank.
                    e.printStackTrace();
                }
            }
            @Override public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "----onError-----" + ex.toString());
            }
            @Override public void onCancelled(Callback.CancelledException cex) {
            }
            @Override public void onFinished() {
            }
        });
    }
    /**
     * Parses the markup with Jsoup, which builds a full document around a fragment. It then sets
     * width 100% and height auto on every img element so pictures scale to the view's width, and
     * returns the serialised document.
     */
    private String getNewContent(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }
    /**
     * 知识库详情;
     */
    private void initData(String html) {
        // Settings and clients are reattached on each call. The plain WebViewClient keeps link
        // navigation inside this WebView, so onKeyDown can step back through it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at the ends of the range and shown in between. For example, 45
                // shows it at 45, while 100 hides it once loading completes.
                if (newProgress <= 0 || newProgress >= 100) progress.setVisibility(View.GONE);
                else {
                    progress.setProgress(newProgress);
                    progress.setVisibility(View.VISIBLE);
                }
            }
        });
        // The page loads the image-resized version of the html argument, with no base URL.
        webView.loadDataWithBaseURL(null, getNewContent(html), "text/html", "utf-8", null);
    }
    /**
     * Both are set from the intent in onCreate. id keys both requests and the share link, and
     * title fills the share title, the collect dialog and the summary filter.
     */
    private String id, title;
    /**
     * 初始化布局组件;
     */
    private void initView() {
        TitleBar titleBar = findViewById(R.id.titleBar_vp_knowledge);
        titleBar.setTvTitle("知识库");
        titleBar.setRbBack(this);
        titleBar.setRbMessage(R.mipmap.know_share_icon, this, null);
        ll_share_colect = findViewById(R.id.ll_share_colect);
        LinearLayout ll_collect = findViewById(R.id.ll_collect);
        LinearLayout ll_share = findViewById(R.id.ll_share);
        ll_collect.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        webView = findViewById(R.id.webView_vp_knowledge);
        progress = findViewById(R.id.progress_vp_knowledge);
    }
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                // Each tap flips the collect/share panel between visible and gone.
                int visibility = ll_share_colect.getVisibility();
                if (visibility == View.VISIBLE) ll_share_colect.setVisibility(View.GONE);
                else ll_share_colect.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_collect:
                AlertDialog.Builder phoneDialog = new AlertDialog.Builder(this);
                View view1 = LayoutInflater.from(this).inflate(R.layout.collection_dolig, null, false);
                phoneDialog.setView(view1);
                // The field is prefilled with the article title and the user may edit it; the
                // trimmed edited text is what gets saved.
                final TextView edt_title = view1.findViewById(R.id.edt_title);
                edt_title.setText(title);
                Button btn_dialog_yes = view1.findViewById(R.id.btn_dialog_yes);
                Button btn_dialog_no = view1.findViewById(R.id.btn_dialog_no);
                final AlertDialog dialog = phoneDialog.create();
                btn_dialog_yes.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        String tit = edt_title.getText().toString().trim();
                        collection(tit);
                        dialog.dismiss();
                    }
                });
                btn_dialog_no.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.ll_share:
                showShare();
                break;
        }
    }
    /**
     * 分享
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(true);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        // 从正文中截取中文字符和标点作为分享摘要
        Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]|[\\、\\，\\。]").matcher(html);
        String finalStr = "";
        int start = 0;
        // Each match is a single character, so each pass appends one character. The loop stops
        // once the summary passes 50 (that is, at 51 characters) or when no match remains; an
        // empty html skips the loop entirely.
        while (start >= 0 && start < html.length()) {
            if (matcher.find(start)) {
                finalStr += matcher.group();
                start = matcher.end();
            } else break;
            if (finalStr.length() > 50) break;
        }
        // Because the matcher scans raw markup as well as text, the title and that word can be
        // among the collected characters. Both are removed after truncation, so the final summary
        // may be shorter than 51 characters.
        if (title != null && finalStr.contains(title)) {
            finalStr = finalStr.replace(title, "");
        }
        if (finalStr.contains("宋体")) {
            finalStr = finalStr.replace("宋体", "");
        }

        // The ellipsis is always appended, so an empty summary becomes just the three dots.
        oks.setText(finalStr + "...");
        oks.setUrl("http://www.healthapp.example/mobile/article/" + id + ".html");
        //网络图片的url:所有平台
        oks.setImageUrl("http://www.healthapp.example/asset/logo/member.png");//网络图片rul
        //启动分享GUI
        oks.show(MyApp.context);
    }
    /**
     * 收藏;
     */
    private void collection(String title) {
        // The loading dialog opened here is closed in onFinished, which runs once the request has
        // ended, whatever its outcome.
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        RequestParams params = new RequestParams("https://www.healthapp.example/app/uc/updateCollection.do");
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        params.addBodyParameter("content", "article");
        // This parameter shadows the title field, so the dialog's edited text is sent rather than
        // the intent's title.
        params.addBodyParameter("title", title);
        params.addBodyParameter("articleId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) ToastUtils.makeToastShort("收藏成功");
                    else ToastUtils.makeToastShort(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
            }
            @Override public void onCancelled(Callback.CancelledException cex) {
            }
            @Override public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }
    /**
     * Back first walks the WebView's own history. Only when there is none does it fall through to
     * the default handling, which closes the activity.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
