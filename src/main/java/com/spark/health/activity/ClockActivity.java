/*
 * Alarm screen that turns on and unlocks the display, loops the default alarm sound and offers two
 * actions. Tapping later, or letting the alarm ring for 180 seconds unanswered, stops the sound
 * and closes the screen, then schedules message 0 to reopen it 180 seconds later.
 * MyApp.remindLaterCount allows two such repeats before it resets to 0. The check action opens
 * WriteRemedyActivity instead. The flag field records that the user already stopped the sound, so
 * the timeout does not stop and release it a second time.
 */
package com.spark.health.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;

import java.io.IOException;

public class ClockActivity extends Activity implements View.OnClickListener,Handler.Callback {


    private MediaPlayer mMediaPlayer;//媒体播放器
    private Handler handler;
    /**
     * Set on every user exit; message 1 checks it so it never calls stop or release on a player
     * already released.
     */
    private boolean flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕常亮
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 解锁
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // 显示在锁屏之上
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // 点亮屏幕
        );
        handler=new Handler(this);

        TextView tv_remind_later= (TextView) findViewById(R.id.tv_remind_later);
        TextView tv_check= (TextView) findViewById(R.id.tv_check);
        tv_remind_later.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        //创建MediaPlayer对象
        mMediaPlayer = MediaPlayer.create(this, getSystemDefaultRingtoneUri());
        //循环播放
        mMediaPlayer.setLooping(true);
        // Exceptions from prepare are only printed, and playback is still started below.
        try {
            mMediaPlayer.prepare();
        }  catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();//开始播放

        // Message 1 is the ring timeout: after 180000 ms with no tap, the alarm behaves as if
        // later had been chosen.
        handler.sendEmptyMessageDelayed(1, 180000);


    }

    // 获取系统默认铃声的Uri
    private Uri getSystemDefaultRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_remind_later:
                flag=true;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                finish();
                // Example: starting at 0, the first two later actions raise the count to 1 and
                // then 2, and each schedules a reopen; the third finds 2, resets it to 0 and
                // schedules none.
                if (MyApp.remindLaterCount !=2) {
                    MyApp.remindLaterCount += 1;
                    // The handler still delivers this message after finish, because the Handler
                    // runs on the main looper and is not tied to the activity's lifecycle.
                    handler.sendEmptyMessageDelayed(0, 180000);

                }else{
                    MyApp.remindLaterCount=0;
                }
                break;
            case R.id.tv_check:
                flag=true;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                startActivity(new Intent(this,WriteRemedyActivity.class));
                finish();
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            case 0:
                // Opens a new instance of this screen, which starts the sound and the 180-second
                // timeout again.
                startActivity(new Intent(this,ClockActivity.class));
                break;
            case 1:
                if(!flag){
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    finish();
                    if (MyApp.remindLaterCount !=2) {
                        MyApp.remindLaterCount += 1;
                        handler.sendEmptyMessageDelayed(0, 180000);

                    }else{
                        MyApp.remindLaterCount=0;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
       // Back sets flag but leaves message 1 queued; because of the flag, that message does
       // nothing, so back ends the alarm without a reopen.
       flag=true;
       if(mMediaPlayer !=null){
           mMediaPlayer.stop();
           mMediaPlayer.release();
       }
        finish();
    }
}
