/*
 * Shows one food item passed in as a Parcelable under the "item" extra: its name and nutrition
 * fields go into text views, and its details HTML goes into a WebView. onCreate binds the views
 * first and then reads the extra; without the extra, the views keep what the layout gives them.
 * Before loading, the HTML is parsed with Jsoup and every img tag gets width 100% and height auto.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Name_Items;
import com.spark.health.view.TitleBar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FoodDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FoodDetailsActivity.class.getSimpleName();
    private TitleBar titleBar;
    private TextView tv_calorie;
    private TextView tv_fattiness;
    private TextView tv_carbohydrate;
    private TextView tv_protein;
    private TextView tv_amount;
    private TextView tv_units;
    private WebView webView;
    private Name_Items item;
    private ImageView img_drugs;
    private TextView tv_title_drugs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_details);

        initView();
        initData();
    }

    private void initData() {
        // FoodInfoActivity's row tap supplies this extra under the same "item" key.
        item = getIntent().getParcelableExtra("item");

        if (item != null) {
            setData();
        }
    }

    private void setData() {
        tv_title_drugs.setText(item.getName());
        tv_calorie.setText(item.getCalorie());
        tv_fattiness.setText(item.getFattiness());
        tv_carbohydrate.setText(item.getCarbohydrate());
        tv_amount.setText(item.getAmount());
        tv_units.setText(item.getUnits());
        tv_protein.setText(item.getProtein());

        // The details are wrapped in a body tag before parsing, and the full HTML document that
        // Jsoup produces is what the WebView loads.
        initHtml("<body>" + item.getDetails() + "</body>");
    }

    private void initHtml(String str) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being passed to another app.
        webView.setWebViewClient(new WebViewClient());
        //图片自适应
        // With a null base URL, relative image or link paths in the details have nothing to
        // resolve against.
        webView.loadDataWithBaseURL(null, getNewContent(str), "text/html", "utf-8",null);
    }

    private String getNewContent(String htmltext){
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            // Example: an img with width 640 ends up with width 100% and height auto, so it scales
            // to the WebView's width and keeps its aspect ratio.
            element.attr("width", "100%").attr("height","auto");
        }
        // Returns the whole document serialized back to HTML, including the html, head and body
        // elements that Jsoup adds.
        return doc.toString();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar_Drugs);
        titleBar.setTvTitle("详情");
        titleBar.setRbBack(this);

        tv_title_drugs = (TextView) findViewById(R.id.tv_title_drugs);
        tv_calorie = (TextView) findViewById(R.id.tv_calorie);
        tv_fattiness = (TextView) findViewById(R.id.tv_fattiness);
        tv_protein = (TextView) findViewById(R.id.tv_protein);
        tv_carbohydrate = (TextView) findViewById(R.id.tv_carbohydrate);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_units = (TextView) findViewById(R.id.tv_units);
        webView = (WebView) findViewById(R.id.webView_details_drugs);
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
