/*
 * Builds the personal center screen: a header with the user's avatar and name, a menu list built
 * from resource arrays, and icons for scanning a code and showing the user's own code.
 * onCreateView wires the views and fills the menu once. onStart re-reads the avatar and name from
 * MyApp.loginMessage each time the fragment starts. Menu taps are dispatched by list position to
 * activities, or to the phone dialer for position 7. Header taps are dispatched by view id.
 */
package com.spark.health.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.CollectingActivity;
import com.spark.health.activity.FeedBackActivity;
import com.spark.health.activity.MyAboutActivity;
import com.spark.health.activity.MyCodeActivity;
import com.spark.health.activity.MyDeviceActivity;
import com.spark.health.activity.MyInfoActivity;
import com.spark.health.activity.MyRecordActivity;
import com.spark.health.activity.MySetActivity;
import com.spark.health.view.CircleImageView;
import com.spark.health.view.TitleBar;
import com.squareup.picasso.Picasso;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFrg extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = MyFrg.class.getSimpleName();
    private TextView tv_name_my_frg;
    private ImageView img_sao_my_frg;
    private ImageView img_code_my_frg;
    private ListView listView;
    private CircleImageView myIcon;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	
        view = inflater.inflate(R.layout.my_frg, container, false);
        initView();
        initData();
        return view;
    }
    @Override
    public void onStart() {
    	super.onStart();
    	//取昵称和头像地址
    	String headpic = MyApp.loginMessage.getString("headPic", "");
    	String realname = MyApp.loginMessage.getString("realName", "");
    	if (!headpic.equals("") && !headpic.equals("null")) {
            // headPic holds a path that is appended to the site host before Picasso loads it into
            // the avatar view.
            Picasso.with(getContext()).load("http://www.health.example" + headpic).into(myIcon);
        }else{
        	myIcon.setImageResource(R.mipmap.default_icon);
        }
        // The placeholder 未填 also counts as no name, so the default label is shown.
        if(!realname.equals("") && !realname.equals("null") && !realname.equals("未填")){
        	tv_name_my_frg.setText(realname);
        }else{
        	tv_name_my_frg.setText("昵称");
        }
    }
    private void initData() {

        String[] imagesIconMy = getResources().getStringArray(R.array.imagesIconMy);
        String[] titlesMy = getResources().getStringArray(R.array.titlesMy);
        String[] imagesGoMy = getResources().getStringArray(R.array.imagesGoMy);
        // The icon array sets the row count, so titlesMy and imagesGoMy need at least as many
        // entries or indexing fails.
        int length = imagesIconMy.length;
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Array entries are mipmap resource names resolved to ids at run time; getIdentifier
            // returns 0 for a name that does not exist.
            int imgIconId = getResources().getIdentifier(imagesIconMy[i], "mipmap", getContext().getPackageName());
            int imgGoId = getResources().getIdentifier(imagesGoMy[i], "mipmap", getContext().getPackageName());
            HashMap<String, Object> map = new HashMap<>();
            map.put("imgIcon", imgIconId);
            map.put("titles", titlesMy[i]);
            map.put("imgGo", imgGoId);
            list.add(map);
        }
        // SimpleAdapter binds each key to the view id at the same index: integer values set
        // ImageView images as resources, and the title string sets the text.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), list, R.layout.my_frg_item, new String[]{"imgIcon", "titles", "imgGo"},
                new int[]{R.id.img_icon_my, R.id.tv_title_my, R.id.img_go_my});
        listView.setAdapter(simpleAdapter);
    }

    private void initView() {
    	TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar_my);
        titleBar.setTvTitle("个人中心");
        //我的头像
        myIcon = (CircleImageView) view.findViewById(R.id.img_my_frg);
        myIcon.setOnClickListener(this);
        tv_name_my_frg = (TextView) view.findViewById(R.id.tv_name_my_frg);
        img_sao_my_frg = (ImageView) view.findViewById(R.id.img_sao_my_frgs);
        img_code_my_frg = (ImageView) view.findViewById(R.id.img_code_my_frg);
        listView = (ListView) view.findViewById(R.id.lv_my);
        listView.setOnItemClickListener(this);
        img_sao_my_frg.setOnClickListener(this);
        img_code_my_frg.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the titlesMy array, so reordering that array changes which
        // screen each row opens.
        switch (position) {
            case 0:
                jumpTo(MyInfoActivity.class);
                break;
            case 1:
                jumpTo(MyRecordActivity.class);
                break;
            
            case 2:
            	jumpTo(CollectingActivity.class);
            	break;
            
            case 3:
                jumpTo(MyDeviceActivity.class);
                break;
            case 4:
            	jumpTo(MySetActivity.class);
            	break;
            
            case 5:
                jumpTo(MyAboutActivity.class);
                break;
            
            case 6:
            	jumpTo(FeedBackActivity.class);
            	break;
            case 7:
            	// ACTION_DIAL opens the dialer with the number filled in and places no call; when
            	// no service number was saved, the tap does nothing.
            	String kefu = MyApp.loginMessage.getString("kefu", "");
            	if(!kefu.equals("") && !kefu.equals("null")){
            		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+kefu));
            		startActivity(intent);
            	}
                break;
        }
    }

    /**
     * Starts the given activity with no extras.
     */
    protected void jumpTo(Class<?> targetClass) {
        startActivity(new Intent(getContext(), targetClass));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sao_my_frgs:
                // The scanner gets the login token and the endpoint for adding a doctor by code,
                // both as extras.
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                intent.putExtra("token", MyApp.loginMessage.getString("token",""));
                intent.putExtra("url", "https://www.health.example/app/uc/addDoctorByCode.do");
                startActivity(intent);
                break;
            case R.id.img_code_my_frg:
                startActivity(new Intent(getContext(), MyCodeActivity.class));
                break;
            case R.id.img_my_frg:
            	// Tapping the avatar opens the same profile screen as the first menu row.
            	startActivity(new Intent(getContext(), MyInfoActivity.class));
            	break;
      
        }

    }
}
