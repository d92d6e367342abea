/*
 * Shows and sends chat messages between the member and one doctor, using a local SQLite table
 * named chat as the source for the list. While the screen is visible, handler message 0 polls the
 * server every 8 seconds through initData, which inserts each new message with status "1".
 * getMessage then marks this doctor's status "1" rows as "2" and reloads all of the doctor's rows
 * on a background thread. It hands the list back through message 1, which feeds the adapter. A
 * send posts the text and, on code "0", stores it locally as role "1" and appends it to the
 * adapter. Polling starts only when both doctorId and member_id extras are non-empty, and it stops
 * on onStop or once isStop is set by a back action.
 */
package com.spark.health.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.NewsChatAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.db.MyOpenHelper;
import com.spark.health.model.News_Data;
import com.spark.health.model.News_Json;
import com.spark.health.utils.DateUtil;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, View.OnTouchListener {
    private TitleBar titleBar;
    private EditText ed_chat_news;
    private Button bu_chat_news;
    private ListView listView;
    private String doctorId, member_id, doctorRealName, doctorHeadPic;
    private Handler handler;
    private static final String TAG = ChatActivity.class.getSimpleName();
    private MyOpenHelper helper;
    private ArrayList<News_Data> chatList;
    private NewsChatAdapter adapter;
    /**
     * Set by the back key or the title bar back; once true, a queued message 0 returns without
     * polling, which ends the 8-second loop.
     */
    private boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_chat);
        helper = new MyOpenHelper(this);
        // The handler uses this activity as its callback, so every message it delivers goes to
        // handleMessage on the main thread.
        handler = new Handler(this);
        Intent intent = getIntent();
        doctorId = intent.getStringExtra("doctorId");
        doctorRealName = intent.getStringExtra("doctorRealName");
        doctorHeadPic = intent.getStringExtra("doctorHeadPic");
        member_id = intent.getStringExtra("member_id");
        initView();
        // Without both ids there is no poll and no local load, so the list stays empty.
        if (doctorId != null && !doctorId.equals("") && member_id != null && !member_id.equals("")) {
            // Message 0 runs one poll at once and schedules the next, while getMessage fills the
            // list from the local table without waiting for the server.
            handler.sendEmptyMessage(0);
            getMessage();
        }
    }

    /**
     * 修改数据库已读
     */
    private void getMessage() {
        // Database work runs on a new thread; results reach the UI only through message 1, because
        // adapter changes must happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //已读
                ContentValues values = new ContentValues();
                values.put("status", "2");
                // Status "1" rows are those that initData inserted from the server. They are
                // switched to "2" for this doctor before the query, so the loaded rows already
                // carry the new status.
                helper.update("chat", values, "status=? and doctor_id=?", new String[]{"1", doctorId});
                //查询所有
                Cursor cursor = helper.query("chat", null, "doctor_id=?", new String[]{doctorId}, "add_time ASC");
                ArrayList<News_Data> rows = new ArrayList<News_Data>();
                while (cursor.moveToNext()) {
                    String doctor_id = cursor.getString(cursor.getColumnIndex("doctor_id"));
                    String doctorHeadPic = cursor.getString(cursor.getColumnIndex("doctorHeadPic"));
                    String doctorRealName = cursor.getString(cursor.getColumnIndex("doctorRealName"));
                    String member_id = cursor.getString(cursor.getColumnIndex("member_id"));
                    String add_time = cursor.getString(cursor.getColumnIndex("add_time"));
                    String state = cursor.getString(cursor.getColumnIndex("status"));
                    String details = cursor.getString(cursor.getColumnIndex("details"));
                    String role = cursor.getString(cursor.getColumnIndex("role"));
                    // Each row gets the current time as its last argument, not a value read from
                    // the table.
                    News_Data news_Data = new News_Data(doctorRealName, role, doctor_id, doctorHeadPic, details, add_time, member_id, state, new Date().getTime());
                    rows.add(news_Data);
                }
                cursor.close();
                // The whole list is replaced rather than appended, so the adapter later receives
                // every stored message for this doctor.
                chatList = rows;
                handler.sendEmptyMessage(1);

            }
        }).start();
    }


    /**
     * 获取最新消息
     */
    public void initData() {
        String url = "https://www.health-app.example/app/uc/queryChatList.do";
        RequestParams params = new RequestParams(url);
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        x.http().post(params, new Callback.CommonCallback<News_Json>() {
            @Override
            public void onSuccess(News_Json result) {
                LogUtils.e(TAG, "--result-----" + result.toString());
                // A non-"0" code, null data or an empty list ends here, so getMessage is not
                // called and the local list is not reloaded after an idle poll.
                if (!result.getCode().equals("0") || result.getData() == null || result.getData().size() <= 0) {
                    return;
                }
                List<News_Data> data = result.getData();
                // One ContentValues object is reused; every key is put again on each pass,
                // including doctorRealName in either branch, so no value carries over from the
                // previous item.
                ContentValues values = new ContentValues();
                for (int i = 0; i < data.size(); i++) {
                    values.put("doctor_id", data.get(i).getDoctor_id());
                    values.put("member_id", data.get(i).getMember_id());
                    values.put("doctorHeadPic", data.get(i).getDoctorHeadPic());
                    values.put("add_time", data.get(i).getAdd_time());
                    values.put("status", "1");
                    values.put("details", data.get(i).getDetails());
                    values.put("role", data.get(i).getRole());
                    // When the real name is empty or the literal text "null", the doctor name
                    // field is stored in its place.
                    if (TextUtils.isEmpty(data.get(i).getDoctorRealName()) || "null".equals(data.get(i).getDoctorRealName())) {
                        values.put("doctorRealName", data.get(i).getDoctorName());
                    } else {
                        values.put("doctorRealName", data.get(i).getDoctorRealName());
                    }
                    // Each server item becomes a new row with status "1", which the following
                    // getMessage call then marks as "2".
                    helper.insert("chat", null, values);

                }
                getMessage();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses the shared loading dialog after every poll, whether it succeeded,
                // failed or was cancelled.
                LoadingDialogUtils.dismiss();
            }
        });
    }

    /**
     * 发送消息
     */
    private void sendMessage(final String details) {
        String url = "https://www.health-app.example/app/uc/updateChat.do";
        RequestParams params = new RequestParams(url);
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        params.addBodyParameter("doctorId", doctorId);
        params.addBodyParameter("details", details);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Only code "0" clears the input and records the message; any other code
                    // leaves the typed text in place so it can be sent again.
                    if (code.equals("0")) {
                        ed_chat_news.setText("");
                        //存sqlite数据库
                        ContentValues values = new ContentValues();
                        values.put("doctor_id", doctorId);
                        values.put("doctorRealName", doctorRealName);
                        values.put("member_id", member_id);
                        values.put("doctorHeadPic", doctorHeadPic);
                        // The local row uses the local send time formatted by DateUtil and status
                        // "2", so the update in getMessage, which targets status "1", never
                        // changes it.
                        values.put("add_time", DateUtil.getDate(System.currentTimeMillis()));
                        values.put("status", "2");
                        values.put("details", details);
                        values.put("role", "1");
                        helper.insert("chat", null, values);
                        //刷新ListView
                        List<News_Data> dataList = new ArrayList<News_Data>();
                        News_Data news_Data = new News_Data(doctorRealName, "1", "doctor_id", doctorHeadPic, details, DateUtil.getDate(System.currentTimeMillis()), member_id, "2");
                        dataList.add(news_Data);
                        // The sent message is appended to the adapter directly instead of
                        // reloading the table, so it shows without waiting for the next poll.
                        adapter.addDataRes(dataList);
                        listView.setSelection(listView.getBottom());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "-sendMessage--onError----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar_chat_news);
        titleBar.setRbBack(this);
        if (doctorRealName != null && !doctorRealName.equals("")) {
            titleBar.setTvTitle(doctorRealName);
        }
        ed_chat_news = (EditText) findViewById(R.id.ed_chat_news);
        bu_chat_news = (Button) findViewById(R.id.bu_chat_news);
        String doctorUrl = "";
        if (doctorHeadPic != null && !doctorHeadPic.equals("")) {
            // The head picture path is joined to the site host to form a full URL; with no path,
            // the adapter gets an empty string.
            doctorUrl = "http://www.health-app.example" + doctorHeadPic;
        }
        listView = (ListView) findViewById(R.id.lv_chat_news);
        // The adapter starts with no data; handleMessage case 1 and sendMessage fill it later.
        adapter = new NewsChatAdapter(null, this, doctorUrl);
        listView.setAdapter(adapter);
        // Touching the list hides the soft keyboard through onTouch.
        listView.setOnTouchListener(this);
        bu_chat_news.setOnClickListener(this);
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Checked first so that a message already queued when the user pressed back does
                // not start another request.
                if (isStop) {
                    return false;
                }
                initData();
                // The next poll is scheduled right after this request is sent, not after its
                // reply, so polls stay 8 seconds apart even when a reply is slow.
                handler.sendEmptyMessageDelayed(0, 8000);
                break;
            case 1:
                //集合不为空
                if (chatList != null && chatList.size() > 0) {
                    adapter.updateRes(chatList);
                    listView.setSelection(listView.getBottom());

                }
                break;
        }
        return false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling resumes on return because onStop removed the pending message 0; the list is
        // reloaded only after the next poll that brings new messages.
        if (doctorId != null && !doctorId.equals("") && member_id != null && !member_id.equals("")) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only what=0 is removed, which stops the polling loop; a message 1 already queued still
        // updates the list.
        handler.removeMessages(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            isStop = true;
        }
        // Returning the superclass result keeps the normal back behaviour, which finishes the
        // activity.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                isStop = true;
                finish();
                break;
            case R.id.bu_chat_news:
                String details = ed_chat_news.getText().toString().trim();
                // Blank text or a missing doctorId sends nothing and gives no feedback.
                if (!TextUtils.isEmpty(details) && doctorId != null && !doctorId.equals("")) {
                    sendMessage(details);

                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Returning false lets the list still handle the touch for scrolling and clicks.
        return false;
    }

}
