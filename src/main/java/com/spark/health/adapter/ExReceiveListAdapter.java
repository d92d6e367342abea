/*
 * Lists received messages, each row showing an indicator dot, the doctor's picture, the time and
 * the doctor's real name. xUtils loads each picture from a relative path appended to a fixed
 * server address. It crops the picture to a circle and shows the default icon if loading fails.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.News_Data;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ExReceiveListAdapter extends BaseAdapterEnhance<News_Data> {

    private final ImageOptions optionsR ;

    public ExReceiveListAdapter(Context context, int layoutId, List<News_Data> mCategoryItems) {
        super(context, layoutId, mCategoryItems);
        optionsR=new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.default_icon)
                .setFadeIn(true)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircular(true)
                .build();
    }

    @Override
    public void bindData(int position, ViewHolder holder, News_Data knowData) {
        ImageView img_dot = (ImageView)holder.getView(R.id.img_dot_news);

        // Only a state of exactly "1" shows the dot; any other value, null included, hides it.
        // Setting visibility in both branches keeps a recycled row from showing a stale dot.
        if("1".equals(knowData.getState())){
            img_dot.setVisibility(View.VISIBLE);
        }else {
            img_dot.setVisibility(View.GONE);
        }

        ImageView img = (ImageView)holder.getView(R.id.img_news);   //显示医生头像
        // A null or empty path sets the default icon explicitly, so a reused row does not keep the
        // previous doctor's picture.
        if(knowData.getDoctorHeadPic() != null && !knowData.getDoctorHeadPic().equals("")) {
            x.image().bind(img, "http://www.health-server.example" + knowData.getDoctorHeadPic(), optionsR);
        }else {
            img.setImageResource(R.mipmap.default_icon);
        }

        TextView time = (TextView)holder.getView(R.id.tv_time_news);
        TextView view = (TextView)holder.getView(R.id.tv_time_new);

        time.setText(knowData.getAdd_time());
        TextView name = (TextView)holder.getView(R.id.tv_name_news);//名字
        name.setText(knowData.getDoctorRealName());
    }
}
