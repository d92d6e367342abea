/*
 * Hosts two child tabs, the doctor list and the inbox, switched by a RadioGroup and shown one at a
 * time in one container. cacheFragment tracks the visible child: switchPage hides it, then shows
 * the child with the requested tag or creates and adds one. Choosing the inbox puts a refresh
 * action on the title bar. That action's click goes to onClick, which reloads the inbox.
 */
package com.spark.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.spark.health.R;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.view.TitleBar;

import java.lang.reflect.InvocationTargetException;

public class ExchangeFrg extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = ExchangeFrg.class.getSimpleName();
    private View view;
    private TitleBar titleBar;
    private RadioGroup radioGroup;
    private RadioButton send, receive;
    private ExReceiveFrg exReceiveFrg;
    private FragmentManager fm;
    /**
     * The child currently shown; switchPage hides it before showing the next one, and onClick
     * casts it to ExReceiveFrg.
     */
    private Fragment cacheFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exchange_frg, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        send.setText("我的医师");
        receive.setText("收件箱");
    }

    private void initView() {
        titleBar = (TitleBar) view.findViewById(R.id.titleBar_exchange);
        titleBar.setTvTitle("互动");
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_exchange);
        radioGroup.setOnCheckedChangeListener(this);
        send = (RadioButton) view.findViewById(R.id.rb_send_exchange);
        receive = (RadioButton) view.findViewById(R.id.rb_receive_exchange);
        cacheFragment = new ExSendFrg();
        // Added under ExSendFrg.TAG, so a later switch back to that tab finds this instance by tag
        // instead of creating a second one.
        getChildFragmentManager().beginTransaction().add(R.id.fl_exchange,cacheFragment, ExSendFrg.TAG).commit();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_send_exchange:
                switchPage(ExSendFrg.TAG, ExSendFrg.class);
                titleBar.setGone();
                break;
            case R.id.rb_receive_exchange:
                switchPage(ExReceiveFrg.TAG, ExReceiveFrg.class);
                // Registers this as the refresh action's click listener, which leads to onClick.
                titleBar.setRbMessage(0,this,"刷新");
                break;
        }

    }

    public void switchPage(String tag, Class<? extends Fragment> cla) {
        fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (cacheFragment != null) {
            transaction.hide(cacheFragment);
        }
        // A child created earlier is found again and shown with its state kept; a new instance is
        // made only when no child has this tag yet.
        cacheFragment = fm.findFragmentByTag(tag);
        if (cacheFragment != null) {
            transaction.show(cacheFragment);
        } else {
            try {
                // Needs a public no-argument constructor. If creation throws, the error is
                // printed, cacheFragment stays null, and the commit only hides the previous child.
                cacheFragment = cla.getConstructor().newInstance();
                transaction.add(R.id.fl_exchange, cacheFragment, tag);
            } catch (java.lang.InstantiationException e) {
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
    public void onClick(View v) {
        // The cast relies on the inbox being the visible child, as it is right after the receive
        // tab is chosen and this listener is registered.
        ExReceiveFrg exReceiveFrg = (ExReceiveFrg) cacheFragment;
        // This dialog is closed by the onFinished callback in ExReceiveFrg.initData.
        LoadingDialogUtils.showProgress(getContext(),"正在加载中~");
        exReceiveFrg.initData();
    }
}
