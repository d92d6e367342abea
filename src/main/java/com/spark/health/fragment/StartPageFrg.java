/*
 * Displays one start-page image. Its drawable resource id comes from the "imgId" argument, and the
 * ImageView is bound before the image is set.
 */
package com.spark.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.spark.health.R;

public class StartPageFrg extends Fragment {
    private static final String TAG = StartPageFrg.class.getSimpleName();
    private View view;
    private ImageView img_start;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_start_page_item, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        Bundle arguments = getArguments();
        // Bundle.getInt gives 0 when "imgId" is absent.
        int id = arguments.getInt("imgId");
        img_start.setImageResource(id);
    }

    private void initView(View view) {
        img_start = view.findViewById(R.id.img_start);
    }
}
