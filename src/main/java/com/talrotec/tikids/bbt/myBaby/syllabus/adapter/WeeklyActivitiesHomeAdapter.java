/*
 * Builds the rows of a list of weekly activity groups, each showing a group's title above a nested
 * ShowAllListView of that group's sub-records. getView casts each element to WeeklyActivitiesBean
 * and gives its subBeanList to a new WeeklyActivitiesSubListviewAdapter. It also sets a click
 * listener that opens WeeklyActivitiesDetailActivity with the tapped sub-record as the "subBean"
 * extra. Inflated rows keep their two child views in a ViewHolder stored as the view tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotec.tikids.bbt.myBaby.syllabus.activity.WeeklyActivitiesDetailActivity;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;
import com.talrotec.tikids.bbt.widgets.ShowAllListView;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class WeeklyActivitiesHomeAdapter extends BaseAdapter {
    /**
     * 存放对象
     */
    private List weeklyActivitiesList = new ArrayList();
    private Activity activity;

    public WeeklyActivitiesHomeAdapter(List weeklyActivitiesList, Activity activity) {
        this.weeklyActivitiesList = weeklyActivitiesList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return weeklyActivitiesList == null ? 0 : weeklyActivitiesList.size();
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
        // getCount returns 0 for a null or empty list, so the list asks for no rows in that case.
        if (weeklyActivitiesList != null && weeklyActivitiesList.size() > 0) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.weekly_listview_item, null);
                holder = new ViewHolder();
                holder.weekly_title = (TextView) convertView.findViewById(R.id.weekly_title);
                holder.weekly_list = (ShowAllListView) convertView.findViewById(R.id.weekly_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WeeklyActivitiesBean bean = (WeeklyActivitiesBean) weeklyActivitiesList.get(position);
            holder.weekly_title.setText(bean.title);
            final List subBeanList = bean.subBeanList;
            // A new sub-adapter is built on every bind because a recycled row may have shown
            // another group; keeping the old adapter would leave that group's sub-records on
            // screen.
            WeeklyActivitiesSubListviewAdapter subAdapter = new WeeklyActivitiesSubListviewAdapter(subBeanList, activity);
            holder.weekly_list.setAdapter(subAdapter);
            holder.weekly_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activity, WeeklyActivitiesDetailActivity.class);
                    intent.putExtra("subBean", (WeeklyActivitiesSubBean) subBeanList.get(position));
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView weekly_title;
        ShowAllListView weekly_list;
    }
}
