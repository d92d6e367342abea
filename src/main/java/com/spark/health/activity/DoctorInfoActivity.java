/*
 * Displays one doctor's profile from the MyDoctorData parcelled as "doctorInfo" inside the "data"
 * Bundle. The consult button passes the doctor's id, real name, picture path and member id on to
 * ChatActivity.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.MyDoctorData;
import com.spark.health.view.CircleImageView;
import com.spark.health.view.TitleBar;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * A doctor's profile, opened from the avatar in 我的医师; "立即咨询" opens the chat with him.
 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {
    private MyDoctorData doctorInfo;

    private ImageOptions options = new ImageOptions.Builder()
            .setFailureDrawableId(R.mipmap.default_icon)
            .setFadeIn(true)
            .setUseMemCache(true)
            .setIgnoreGif(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        // The caller must supply the "data" Bundle containing "doctorInfo".
        doctorInfo = getIntent().getBundleExtra("data").getParcelable("doctorInfo");
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_doctor_info);
        titleBar.setTvTitle("医师资料");
        titleBar.setRbBack(this);

        TextView tv_name = (TextView) findViewById(R.id.tv_name_doctor_info);
        // When realName is empty or the literal "null", the account name is shown instead.
        if ("".equals(doctorInfo.getRealName()) || "null".equals(doctorInfo.getRealName())) {
            tv_name.setText(doctorInfo.getName());
        } else {
            tv_name.setText(doctorInfo.getRealName());
        }

        CircleImageView img = (CircleImageView) findViewById(R.id.img_doctor_info);
        // headPic is a relative path appended to the server host. A null or empty path shows the
        // default icon without any request.
        if (doctorInfo.getHeadPic() != null && !doctorInfo.getHeadPic().equals("")) {
            x.image().bind(img, "http://www.health-server.example" + doctorInfo.getHeadPic(), options);
        } else {
            img.setImageResource(R.mipmap.default_icon);
        }

        ((TextView) findViewById(R.id.tv_work_doctor_info)).setText(doctorInfo.getWorkUnit());
        String sex = doctorInfo.getSex();
        TextView tv_sex = (TextView) findViewById(R.id.tv_sex_doctor_info);
        // "1" maps to 男 and "2" to 女; any other value, including null, leaves the field blank.
        if ("1".equals(sex)) tv_sex.setText("男");
        else if ("2".equals(sex)) tv_sex.setText("女");
        else tv_sex.setText("");

        findViewById(R.id.btn_advisory_doctor_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.btn_advisory_doctor_info:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("doctorId", doctorInfo.getId());
                // The real name is passed even when it was blank and the account name was
                // displayed instead.
                intent.putExtra("doctorRealName", doctorInfo.getRealName());
                intent.putExtra("doctorHeadPic", doctorInfo.getHeadPic());
                intent.putExtra("member_id", doctorInfo.getMemberId());
                startActivity(intent);
                break;
        }
    }
}
