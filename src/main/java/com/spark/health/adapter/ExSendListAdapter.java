/*
 * Lists the doctors the user is consulting, with name, circular head picture and work unit. Taps
 * on the picture or on the row's button go to an AdvisoryListener passed in at construction. The
 * name falls back from the real name to the plain name, and pictures load from a relative path on
 * a fixed server address, with a default icon as fallback. The listener receives only a position,
 * so it must look the item up in the same list this adapter shows.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.MyDoctorData;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ExSendListAdapter extends BaseAdapterEnhance<MyDoctorData> {

    private final ImageOptions optionsR;
    private AdvisoryListener listener;      //监听

    public ExSendListAdapter(Context context, int layoutId, List<MyDoctorData> mCategoryItems, AdvisoryListener listener) {
        super(context, layoutId, mCategoryItems);
        this.listener = listener;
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
    public void bindData(final int position, ViewHolder holder, MyDoctorData knowData) {
        TextView name = (TextView)holder.getView(R.id.tv_title_send_exchange);
        //正在咨询医生的名字
        if("".equals(knowData.getRealName()) ||"null".equals(knowData.getRealName())){
            name.setText(knowData.getName());
        }else {
            name.setText(knowData.getRealName());
        }

        ImageView img = (ImageView)holder.getView(R.id.img_send_exchange);
        if(knowData.getHeadPic() != null && !knowData.getHeadPic().equals("")) {
            x.image().bind(img, "http://www.health-server.example" + knowData.getHeadPic(), optionsR);
        }else {
            img.setImageResource(R.mipmap.default_icon);
        }

        // The picture's listener captures the bound position directly, while the button's listener
        // reads it back from the view tag; both hand the same row index to the listener.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.advisoryImg(position);
            }
        });

        TextView body = (TextView)holder.getView(R.id.tv_body_send_exchange);
        //正在咨询医生的工作单位
        body.setText(knowData.getWorkUnit());

        Button button = (Button)holder.getView(R.id.tv_button_send_exchange);
        // The tag is rewritten on every bind, so a recycled button always reports its current row.
        // The click handler casts the tag to int, so nothing else may be stored in it.
        button.setTag(position);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                listener.advisoryButton(tag);
            }
        });

    }
    /**
     * 监听事件
     */
    public interface AdvisoryListener {
        //正在咨询医生按钮
        void advisoryButton(int position);
        //选择一位医生立即咨询
        void advisoryImg(int position);
    }
}
