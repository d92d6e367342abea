/*
 * Lists knowledge articles, with each row showing the publish time, the title and a cover image.
 * The cover loads with the shared MyApp.options from a relative path appended to a fixed server
 * address.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.KnowFrgItem;

import java.util.List;

import org.xutils.x;

public class KnowListAdapter extends BaseAdapterEnhance<KnowFrgItem> {
    public KnowListAdapter(Context context, int layoutId, List<KnowFrgItem> mCategoryItems) {
        super(context, layoutId, mCategoryItems);
    }

    @Override
    public void bindData(int position, ViewHolder holder, KnowFrgItem knowData) {

        ImageView img = (ImageView) holder.getView(R.id.img_knowledge);
        x.image().bind(img, "http://www.health-server.example"+knowData.getCover(), MyApp.options);

        TextView time = (TextView)holder.getView(R.id.tv_time_knowledge);
        time.setText(knowData.getPublishTime());

        TextView body = (TextView)holder.getView(R.id.tv_body_knowledge);
        body.setText(knowData.getTitle());


    }
}
