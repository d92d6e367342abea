/*
 * Shows the signed-in member's profile, lets each field be edited on screen, uploads a new head
 * picture and posts the whole profile to the server. onCreate binds the rows and fills them from
 * the MyApp.loginMessage preferences. Most row taps open a text dialog or a number-picker popup
 * that writes only into that row's TextView. Picker popups record which picker is open in `state`,
 * so the one shared confirm button knows what to read. Saving reads the TextViews back, posts them
 * with the stored token, and on code "0" copies them into the preferences and closes. A camera or
 * album picture passes through onActivityResult and uploadHeadPic, and the save then sends the
 * returned relativePath as headPic.
 */
package com.spark.health.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Name_Json;
import com.spark.health.utils.BitmapUtils;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.CircleImageView;
import com.spark.health.view.TitleBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for the profile rows, the title-bar buttons and the popup buttons,
 * and as the scroll listener for the three birthday pickers, so all UI events here end up in
 * onClick or onScrollStateChange.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, NumberPickerView.OnScrollListener {

    /**
     * Log tag passed to LogUtils.e by the request callbacks.
     */
    private static final String TAG = MyInfoActivity.class.getSimpleName();
    /**
     * Circular head picture, set from headPic in initData, from a fresh camera bitmap, and from
     * the uploaded relativePath via Picasso.
     */
    private CircleImageView myIcon;

    /**
     * Value column of the profile rows. The save reads only these, so an editor must write its
     * result into one of them for it to be sent.
     */
    private TextView
            tv_name_data_my,
            tv_sex_data_my,
            tv_tel_data_my,
            tv_age_data_my,
            tv_height_data_my,
            tv_weight_data_my,
            tv_disease_data_my,
            tv_qq_data_my,
            tv_idcard_data_my,
            tv_wechat_data_my,
            tv_email_data_my,
            tv_address_data_my,
            tv_emergency_data_my,
            tv_province_data_my,
            tv_city_data_my;
    /**
     * Holds the most recently opened picker popup. The confirm and cancel buttons dismiss whatever
     * this points to, and opening a new popup replaces the reference.
     */
    private PopupWindowUtils windowUtils;
    /**
     * Target URI of the picture request: a FileProvider content URI for the camera, a file URI for
     * the album. The camera branch of onActivityResult reads from it when the result intent
     * carries no data.
     */
    private Uri imageUri;
    /**
     * Compressed picture written by onActivityResult and sent by uploadHeadPic as the multipart
     * headPic part.
     */
    private File headFile;
    private NumberPickerView nbv_sex_select;
    /**
     * Year, month and day pickers of the birthday popup. They are looked up again each time the
     * popup opens and are read together by onScrollStateChange and the confirm button.
     */
    private NumberPickerView
            start_age_year, start_age_month, start_age_day;
    /**
     * Which picker popup is open: 1 sex, 2 birthday, 3 height, 4 weight, 5 disease. It is set when
     * the popup opens and read when tv_sex_select_yes is tapped.
     */
    private int state;
    /**
     * Shared by the height and weight popups, which inflate the same layout; state tells which
     * TextView receives its value.
     */
    private NumberPickerView start_height;
    /**
     * Scratch list of "1" to "n" filled by initArr and handed straight to a picker; each call
     * replaces it.
     */
    private String[] arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        // initView must run first, because initData writes into the TextViews and myIcon that
        // initView looks up; they would still be null otherwise.
        initView();
        initData();
    }

    /**
     * Posts a content search for the fixed term "果", page 1, with the stored token as a header and
     * the current time in milliseconds as the timestamp. The reply is parsed into Name_Json and
     * shows a success toast on code "0"; a transport error shows a failure toast. Nothing on this
     * screen changes with the reply.
     */
    public void testFoodSearch(View view) {

        // An empty string when no token is stored; the request is still sent, with an empty
        // header.
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams requestParams = new RequestParams("https://www.healthapp.example/app/queryContentList.do");
        requestParams.addHeader("token", token);
        requestParams.addBodyParameter("timestamp", timestamp);
        if ("food" == null) {
            requestParams.addBodyParameter("content", "medicines");
        } else {
            requestParams.addBodyParameter("content", "food");
        }
        requestParams.addBodyParameter("searchValue", "果");
        requestParams.addBodyParameter("curPage", "1");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "----result---" + result);
                Gson gson = new Gson();
                Name_Json name_json = gson.fromJson(result, Name_Json.class);
                // Only code "0" shows a toast; any other code shows nothing.
                if (name_json.getCode().equals("0")) {
                    ToastUtils.makeToastShort("成功");
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only log and show the failure toast.
                LogUtils.e(TAG, "----ex---" + ex.toString());
                ToastUtils.makeToastShort("失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Copies the stored login profile into the TextViews. A missing key reads as "". For the
     * optional fields, an empty value or the literal text "null" is shown as an empty field. The
     * name and the head picture each get their own fallback.
     */
    private void initData() {
        String realName = MyApp.loginMessage.getString("realName", "");
        String phone = MyApp.loginMessage.getString("phone", "");
        String sex = MyApp.loginMessage.getString("sex", "");
        String height = MyApp.loginMessage.getString("height", "");
        String weight = MyApp.loginMessage.getString("weight", "");
        String headPic = MyApp.loginMessage.getString("headPic", "");
        String birthday = MyApp.loginMessage.getString("birthday", "");
        String disease = MyApp.loginMessage.getString("disease", "");
        String idCard = MyApp.loginMessage.getString("idCard", "");
        String qq = MyApp.loginMessage.getString("qq", "");
        String wchat = MyApp.loginMessage.getString("wchat", "");
        String email = MyApp.loginMessage.getString("email", "");
        String address = MyApp.loginMessage.getString("address", "");
        String province = MyApp.loginMessage.getString("province", "");
        String city = MyApp.loginMessage.getString("city", "");
        String emergencyContact = MyApp.loginMessage.getString("emergencyContact", "");

        // Sex, birthday, phone, height, weight and disease are shown exactly as stored, without
        // the "null" check applied to the fields below.
        tv_disease_data_my.setText(disease);
        tv_sex_data_my.setText(sex);
        tv_age_data_my.setText(birthday);
        tv_tel_data_my.setText(phone);
        tv_height_data_my.setText(height);
        tv_weight_data_my.setText(weight);
        if (TextUtils.isEmpty(idCard) || "null".equals(idCard)) {
            tv_idcard_data_my.setText("");
        } else {
            tv_idcard_data_my.setText(idCard);
        }
        if (TextUtils.isEmpty(province) || "null".equals(province)) {
            tv_province_data_my.setText("");
        } else {
            tv_province_data_my.setText(province);
        }
        if (TextUtils.isEmpty(city) || "null".equals(city)) {
            tv_city_data_my.setText("");
        } else {
            tv_city_data_my.setText(city);
        }
        if (TextUtils.isEmpty(qq) || "null".equals(qq)) {
            tv_qq_data_my.setText("");
        } else {
            tv_qq_data_my.setText(qq);
        }
        if (TextUtils.isEmpty(wchat) || "null".equals(wchat)) {
            tv_wechat_data_my.setText("");
        } else {
            tv_wechat_data_my.setText(wchat);
        }
        if (TextUtils.isEmpty(email) || "null".equals(email)) {
            tv_email_data_my.setText("");
        } else {
            tv_email_data_my.setText(email);
        }
        if (TextUtils.isEmpty(address) || "null".equals(address)) {
            tv_address_data_my.setText("");
        } else {
            tv_address_data_my.setText(address);
        }
        if (TextUtils.isEmpty(emergencyContact) || "null".equals(emergencyContact)) {
            tv_emergency_data_my.setText("");
        } else {
            tv_emergency_data_my.setText(emergencyContact);
        }
        // An empty or "null" name shows the placeholder "未填" instead.
        if (realName.equals("null") || realName.equals("")) {
            tv_name_data_my.setText("未填");
        } else {
            tv_name_data_my.setText(realName);
        }
        // Without a stored picture, the bundled default icon is shown. Otherwise headPic is a
        // server-relative path appended to the same host the requests use, and Picasso loads it
        // into myIcon asynchronously.
        if (headPic.equals("") || headPic.equals("null")) {
            myIcon.setImageResource(R.mipmap.default_icon);
        } else {
            Picasso.with(this).load("https://www.healthapp.example" + headPic).into(myIcon);
        }

    }

    /**
     * Looks up the title bar, every value TextView and every clickable row, and registers this
     * activity as the rows' click listener. The rows' ids are the case labels that onClick
     * switches on.
     */
    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_data_my);
        titleBar.setTvTitle("个人资料");
        // Passes this activity to the title bar as its listener; onClick's rb_back_titleBar and
        // rb_message_titleBar cases handle leaving the screen and saving.
        titleBar.setRbBack(this);
        titleBar.setRbMessage(0, this, "保存");

        tv_name_data_my = (TextView) findViewById(R.id.tv_name_data_my);//姓名
        tv_sex_data_my = (TextView) findViewById(R.id.tv_sex_data_my);//性别
        tv_tel_data_my = (TextView) findViewById(R.id.tv_tel_data_my);//联系电话
        tv_age_data_my = (TextView) findViewById(R.id.tv_age_data_my);//出生年月
        tv_height_data_my = (TextView) findViewById(R.id.tv_height_data_my);//身高
        tv_weight_data_my = (TextView) findViewById(R.id.tv_weight_data_my);//体重
        tv_disease_data_my = (TextView) findViewById(R.id.tv_disease_data_my);//疾病档案
        tv_idcard_data_my = (TextView) findViewById(R.id.tv_idcard_data_my);//身份证
        tv_qq_data_my = (TextView) findViewById(R.id.tv_qq_data_my);//qq
        tv_wechat_data_my = (TextView) findViewById(R.id.tv_wechat_data_my);//微信
        tv_email_data_my = (TextView) findViewById(R.id.tv_email_data_my);//邮箱
        tv_address_data_my = (TextView) findViewById(R.id.tv_address_data_my);//家庭住址
        tv_emergency_data_my = (TextView) findViewById(R.id.tv_emergency_data_my);//紧急联系人
        tv_province_data_my = (TextView) findViewById(R.id.tv_province_data_my);//省
        tv_city_data_my = (TextView) findViewById(R.id.tv_city_data_my);//市
        myIcon = (CircleImageView) findViewById(R.id.img_my);

        View my_icon = findViewById(R.id.my_icon); //个人头像
        View my_name = findViewById(R.id.my_name);//姓名
        View my_sex = findViewById(R.id.my_sex);//性别
        View my_tel = findViewById(R.id.my_tel);//联系电话
        View my_age = findViewById(R.id.my_age);//出生年月
        View my_height = findViewById(R.id.my_height);//身高
        View my_weight = findViewById(R.id.my_weight);//体重
        View my_disease = findViewById(R.id.my_disease);//疾病档案
        View my_id_card = findViewById(R.id.my_id_card);//身份证
        View my_qq = findViewById(R.id.my_qq);//qq
        View my_wechat = findViewById(R.id.my_wechat);//微信
        View my_email = findViewById(R.id.my_email);//邮箱
        View my_address = findViewById(R.id.my_address);//家庭地址
        View my_emergency = findViewById(R.id.my_emergency);//紧急联系人
        View my_province = findViewById(R.id.my_province);//省
        View my_city = findViewById(R.id.my_city);//市

        // Each row forwards to onClick, which dispatches on the row's id.
        my_icon.setOnClickListener(this);
        my_name.setOnClickListener(this);
        my_sex.setOnClickListener(this);
        my_tel.setOnClickListener(this);
        my_age.setOnClickListener(this);
        my_height.setOnClickListener(this);
        my_weight.setOnClickListener(this);
        my_disease.setOnClickListener(this);
        my_id_card.setOnClickListener(this);
        my_qq.setOnClickListener(this);
        my_wechat.setOnClickListener(this);
        my_email.setOnClickListener(this);
        my_address.setOnClickListener(this);
        my_emergency.setOnClickListener(this);
        my_province.setOnClickListener(this);
        my_city.setOnClickListener(this);

    }


    /**
     * Snapshot of the values being saved. These are fields, not locals, because the save request's
     * success callback runs later and writes these same values into the preferences.
     */
    private String myName;//填写后的姓名
    private String mySex;//填写后的性别
    private String myPhone;//填写后的电话号码
    private String myAge;//填写后的出生年月
    private String myHeight;//填写后的身高
    private String myWeight;//填写后的体重
    private String myDisease;//填写后的疾病档案
    private String idCard;//身份证
    private String qq;//qq
    private String wchat;//微信
    private String email;//邮箱
    private String address;//家庭地址
    private String emergencyContact;//紧急联系人
    private String province;//省
    private String city;//市


    /**
     * Single dispatcher for row taps, popup buttons and title-bar buttons. Free-text rows open
     * changeTextInfo or changeNumberInfo. Sex, birthday, height, weight and disease open a
     * PopupWindowUtils popup and set state. The shared confirm button writes the picked value into
     * the matching TextView, and the save button posts everything.
     */
    @Override
    public void onClick(View v) {
        String title;
        switch (v.getId()) {
            case R.id.my_icon:

                AlertDialog.Builder iconDialog = new AlertDialog.Builder(this);
                iconDialog.setTitle("修改头像");
                String[] icon = {"打开相机", "打开相册"};
                // Item 0 opens the camera and item 1 the album. A tap passes the index to myIcon
                // and closes the dialog at once, so the preselected item 0 does nothing until it
                // is tapped.
                iconDialog.setSingleChoiceItems(icon, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myIcon(which);
                        dialog.dismiss();
                    }
                });
                iconDialog.show();
                break;
            case R.id.my_name:

                title = "姓名";
                changeTextInfo(title, tv_name_data_my);
                break;
            case R.id.my_sex:

                // state must be set before the confirm button is tapped: every picker popup here
                // uses the same tv_sex_select_yes id, and only state tells them apart.
                state = 1;
                windowUtils = new PopupWindowUtils(this);
                // Shows the popup layout for the tapped row and returns its content view, in which
                // the picker and the two buttons are looked up.
                View contentView = windowUtils.show(R.layout.sex_numberpicker_popu, v);
                nbv_sex_select = (NumberPickerView) contentView.findViewById(R.id.nbv_sex_select);
                TextView tv_sex_select_yes = (TextView) contentView.findViewById(R.id.tv_sex_select_yes);
                TextView tv_sex_select_no = (TextView) contentView.findViewById(R.id.tv_sex_select_no);
                // The popup's buttons route back to onClick's tv_sex_select_yes and
                // tv_sex_select_no cases.
                tv_sex_select_yes.setOnClickListener(this);
                tv_sex_select_no.setOnClickListener(this);

                break;
            case R.id.my_tel:

                title = "电话号码";
                changeNumberInfo(title, tv_tel_data_my);
                break;

            case R.id.my_age:

                // The birthday popup listens to scrolls on all three pickers, so
                // onScrollStateChange can resize the day list to the chosen month.
                state = 2;
                windowUtils = new PopupWindowUtils(this);
                View view = windowUtils.show(R.layout.change_brithday, v);
                start_age_year = (NumberPickerView) view.findViewById(R.id.start_age_year);
                start_age_year.setOnScrollListener(this);
                start_age_month = (NumberPickerView) view.findViewById(R.id.start_age_month);
                start_age_month.setOnScrollListener(this);
                start_age_day = (NumberPickerView) view.findViewById(R.id.start_age_day);
                start_age_day.setOnScrollListener(this);
                // initNum fills the pickers and sets their defaults before the user can scroll,
                // since onScrollStateChange parses the year and day text.
                initNum();
                TextView yes = (TextView) view.findViewById(R.id.tv_sex_select_yes);
                TextView no = (TextView) view.findViewById(R.id.tv_sex_select_no);
                yes.setOnClickListener(this);
                no.setOnClickListener(this);
                break;
            case R.id.my_height:

                state = 3;
                windowUtils = new PopupWindowUtils(this);
                View view1 = windowUtils.show(R.layout.change_height, v);
                start_height = (NumberPickerView) view1.findViewById(R.id.start_height);
                // The same change_height layout and start_height field serve height here and
                // weight below; only the hint and the default index differ.
                start_height.setHintText("cm");
                // Entry i reads i + 20, so the 231 entries run from "20" to "250". For
                // example, index 140 shows "160".
                String[] array = new String[231];
                for (int i = 0; i <= 230; i++) {
                    array[i] = (i + 20) + "";
                }
                // The list is replaced before setValue, because an index only has meaning against
                // the new list.
                start_height.refreshByNewDisplayedValues(array);
                start_height.setValue(140);
                TextView yes1 = (TextView) view1.findViewById(R.id.tv_sex_select_yes);
                TextView no1 = (TextView) view1.findViewById(R.id.tv_sex_select_no);
                yes1.setOnClickListener(this);
                no1.setOnClickListener(this);
                break;

            case R.id.my_weight:

                state = 4;
                windowUtils = new PopupWindowUtils(this);
                // Reuses the height layout; the list again runs from "20" to "250", this time with
                // a "kg" hint.
                View view2 = windowUtils.show(R.layout.change_height, v);
                start_height = (NumberPickerView) view2.findViewById(R.id.start_height);
                start_height.setHintText("kg");
                String[] str1 = new String[231];
                for (int i = 0; i <= 230; i++) {
                    str1[i] = (i + 20) + "";
                }
                start_height.refreshByNewDisplayedValues(str1);
                // Index 40 shows "60", so the weight picker opens at 60 kg.
                start_height.setValue(40);
                TextView yes2 = (TextView) view2.findViewById(R.id.tv_sex_select_yes);
                TextView no2 = (TextView) view2.findViewById(R.id.tv_sex_select_no);
                yes2.setOnClickListener(this);
                no2.setOnClickListener(this);
                break;
            case R.id.my_disease:

                String token = MyApp.loginMessage.getString("token", "");
                String timestamp = new Date().getTime() + "";
                // Copied into a final local so the anonymous request callback can pass the tapped
                // row to the popup once the list arrives.
                final View v1 = v;
                // The disease popup opens only after the server returns the category list, so it
                // appears after a network round trip and does not open at all if the request
                // fails.
                RequestParams params1 = new RequestParams("https://www.healthapp.example/app/queryCateByName.do");
                params1.addHeader("X-Requested-With", "XMLHttpRequest");
                params1.addHeader("token", token);
                params1.addBodyParameter("timestamp", timestamp);
                params1.addBodyParameter("cateName", "DISEASE_CATE");
                x.http().post(params1, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The reply carries code, message and data. data is an object whose
                            // keys are "0", "1" and so on, in list order, and whose values are the
                            // disease names.
                            if (jsonObject.getString("code").equals("0")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.length() > 0) {
                                    // state is set only here, so a failed or empty reply leaves
                                    // the previous state in place for the confirm button.
                                    state = 5;
                                    // Names are read by key i for each i from 0 to
                                    // data.length()-1; for example, {"0":"A","1":"B"} gives
                                    // ["A","B"]. A missing key throws JSONException, which the
                                    // catch below only logs.
                                    diseaseNames = new String[data.length()];
                                    for (int i = 0; i < data.length(); i++) {
                                        diseaseNames[i] = data.getString(i + "");
                                    }
                                    windowUtils = new PopupWindowUtils(MyInfoActivity.this);
                                    View view3 = windowUtils.show(R.layout.mydata_change_disease_popu, v1);
                                    change_disease = (NumberPickerView) view3.findViewById(R.id.change_disease);
                                    // A name's position in this array is the code that the confirm
                                    // step stores in diseaseCode.
                                    change_disease.refreshByNewDisplayedValues(diseaseNames);
                                    TextView yes3 = (TextView) view3.findViewById(R.id.tv_sex_select_yes);
                                    TextView no3 = (TextView) view3.findViewById(R.id.tv_sex_select_no);
                                    yes3.setOnClickListener(MyInfoActivity.this);
                                    no3.setOnClickListener(MyInfoActivity.this);
                                }
                            } else {
                                // A server-side failure shows the server's message as a toast.
                                ToastUtils.makeToastShort(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors only log, and the popup does not open.
                        LogUtils.e(TAG, "----onError----" + ex.toString());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                break;
            case R.id.my_id_card:

                title = "身份证号";
                changeTextInfo(title, tv_idcard_data_my);
                break;
            case R.id.my_qq:

                title = "QQ号";
                changeTextInfo(title, tv_qq_data_my);
                break;
            case R.id.my_wechat:

                title = "微信";
                changeTextInfo(title, tv_wechat_data_my);
                break;
            case R.id.my_email:

                title = "邮箱";
                changeTextInfo(title, tv_email_data_my);
                break;
            case R.id.my_address:

                title = "家庭地址";
                changeTextInfo(title, tv_address_data_my);
                break;
            case R.id.my_emergency:

                title = "紧急联系人";
                changeTextInfo(title, tv_emergency_data_my);
                break;
            case R.id.my_province:

                title = "省份";
                changeTextInfo(title, tv_province_data_my);
                break;
            case R.id.my_city:

                title = "城市";
                changeTextInfo(title, tv_city_data_my);
                break;
            // Cancel closes whichever popup windowUtils last opened, without changing any
            // TextView.
            case R.id.tv_sex_select_no:
                windowUtils.dismiss();
                break;
            // Each if reads the picker that belongs to the current state and writes its text into
            // the matching TextView. With a state that matches none of them, the popup just
            // closes.
            case R.id.tv_sex_select_yes:
                if (state == 1) {
                    // pickedValue is reused as scratch for whichever picker is open.
                    pickedValue = nbv_sex_select.getContentByCurrValue();
                    tv_sex_data_my.setText(pickedValue);
                }
                if (state == 2) {
                    // Joined without zero padding, so year 1966, month 5 and day 16 give
                    // "1966-5-16".
                    pickedValue = start_age_year.getContentByCurrValue() + "-" + start_age_month.getContentByCurrValue() + "-" + start_age_day.getContentByCurrValue();
                    tv_age_data_my.setText(pickedValue);
                }
                if (state == 3) {
                    pickedValue = start_height.getContentByCurrValue();
                    tv_height_data_my.setText(pickedValue);
                }
                if (state == 4) {
                    pickedValue = start_height.getContentByCurrValue();
                    tv_weight_data_my.setText(pickedValue);
                }
                if (state == 5) {
                    pickedValue = change_disease.getContentByCurrValue();
                    tv_disease_data_my.setText(pickedValue);
                    // Looks up the picked name to get its list position. If names repeat, the
                    // first match wins; if none matches, diseaseCode keeps its earlier value.
                    for(int i=0;i<diseaseNames.length;i++){

                        if(pickedValue.equals(diseaseNames[i])){
                            diseaseCode=i;
                            break;
                        }
                    }
                }
                windowUtils.dismiss();
                break;
            // The back button closes without saving, so edits made on this screen are lost.
            case R.id.rb_back_titleBar:

                finish();
                break;
            case R.id.rb_message_titleBar:

                // Values are read from the TextViews, not from the editors, so whatever the
                // dialogs and pickers left there is what gets sent.
                myName = tv_name_data_my.getText().toString().trim();
                myPhone = tv_tel_data_my.getText().toString().trim();
                mySex = tv_sex_data_my.getText().toString().trim();
                myAge = tv_age_data_my.getText().toString().trim();
                myHeight = tv_height_data_my.getText().toString().trim();
                myWeight = tv_weight_data_my.getText().toString().trim();
                myDisease = tv_disease_data_my.getText().toString().trim();
                idCard = tv_idcard_data_my.getText().toString().trim();
                qq = tv_qq_data_my.getText().toString().trim();
                wchat = tv_wechat_data_my.getText().toString().trim();
                email = tv_email_data_my.getText().toString().trim();
                address = tv_address_data_my.getText().toString().trim();
                province = tv_province_data_my.getText().toString().trim();
                city = tv_city_data_my.getText().toString().trim();
                emergencyContact = tv_emergency_data_my.getText().toString().trim();

                // Unlike the other requests here, this one sends no timestamp.
                String token1 = MyApp.loginMessage.getString("token", "");
                RequestParams params = new RequestParams("https://www.healthapp.example/app/uc/updateMemberBaseInfo.do");
                params.addHeader("X-Requested-With", "XMLHttpRequest");
                params.addHeader("token", token1);
                params.addBodyParameter("real_name", myName);
                params.addBodyParameter("phone", myPhone);
                params.addBodyParameter("birthday", myAge);
                params.addBodyParameter("height", myHeight);
                params.addBodyParameter("weight", myWeight);
                // The member's current disease unless one was picked on this screen.
                params.addBodyParameter("disease", diseaseCode+"");
                params.addBodyParameter("idCard", idCard);
                params.addBodyParameter("qq", qq);
                params.addBodyParameter("email", email);
                params.addBodyParameter("wchat", wchat);
                params.addBodyParameter("province", province);
                params.addBodyParameter("city", city);
                params.addBodyParameter("address", address);
                params.addBodyParameter("emergencyContact", emergencyContact);
                // "男" is sent as sex "1" and "女" as "2". Any other text sends no sex field at all,
                // while on success the preferences still get the raw text.
                if (mySex.equals("男")) {
                    params.addBodyParameter("sex", "1");
                } else if (mySex.equals("女")) {
                    params.addBodyParameter("sex", "2");
                }
                // A picture uploaded on this screen replaces the stored path; otherwise the stored
                // path is sent again unchanged.
                if (!TextUtils.isEmpty(relativePath)) {
                    headPic = relativePath;
                } else {
                    headPic = MyApp.loginMessage.getString("headPic", "");
                }
                params.addBodyParameter("headPic", headPic);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String message = jsonObject.getString("message");
                            // Only code "0" writes the preferences; any other code shows the
                            // server's message and keeps the screen open.
                            if (jsonObject.getString("code").equals("0")) {

                                // Writes back the same snapshot that was sent, so initData shows
                                // it next time. diseaseCateId takes the list index, so the next
                                // instance's diseaseCode starts from it.
                                SharedPreferences.Editor edit = MyApp.loginMessage.edit();
                                edit.putString("realName", myName);
                                edit.putString("sex", mySex);
                                edit.putString("phone", myPhone);
                                edit.putString("height", myHeight);
                                edit.putString("weight", myWeight);
                                edit.putString("disease", myDisease);
                                edit.putString("diseaseCateId", diseaseCode + "");
                                edit.putString("birthday", myAge);
                                edit.putString("headPic", headPic);
                                edit.putString("wchat", wchat);
                                edit.putString("idCard", idCard);
                                edit.putString("qq", qq);
                                edit.putString("address", address);
                                edit.putString("email", email);
                                edit.putString("province", province);
                                edit.putString("city", city);
                                edit.putString("emergencyContact", emergencyContact);
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so the next read already sees the new
                                // values.
                                edit.apply();
                                finish();
                                ToastUtils.makeToastShort("保存成功！");
                            } else {
                                ToastUtils.makeToastShort(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure only logs; nothing is saved locally and the screen
                        // stays open.
                        LogUtils.e(TAG, "---onError----" + ex.toString());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                break;
        }
    }


    private String pickedValue;
    /**
     * Index into diseaseNames from the last disease confirm; the member's current disease until then.
     */
    private int diseaseCode = Integer.parseInt(MyApp.loginMessage.getString("diseaseCateId", "0"));
    private String[] diseaseNames;
    private NumberPickerView change_disease;
    /**
     * Head picture path chosen at save time; the save callback reads it again to store it.
     */
    String headPic;
    /**
     * Server-relative path returned by the last successful upload. It is null until an upload
     * succeeds, and in that case the save keeps the stored headPic.
     */
    private String relativePath;

    /**
     * Opens a one-field text dialog titled with the field name; on confirm, the trimmed input
     * replaces the TextView's text. Empty input or the literal "null" is ignored, so a field
     * cannot be cleared through this dialog. There is no negative button; back or an outside tap
     * dismisses the dialog.
     */
    private void changeTextInfo(String title, final TextView tv) {
        AlertDialog.Builder phoneDialog = new AlertDialog.Builder(this);
        phoneDialog.setTitle(title);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_text_info, null, false);
        final EditText editText = (EditText) view.findViewById(R.id.edt_change_text_info);
        phoneDialog.setView(view);
        phoneDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data = editText.getText().toString().trim();
                if (!data.equals("") && !data.equals("null")) {
                    tv.setText(data);
                }
                dialog.dismiss();
            }
        });
        phoneDialog.show();
    }

    /**
     * Works like changeTextInfo but inflates the number-entry layout, used here for the phone
     * number. The same rule applies: empty input or "null" is ignored.
     */
    private void changeNumberInfo(String title, final TextView tv) {
        AlertDialog.Builder phoneDialog = new AlertDialog.Builder(this);
        phoneDialog.setTitle(title);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_number_info, null, false);
        final EditText editText = (EditText) view.findViewById(R.id.edt_change_number_info);
        phoneDialog.setView(view);
        phoneDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data = editText.getText().toString().trim();
                if (!data.equals("") && !data.equals("null")) {
                    tv.setText(data);
                }
                dialog.dismiss();
            }
        });
        phoneDialog.show();

    }


    //根据选择打开相机或相册
    private void myIcon(int position) {
        // position is the index chosen in the icon dialog: 0 for the camera, 1 for the album.
        switch (position) {
            case 0:
                // Runtime permissions exist only from API 23, so below that the camera opens
                // directly. When the permission is missing, the request with code 1 comes back
                // through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA);
                    if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                        //有权限，调起相机拍照。
                        openCamera();
                    } else {
                        //没有权限，申请权限。
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                1);
                    }
                } else {
                    openCamera();
                }
                break;
            case 1:
                // A file URI handed to the picker as EXTRA_OUTPUT; onActivityResult still reads
                // the album result from the returned intent's data.
                imageUri = Uri.fromFile(BitmapUtils.saveFile("photo"));
                Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentAlbum.setType("image/*");
                intentAlbum.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 2 sends the result to the album branch of onActivityResult.
                startActivityForResult(intentAlbum, 2);
                break;
        }
    }

    private void openCamera() {
        // The authority must match the FileProvider declared for the app. The content URI is kept
        // in imageUri so onActivityResult can read the photo when the camera returns no data.
        imageUri = FileProvider.getUriForFile(this, "com.spark.health.fileprovider", BitmapUtils.saveFile("camera"));
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Grants the camera app write access to the content URI, so it can store the full-size
        // photo there.
        intentPhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request code 1 sends the result to the camera branch of onActivityResult.
        startActivityForResult(intentPhoto, 1);
    }

    //申请权限相机的回调，同意则打开相机，否则拒绝
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array means the request was interrupted, and it is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(MyInfoActivity.this, "权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // activity 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code and is ignored, leaving the picture
        // untouched.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            Bitmap bitmap1;
            switch (requestCode) {
                case 1:
                    // The progress dialog is dismissed in uploadHeadPic()'s onFinished.
                    LoadingDialogUtils.showProgress(MyInfoActivity.this, "请稍后");
                    try {
                        // When the intent carries a URI, the picture is read from it. Otherwise it
                        // is read from imageUri, where EXTRA_OUTPUT told the camera to write.
                        if (data != null && data.getData() != null) {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                            // Both paths pass the bitmap through BitmapUtils.comBitmap with 0.2f,
                            // save the result as the file to upload, and show it in myIcon at
                            // once, before the upload finishes.
                            bitmap1 = BitmapUtils.comBitmap(bitmap, 0.2f);
                            headFile = BitmapUtils.saveBitmapFile(bitmap1, "camera");
                            myIcon.setImageBitmap(bitmap1);
                            uploadHeadPic();
                        } else {
                            //没有返回数据时，从拍照保存的 imageUri 读取图片
                            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                            bitmap1 = BitmapUtils.comBitmap(bitmap, 0.2f);
                            headFile = BitmapUtils.saveBitmapFile(bitmap1, "camera");
                            myIcon.setImageBitmap(bitmap1);
                            uploadHeadPic();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LoadingDialogUtils.dismiss();
                    }
                    break;
                case 2:
                    LoadingDialogUtils.showProgress(MyInfoActivity.this, "请稍后");
                    // Unlike the camera branch, the album picture is not shown locally; myIcon
                    // changes only when the upload returns a path.
                    Bitmap bitmap2 = null;
                    try {
                        bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException e) {
                        // An unreadable picture is not uploaded.
                        e.printStackTrace();
                        LoadingDialogUtils.dismiss();
                        break;
                    }
                    // Uses the same compression factor as the camera branch, but the file is saved
                    // under "photo" rather than "camera".
                    Bitmap bitmap3 = BitmapUtils.comBitmap(bitmap2, 0.2f);
                    headFile = BitmapUtils.saveBitmapFile(bitmap3, "photo");
                    uploadHeadPic();
                    break;
            }
        }
    }

    /**
     * Posts headFile as a multipart file part named headPic, with the token header and a timestamp
     * as in the other requests.
     */
    private void uploadHeadPic() {
        RequestParams params = new RequestParams("https://www.healthapp.example/upload/image.do?type=3");
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);

        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("headPic", headFile);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        // optString returns "" when the key is absent, so the check below skips
                        // loading. The path is also kept for the next save.
                        relativePath = jsonObject.optString("relativePath");
                        // Loads the uploaded picture from host plus path, replacing the local
                        // preview; for album picks, this is the first time the new picture
                        // appears.
                        if (!relativePath.equals("") && !relativePath.equals("null")) {
                            Picasso.with(MyInfoActivity.this).load("https://www.healthapp.example" + relativePath).into(myIcon);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Upload errors only log. relativePath keeps its earlier value, so a later save
                // sends the previous picture path.
                LogUtils.e(TAG + "888", "---onError---" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the progress dialog opened in
                // onActivityResult closes in every outcome.
                LoadingDialogUtils.dismiss();
            }
        });
    }


    /**
     * Fires for scroll changes on any of the three birthday pickers. When scrolling stops, it
     * rebuilds the day list to the length of the chosen month and restores the chosen day where it
     * still fits.
     */
    @Override
    public void onScrollStateChange(NumberPickerView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE: // 滚动停止
                // Reads all three pickers rather than only the one that scrolled, since a change
                // of either year or month can change the day count.
                String year = start_age_year.getContentByCurrValue();
                String month = start_age_month.getContentByCurrValue();
                String day = start_age_day.getContentByCurrValue();
                int yearLatest = Integer.parseInt(year);
                int dayLatest = Integer.parseInt(day);
                // Picker indexes are zero-based while the day texts start at "1", so day "16" sits
                // at index 15.
                int dLatest = dayLatest - 1;

                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. For
                // example, 2000 is a leap year and 1900 is not, so February 1900 gets 28 days.
                if ((yearLatest % 4 == 0 && yearLatest % 100 != 0) || (yearLatest % 400 == 0)) {
                    // Month texts are "1" to "12" from initArr(12), so plain string comparison
                    // picks out the 31-day months.
                    if (month.equals("1") || month.equals("3") || month.equals("5") ||
                            month.equals("7") || month.equals("8") || month.equals("10") ||
                            month.equals("12")) {
                        initArr(31);
                        start_age_day.refreshByNewDisplayedValues(arr);
                        // Any day index from 0 to 30 fits a 31-entry list, so it is restored
                        // without a check.
                        start_age_day.setValue(dLatest);
                    } else if (month.equals("2")) {
                        initArr(29);
                        start_age_day.refreshByNewDisplayedValues(arr);
                        // In a leap February only days up to 29 (index 28) are restored; for
                        // example, day 31 has index 30, so no index is set after the refresh.
                        if (dLatest <= 28) {
                            start_age_day.setValue(dLatest);
                        }
                    } else {
                        initArr(30);
                        start_age_day.refreshByNewDisplayedValues(arr);
                        // 30-day months restore days up to 30 (index 29).
                        if (dLatest <= 29) {
                            start_age_day.setValue(dLatest);
                        }
                    }
                } else {
                    if (month.equals("1") || month.equals("3") || month.equals("5") ||
                            month.equals("7") || month.equals("8") || month.equals("10") ||
                            month.equals("12")) {
                        initArr(31);
                        start_age_day.refreshByNewDisplayedValues(arr);
                        start_age_day.setValue(dLatest);
                    } else if (month.equals("2")) {
                        initArr(28);
                        start_age_day.refreshByNewDisplayedValues(arr);
                        // A non-leap February restores days up to 28 (index 27); day 29, 30 or 31
                        // is not restored.
                        if (dLatest <= 27) {
                            start_age_day.setValue(dLatest);
                        }
                    } else {
                        initArr(30);
                        start_age_day.refreshByNewDisplayedValues(arr);
                        if (dLatest <= 29) {
                            start_age_day.setValue(dLatest);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fills arr with "1" up to time in order; for example, initArr(3) gives ["1","2","3"]. j is
     * the zero-based slot for value i.
     */
    private void initArr(int time) {
        arr = new String[time];
        int j = 0;
        for (int i = 1; i <= time; i++) {
            arr[j] = i + "";
            j++;
        }
    }

    /**
     * Fills the birthday pickers and opens them on a default date. It must run after the three
     * pickers have been looked up in the popup view.
     */
    private void initNum() {

        // Years 1900 to 2018 inclusive give 119 entries.
        String[] year = new String[119];
        int j = 0;
        for (int i = 1900; i <= 2018; i++) {
            year[j] = i + "";
            j++;
        }
        start_age_year.refreshByNewDisplayedValues(year);
        // Index 66 is "1966".
        start_age_year.setValue(66);

        initArr(12);
        start_age_month.refreshByNewDisplayedValues(arr);
        // Index 4 is month "5" and index 15 below is day "16", so the popup opens on year 1966,
        // month 5, day 16.
        start_age_month.setValue(4);

        initArr(31);
        start_age_day.refreshByNewDisplayedValues(arr);
        start_age_day.setValue(15);
    }

}
