/*
 * Shows a medication reminder row: its reminder time, the drug name with amount and unit, and a
 * countdown to the next occurrence. The countdown builds today's date joined with the reminder
 * time and parses it through DateUtil. If that moment has passed, it counts to the same time
 * tomorrow by adding one day.
 */
package com.spark.health.adapter;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.Name_Items;
import com.spark.health.utils.DateUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WriteRemedyAda extends BaseAdapterEnhance<Name_Items> {
    public WriteRemedyAda(Context mContext, int layoutId, List<Name_Items> mDatas) {
        super(mContext, layoutId, mDatas);
    }
    @Override
        public void bindData(int position, ViewHolder holder, Name_Items item) {
            TextView tv_eat_drug_time = holder.getView(R.id.tv_eat_drug_time);
            // getReminder_time must be in hour:minute form, since ":00" is appended below to make
            // full seconds.
            tv_eat_drug_time.setText(item.getReminder_time());
            TextView tv_drug_name = holder.getView(R.id.tv_drug_name);
            // Name, amount and unit are concatenated with no separators.
            tv_drug_name.setText(item.getName() + item.getAmount() + item.getUnit());
            TextView tv_drug_name_time = holder.getView(R.id.tv_drug_name_time);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Month and day are not zero-padded, so for a reminder at "08:30" on the fifth of
            // March the text is "<year>-3-5 08:30:00".
            String selectTime=year+"-"+month+"-"+day+" "+item.getReminder_time()+":00";
            long timeUnixs = DateUtil.getTimeUnixs(selectTime);
            long startDate = new Date().getTime();
            // Subtracting getTime() treats timeUnixs as milliseconds since the epoch.
            long l = timeUnixs - startDate;
            if (l>0) {
                // Integer division floors. A reminder 95 minutes ahead gives l1 = 95, hour 1 and
                // minute 35, which shows "1小时35分钟", while anything under a minute ahead shows
                // "0分钟".
                long l1 = l / 1000 / 60;
                int hour = (int) (l1 / 60);
                long minute = l1 % 60;
                if (hour>0){
                    tv_drug_name_time.setText(hour+"小时"+minute+"分钟");
                }else
                tv_drug_name_time.setText(minute+"分钟");
            }else {
                // Reminder time already passed today: count down to the same time tomorrow
                long l1 = (AlarmManager.INTERVAL_DAY + timeUnixs - startDate) / 1000 / 60;
                // A reminder due exactly now (l == 0) also lands here. A day is 1440
                // minutes, which shows as "24小时0分钟".
                int hour = (int) (l1 / 60);
                // A reminder 30 minutes past gives 1440 - 30 = 1410 minutes, which shows
                // "23小时30分钟".
                long minute = l1 % 60;
                if (hour>0){
                    tv_drug_name_time.setText(hour+"小时"+minute+"分钟");
                }else
                tv_drug_name_time.setText(minute+"分钟");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        }
}
