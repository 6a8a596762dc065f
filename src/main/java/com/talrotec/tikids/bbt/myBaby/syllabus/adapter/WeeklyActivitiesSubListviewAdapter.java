/*
 * Builds the nested rows under one weekly activity group, each showing a weekday label and an
 * attachment indicator for one WeeklyActivitiesSubBean. getView reuses views through a ViewHolder
 * kept as the view tag. It looks the label up in the shared CacheManagerApp.weekMap and shows or
 * hides the indicator image based on the record's first attachment file name.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class WeeklyActivitiesSubListviewAdapter extends BaseAdapter {
    /**
     * 存放对象
     */
    private List subBeanList = new ArrayList();
    private Activity activity;

    public WeeklyActivitiesSubListviewAdapter(List subBeanList, Activity activity) {
        this.subBeanList = subBeanList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return subBeanList == null ? 0 : subBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (subBeanList != null && subBeanList.size() > 0) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.weekly_sub_listview_item, null);
                holder = new ViewHolder();
                holder.weekly_text = (TextView) convertView.findViewById(R.id.weekly_text);
                holder.affix_alert_img = (ImageView) convertView.findViewById(R.id.affix_alert_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WeeklyActivitiesSubBean bean = (WeeklyActivitiesSubBean) subBeanList.get(position);
            // The int week becomes a string key, so week 3 looks up key "3"; a key absent from
            // weekMap gives null, which is passed to setText.
            holder.weekly_text.setText((String) CacheManagerApp.weekMap.get(String.valueOf(bean.week)));
            // Only the first attachment name is checked, and both null and "" hide the icon. Both
            // branches set visibility because a recycled row would otherwise keep the previous
            // record's state.
            if (bean.affixFileName == null || bean.affixFileName.equals("")) {
                holder.affix_alert_img.setVisibility(View.GONE);
            } else {
                holder.affix_alert_img.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView weekly_text;
        ImageView affix_alert_img;
    }
}
