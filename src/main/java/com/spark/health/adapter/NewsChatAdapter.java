/*
 * Drives a chat list between the user and a doctor. Messages whose role is "1" use a right-hand
 * bubble and all others a left-hand bubble. Each message shows its details text and time. Right
 * bubbles show the logged-in user's head picture from MyApp.loginMessage, and left bubbles show
 * the doctor picture URL passed in at construction. updateRes swaps the whole list, addDataRes
 * appends a page, and both call notifyDataSetChanged so the list redraws.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.model.News_Data;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class NewsChatAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so addDataRes also grows the list the caller
     * passed in.
     */
    private List<News_Data> datas;
    private Context context;
    private final int TYPE0 = 0;
    private final int TYPE1 = 1;
    /**
     * Used as a complete image address, unlike the user's picture, whose path is appended to the
     * server address.
     */
    private String doctorpic;
    private long frist;

    public NewsChatAdapter(List<News_Data> datas, Context context,String doctorpic) {
        this.context = context;
        this.doctorpic = doctorpic;
        // A null list is replaced with an empty one, so addDataRes can append to it.
        if (datas == null) {
            this.datas = new ArrayList<News_Data>();
        } else {
            this.datas = datas;
        }

    }

    /**
     * Replaces the list reference outright; passing null leaves getCount at 0.
     */
    public void updateRes(List<News_Data> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages are ignored and cause no redraw.
     */
    public void addDataRes(List<News_Data> datas) {
        if (null!=datas&&datas.size()>0) {
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public News_Data getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Role "1" maps to TYPE0, the right bubble; a null role would throw here, so every message
        // must carry a role.
        return datas.get(position).getRole().equals("1") ? TYPE0 : TYPE1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, so ListView only hands
        // back a convertView inflated for the same type, and the cast holder has the fields that
        // type reads.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder hold = null;
        // A new view is inflated for its type, with its holder cached in the tag. A recycled view
        // reuses its holder, which has the right fields because recycling stays within one type.
        if (convertView == null) {
            hold = new ViewHolder();

            if (type == TYPE0) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_news_chat_right, parent, false);
                hold.tv_right_chat = (TextView) convertView
                        .findViewById(R.id.tv_right_chat);
                hold.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);

                hold.img_right_chat = (ImageView) convertView
                        .findViewById(R.id.img_right_chat);
                convertView.setTag(hold);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_news_chat_left, parent, false);
                hold.tv_left_chat = (TextView) convertView
                        .findViewById(R.id.tv_left_chat);
                hold.img_left_chat = (ImageView) convertView
                        .findViewById(R.id.img_left_chat);
                hold.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(hold);
            }
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        if (type == TYPE0) {
            hold.tv_right_chat.setText(getItem(position).getDetails());
            hold.tv_time.setText(getItem(position).getAdd_time());
            // An empty or "null" stored head picture shows the built-in tx1 image; otherwise the
            // stored relative path is appended to the server address.
            if (MyApp.loginMessage.getString("headPic", "").equals("") || MyApp.loginMessage.getString("headPic", "").equals("null")) {
                hold.img_right_chat.setImageResource(R.mipmap.tx1);
            }else {
                x.image().bind(hold.img_right_chat, "http://www.health-server.example"+MyApp.loginMessage.getString("headPic", ""));
            }

        } else {
            hold.tv_left_chat.setText(getItem(position).getDetails());
            hold.tv_time.setText(getItem(position).getAdd_time());
            // Any blank form of doctorpic (null, empty or "null") falls back to the same tx1
            // image.
            if (doctorpic == null || doctorpic.equals("") || doctorpic.equals("null")){
                hold.img_left_chat.setImageResource(R.mipmap.tx1);
            }else {
                x.image().bind(hold.img_left_chat, doctorpic);
            }

        }
        return convertView;
    }

    /**
     * tv_time exists in both layouts; the left and right fields are filled only for their own type
     * and stay null in the other.
     */
    public class ViewHolder {
        TextView tv_left_chat, tv_right_chat, tv_time;
        ImageView img_right_chat, img_left_chat;
    }
}
