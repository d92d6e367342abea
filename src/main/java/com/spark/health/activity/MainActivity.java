/*
 * Hosts the app's four bottom-tab pages and a quick-entry popup for adding health records, and
 * checks the server for a newer app version at startup. onCreate wires the views and adds the home
 * page, then isUpdate posts to the revision endpoint; on a usable reply getDown compares versions
 * and may start DownloadService. Tab changes go through onCheckedChanged into switchPage, which
 * hides the current fragment and shows or creates the target, tracking it in cacheFragment. The
 * write button builds a PopupWindow whose grid items call jumpTo with a BizType, and the back key
 * either closes that popup or runs the two-press exit.
 */
package com.spark.health.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.fragment.ExchangeFrg;
import com.spark.health.fragment.HomeFrg;
import com.spark.health.fragment.KnowledgeFrg;
import com.spark.health.fragment.MyFrg;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.version.AppUtils;
import com.spark.health.version.DownloadService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,
        AdapterView.OnItemClickListener{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Its checked button decides which page switchPage shows.
     */
    private RadioGroup radioGroup;
    private RadioButton rb_knowledgeFrg;
    private ImageView rb_writeFrg;
    /**
     * Created anew on each write-button click; onKeyDown, the close button and jumpTo all act on
     * the latest instance.
     */
    private PopupWindow popupWindow;
    /**
     * Always the fragment currently shown, so switchPage knows which one to hide next.
     */
    private Fragment cacheFragment;     // 上一个缓存的fragment

    /**
     * True only during the two seconds after the first back press; a second press in that window
     * exits.
     */
    private boolean isExit;       // 是否退出应用
    /**
     * Static, so it outlives this activity while the process lives; onCreate resets it because
     * reopening the app in the same process would otherwise still see true.
     */
    public static boolean isStop = false;  // 退出应用时置为true
    private AlarmManager alarmManager;     //定时任务管理器
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isStop = false;  // 进程仍在时再次打开应用

        initView();
        isUpdate();
    }

    /**
     * The loading dialog shown here is closed in onFinished, which runs after success and failure
     * alike.
     */
    private void isUpdate() {
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        String url = "https://www.health-app.example/app/revision/1.do";
        RequestParams paramss = new RequestParams(url);
        x.http().post(paramss, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // Any code other than "0" is ignored silently, with no prompt to the user.
                    if (code.equals("0")) {

                        JSONObject object = jsonObject.optJSONObject("data");

                        String revision = object.optString("revision");
                        String url = object.optString("url");

                        // Both the empty string and the literal text "null" count as no download
                        // link, so no version check is made.
                        if (!url.equals("null") && !url.equals("")) {

                            getDown(revision, url);
                        }
                    }
                } catch ( JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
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

    private void getDown(final String revision, final String url) {

        // Compares the server revision with the installed version name; only a result of exactly 1
        // offers the download, so 0 or any other value does nothing.
        int i = AppUtils.compareVersion(revision, AppUtils.getVersionName(this));

        if (i == 1) {

            new AlertDialog.Builder(this)
                    .setMessage("检测到新版本是否立即下载")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtils.makeToastLong("正在下载,请稍后");
                            // The download link travels to DownloadService as the "downloadUrl"
                            // extra; the dialog only starts the service.
                            Intent intent = new Intent(MainActivity.this, DownloadService.class);
                            intent.putExtra("downloadUrl", url);
                            startService(intent);
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }

    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        rb_knowledgeFrg = (RadioButton) findViewById(R.id.rb_knowledgeFrg);
        rb_writeFrg = (ImageView) findViewById(R.id.rb_writeFrg);
        // After the system recreates the activity it has already restored the home fragment under
        // this tag, so reusing it avoids adding a second copy on top.
        cacheFragment = getSupportFragmentManager().findFragmentByTag(HomeFrg.TAG);  // 重建时页面已由系统恢复
        if (cacheFragment == null) {
            cacheFragment = new HomeFrg();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main,cacheFragment,HomeFrg.TAG).commit();
        }

        //设置监听
        radioGroup.setOnCheckedChangeListener(this);
        rb_writeFrg.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
//            主界面
            case R.id.rb_homeFrg:
                switchPage(HomeFrg.TAG,HomeFrg.class);
                break;
            case R.id.rb_exchangeFrg:
                switchPage(ExchangeFrg.TAG,ExchangeFrg.class);
                break;
            case R.id.rb_knowledgeFrg:
                switchPage(KnowledgeFrg.TAG,KnowledgeFrg.class);
                break;
            case R.id.rb_myFrg:
                switchPage(MyFrg.TAG,MyFrg.class);
                break;
        }
    }


    /**
     * Each page is created at most once and then kept, hidden or shown, so switching back keeps
     * its state. Example: home to exchange hides HomeFrg and adds a new ExchangeFrg; returning to
     * home hides ExchangeFrg and shows the HomeFrg found by its tag. The target class needs a
     * public no-argument constructor, because it is created by reflection. If that fails,
     * cacheFragment stays null and the commit only hides the previous page.
     */
    public void switchPage(String tag,Class<? extends Fragment> cla){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

//        上一个不为空隐藏前一个页面
        if(cacheFragment != null){
            transaction.hide(cacheFragment);
        }
//        查找当前需要展示的页面
         cacheFragment = fm.findFragmentByTag(tag);
        if(cacheFragment != null){

            transaction.show(cacheFragment);
        }else{
//            新建当前需要展示的页面
            try {
                cacheFragment = cla.getConstructor().newInstance();
                transaction.add(R.id.fl_main,cacheFragment,tag);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果在开始默认情况下点击返回键，如果弹出窗口，则关闭弹出窗口的状态
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Returning false after closing the popup keeps the same press from also counting
                // toward exit.
                return false;
            } else {
                // 判断是否退出，在两次点击时间内点击退出，则退出应用
                if (isExit) {
                    isStop = true;
                    // Sets the static flag before closing every activity, so other code can tell
                    // the app is quitting.
                    finishAllActivity();
                } else {
                    isExit = true;  // 更改退出标记
                    // 弹出吐司
                    ToastUtils.makeToastShort("再按一次退出");
                    // 开启定时器，两秒后改变状态
                    Timer timer = new Timer();
                    // Example: a press at 0 s sets the flag, a press at 1.5 s exits, and a press
                    // at 2.5 s shows the prompt again because the timer has cleared the flag.
                    timer.schedule(new TimerTask() {  // 定时器延迟两秒执行
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 2000);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /** 点击绑定控件  */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rb_writeFrg:
                // A new popup and adapter are built on every click, so changes to the arrays show
                // up the next time it opens.
                popupWindow = new PopupWindow(this);
                View contentView = LayoutInflater.from(this).inflate(R.layout.write_frg_popuwindow, null);
                GridView gridView = (GridView) contentView.findViewById(R.id.gv_write_popupWindow);
                ImageView img_close = (ImageView) contentView.findViewById(R.id.img_close_popupWindow);
                gridView.setOnItemClickListener(this);
                img_close.setOnClickListener(this);
                // 准备数据图片以及文字
                String[] imagesPop = getResources().getStringArray(R.array.imagesPop);
                String[] titlesPop = getResources().getStringArray(R.array.titlesPop);
                // 获取数据的长度
                int length = imagesPop.length;
                // 准备适配器添加数据
                List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < length; i++) {
                    // Each imagesPop entry is a mipmap resource name turned into its id here; an
                    // unknown name yields 0, which gives that grid cell no icon.
                    int imgIconId = getResources().getIdentifier(imagesPop[i], "mipmap", getPackageName());
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("imgIcon", imgIconId);
                    map.put("titles", titlesPop[i]);
                    list.add(map);
                }
                //  初始化适配器
                SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.write_popu_ada, new String[]{"imgIcon", "titles"}, new int[]{R.id.img_popu_ada, R.id.tv_popu_ada});
                gridView.setAdapter(simpleAdapter);
                popupWindow.setContentView(contentView);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setOutsideTouchable(true);
                // The background drawable is set along with outside-touchable so a touch outside
                // the window closes the popup.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(v, Gravity.CENTER,0,0);
                break;
            case R.id.img_close_popupWindow:
                // 窗口在显示状态时，隐藏窗口
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**gridView设置监听*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case 0:
                jumpTo(WriteDietSchemeActivity.class, BizType.diet.toString());
                break;
            case 1:
                jumpTo(WriteRemedyActivity.class, BizType.medication.toString());
                break;
            case 2:
                jumpTo(WriteSportActivity.class, BizType.sports.toString());
                break;
            case 3:
                jumpTo(DiseaseTestActivity.class, BizType.laboratory.toString());
                break;
            case 4:
                jumpTo(WriteMBGAddActivity.class, BizType.blood_sugar.toString());
                break;
            case 5:
                jumpTo(WriteBloodAddActivity.class, BizType.blood_pressure.toString());
                break;
            case 6:
                jumpTo(WriteHeightActivity.class, BizType.height_weight.toString());
                break;
            case 7:
                jumpTo(WriteDiagnosisActivity.class, BizType.diagnostic.toString());
                break;
        }
    }

    /**
     * The target screen receives the enum constant's name as the "bizType" extra, and the popup is
     * closed only after the new activity has been started.
     */
    protected void jumpTo(Class<?> targetClass, String bizType) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("bizType", bizType);
        startActivity(intent);
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * toString gives the constant's exact name, for example blood_sugar becomes "blood_sugar", and
     * that name is what jumpTo sends.
     */
    public enum BizType {
        blood_pressure,
        blood_sugar,
        diet,
        medication,
        sports,
        height_weight,
        diagnostic,
        laboratory
    }

}
