/*
 * Binds a list of GoOutAndComeInBean records to list rows. Each row shows a date label (today,
 * yesterday, or month and day), and then either the in and out times cut to hours and minutes or a
 * leave marker. The today and yesterday strings and the language name are read once in the
 * constructor, and getView compares every record against them. Rows are recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GoOutAndComeInAdapter extends BaseAdapter {

    private List goOutAndComeInList = new ArrayList();
    private Activity activity;
    /**
     * Both date strings are fixed when the adapter is built, so the today and yesterday labels
     * follow the day of construction, not the day a row is drawn.
     */
    private String todyDate;
    private String yesterdayDate;
    DisplayMetrics displayMetrics;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The default locale's language name, written in that same language; getView looks for 中文 in
     * it to choose the date width.
     */
    String language;

    class ViewHolder {

        FrameLayout fl_inourout;
        TextView comeInTimeText;
        TextView goOutTimeText;
        TextView date;
        TextView date_vacate;
    }

    public GoOutAndComeInAdapter(List list, Activity ac) {
        // Keeps the caller's list object itself, so later changes the activity makes to it are
        // what getCount and getView see.
        goOutAndComeInList = list;
        activity = ac;
        displayMetrics = Utils.getDisplayMetrics(activity);
        // 取系统时间的日期，包括今天、昨天
        Calendar c = Calendar.getInstance();
        // Uses the same yyyy-MM-dd pattern that currentDate is compared against with equals, so a
        // date in any other format never matches today or yesterday.
        todyDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        c.add(Calendar.DATE, -1);
        yesterdayDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // 按系统语言调整日期显示宽度
        language = Locale.getDefault().getDisplayLanguage();
    }

    @Override
    public int getCount() {
        return null == goOutAndComeInList ? 0 : goOutAndComeInList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; any caller that needs the record must index
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null or empty list, the view is returned without any data bound to it.
        if (null != goOutAndComeInList && goOutAndComeInList.size() > 0) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.go_out_and_come_in_note_list_item, null);
                holder = new ViewHolder();
                holder.fl_inourout = (FrameLayout) convertView.findViewById(R.id.fl_inourout);
                holder.comeInTimeText = (TextView) convertView.findViewById(R.id.come_in_time_text);
                holder.date = (TextView) convertView.findViewById(R.id.date_text);
                holder.date_vacate = (TextView) convertView.findViewById(R.id.date_vacate);
                holder.goOutTimeText = (TextView) convertView.findViewById(R.id.go_out_time_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.date_vacate.setVisibility(View.GONE);

            // Fixed pixel widths apply only when the screen height is 1920 or the width is 1080:
            // 200 px for a Chinese display language and 260 px otherwise. Other screens keep the
            // layout's own width.
            if ((language.indexOf("中文") != -1)) {
                if (displayMetrics.heightPixels == 1920 || displayMetrics.widthPixels == 1080) {
                    holder.date.setMaxWidth(200);
                    holder.date.setMinWidth(200);
                }
            } else {
                if (displayMetrics.heightPixels == 1920 || displayMetrics.widthPixels == 1080) {
                    holder.date.setMaxWidth(260);
                    holder.date.setMinWidth(260);
                }
            }
            String currentDate = ((GoOutAndComeInBean) goOutAndComeInList.get(position)).currentDate;
            String inTime = ((GoOutAndComeInBean) goOutAndComeInList.get(position)).inTime;
            String outTime = ((GoOutAndComeInBean) goOutAndComeInList.get(position)).outTime;
            int absence = ((GoOutAndComeInBean) goOutAndComeInList.get(position)).absence;

            Utils.getRandom(0, 2);
            // 判断date是不是今天、昨天，否则去掉前5个字符（年份）再显示
            if (currentDate.equals(todyDate)) {
                holder.date.setText(activity.getResources().getString(R.string.myBaby_comeIn_goOut_today));
            } else if (currentDate.equals(yesterdayDate)) {
                holder.date.setText(activity.getResources().getString(R.string.myBaby_comeIn_goOut_yesterday));
            } else if (!currentDate.equals("") && currentDate.length() > 5) {
                // A yyyy-MM-dd date loses its first five characters, "yyyy-", which leaves
                // "MM-dd"; strings of five characters or fewer are shown unchanged.
                String s = currentDate.substring(5);
                holder.date.setText(s);
            } else {
                holder.date.setText(currentDate);
            }
            // 判断是不是请假了

            if (absence == 1) {
                // absence 1 shows only the leave marker and hides the in/out frame; any other
                // value shows the times.
                holder.date_vacate.setVisibility(View.VISIBLE);
                holder.fl_inourout.setVisibility(View.GONE);
            } else {
                // Both visibilities are set in each branch because a recycled row may still carry
                // the other state.
                holder.date_vacate.setVisibility(View.GONE);
                holder.fl_inourout.setVisibility(View.VISIBLE);
                // 显示入时与出时
                if (!inTime.equals("") && inTime.length() > 5) {
                    // Times longer than five characters are cut to hours and minutes, so
                    // "08:30:15" becomes "08:30". Shorter non-empty strings are shown as they are,
                    // and empty ones as "--:--".
                    String s = inTime.substring(0, 5);
                    holder.comeInTimeText.setText(s);
                } else if (!inTime.equals("")) {
                    holder.comeInTimeText.setText(inTime);
                } else {
                    holder.comeInTimeText.setText("--:--");
                }
                // The out time follows the same three cases as the in time.
                if (!outTime.equals("") && outTime.length() > 5) {
                    String s = outTime.substring(0, 5);
                    holder.goOutTimeText.setText(s);
                } else if (!outTime.equals("")) {
                    holder.goOutTimeText.setText(outTime);
                } else {
                    holder.goOutTimeText.setText("--:--");
                }
            }
        }
        return convertView;
    }
}
