/*
 * Binds a list of FanListModel rows to fan_list item views, reusing each recycled row's
 * ViewHolder. For each row it queries the local AttentiomModel table by followId to choose the
 * cancel or follow image for the follow button. That button's click sends a cancel or add request,
 * and on its response sends an AttentionProtocal request whose own response calls
 * notifyDataSetChanged to rebind the rows. Rows of type "0" take name and avatar from the supplied
 * map keyed by fansId; other rows show their own nickname and load the avatar asynchronously into
 * a soft-reference cache keyed by _id.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.base.BaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;
import com.talrotec.tikids.bbt.myspace.bean.FanListModel;
import com.talrotec.tikids.bbt.myspace.protocal.AddGuanZhuProtocal;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionProtocal;
import com.talrotec.tikids.bbt.myspace.protocal.QuXiaoProtocal;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FanAdapater extends BaseAdapter
{
    /**
     * Every entry must be a FanListModel, since getView and both click handlers cast it.
     */
    private List datalist = new ArrayList();
    private int selectedItem = 0;
    private Context mContext;
    /**
     * Used by the image callback to find the view still tagged with the loaded key, so a late
     * image only lands on a row that still shows that item.
     */
    ListView listView;
    private Activity activity;
    /**
     * Overwritten on every type "0" bind, so it only ever holds the user of the last such row
     * bound.
     */
    private UserInfomation user;
    /**
     * Maps fansId to UserInfomation for type "0" rows; replaced by the constructor argument.
     */
    private HashMap datamap = new HashMap();
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
     * entry reads as null and triggers a reload.
     */
    private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
    
    /**
     * The list and map are kept by reference, so later changes to them show after
     * notifyDataSetChanged. The activity must be a BaseActivity, because the click handlers cast
     * it to send tasks.
     */
    public FanAdapater(List list, Activity activity, ListView listView, HashMap map)
    {
        datalist = list;
        this.activity = activity;
        this.listView = listView;
        datamap = map;
    }
    
    public void setSelectedItem(int selectedItem)
    {
        this.selectedItem = selectedItem;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return datalist == null ? 0 : datalist.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself as a boxed Integer, not the model.
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // No recycled row, so inflate a new one and cache its child views in a holder kept as the
        // tag.
        if (convertView == null)
        {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.fan_list, null);
            holder = new ViewHolder();
            holder.faqi = (ImageView) layout.findViewById(R.id.fansixinimg);
            holder.guanzhu = (ImageView) layout.findViewById(R.id.fanguanzhuimg);
            holder.name = (TextView) layout.findViewById(R.id.fancontentdetail);
            holder.img = (ImageView) layout.findViewById(R.id.fanbabyph);
            layout.setTag(holder);
            convertView = layout;
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final FanListModel data = (FanListModel) datalist.get(position);
        AttentiomModel am = new AttentiomModel();
        // Queried on every bind; a non-empty result for this fansId shows the cancel image and the
        // cancel action.
        ArrayList amlist = am.queryAll(CacheManager.getInstance().getReadableDatabase(),
                "followId = ?", new String[] { data.fansId });
        if (amlist != null && amlist.size() > 0)
        {
            holder.guanzhu.setBackgroundResource(R.drawable.quxiao);
            // The listener is replaced on every bind, so a recycled row never keeps the previous
            // item's action.
            holder.guanzhu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Reads the item again at click time through the captured position.
                    FanListModel tz = (FanListModel) datalist.get(position);
                    QuXiaoProtocal qxpro = new QuXiaoProtocal();
                    HashMap params1 = new HashMap();
                    params1.put("followId", tz.fansId);
                    NetTask task1 = new NetTask(qxpro, params1)
                    {
                        @Override
                        protected void onResponse(NetTask task, Object data)
                        {
                            // After the cancel succeeds, requests the attention list with page
                            // number 0 and page count 0.
                            HashMap guanzhumap = new HashMap();
                            guanzhumap.put("reqPageNo", 0);
                            guanzhumap.put("reqPageCount", 0);
                            AttentionProtocal apro = new AttentionProtocal();
                            NetTask task5 = new NetTask(apro, guanzhumap)
                            {
                                @Override
                                protected void onResponse(NetTask task, Object data)
                                {
                                    // Rebinding reruns the local query above, which then picks the
                                    // button state for each row.
                                    notifyDataSetChanged();
                                }
                            };
                            ((BaseActivity) activity).sendTask(task5, false);
                        }
                    };
                    ((BaseActivity) activity).sendTask(task1, false);
                    // The image flips straight away, before any response; the later rebind sets it
                    // again from the local table.
                    arg0.setBackgroundResource(R.drawable.guanz);
                }
            });
        }
        else
        {
            holder.guanzhu.setBackgroundResource(R.drawable.guanz);
            holder.guanzhu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AddGuanZhuProtocal addpro = new AddGuanZhuProtocal();
                    FanListModel tz = (FanListModel) datalist.get(position);
                    HashMap params1 = new HashMap();
                    params1.put("followId", tz.fansId);
                    NetTask task2 = new NetTask(addpro, params1)
                    {
                        
                        @Override
                        protected void onResponse(NetTask task, Object data)
                        {
                            HashMap guanzhumap = new HashMap();
                            guanzhumap.put("reqPageNo", 0);
                            guanzhumap.put("reqPageCount", 0);
                            AttentionProtocal apro = new AttentionProtocal();
                            NetTask task5 = new NetTask(apro, guanzhumap)
                            {
                                @Override
                                protected void onResponse(NetTask task, Object data)
                                {
                                    notifyDataSetChanged();
                                }
                            };
                            ((BaseActivity) activity).sendTask(task5, false);
                            
                        }
                    };
                    ((BaseActivity) activity).sendTask(task2, false);
                    // Same immediate flip as the cancel branch, here to the cancel image.
                    v.setBackgroundResource(R.drawable.quxiao);
                }
            });
        }
        // data.type must be non-null here, because equals is called on it.
        if (data.type.equals("0"))
        {
            // Clears the tag so an image still loading for this recycled view's previous item can
            // no longer find it by tag.
            holder.img.setTag(null);
            user = (UserInfomation) datamap.get(data.fansId);
            if (user != null)
            {
                if (StringUtils.isBlank(user.headImages))
                {
                    holder.img.setImageResource(R.drawable.quesheng);
                }
                else
                {
                    String headImages = user.headImages;
                    // Decoded synchronously on the bind path; decodeFile returns null for an
                    // unreadable file, which leaves the view blank.
                    Bitmap usrimg = BitmapFactory.decodeFile(headImages);
                    holder.img.setImageBitmap(usrimg);
                }
                holder.name.setText(user.nickNames);
            }
            else
            {
                // No user mapped for this fansId, so show the default avatar and an empty name.
                holder.img.setImageResource(R.drawable.quesheng);
                holder.name.setText("");
            }
        }
        else
        {
            holder.name.setText(data.nickname);
            // Tagged with _id so the callback below finds this view only while it is still bound
            // to this item.
            holder.img.setTag(data._id);
            Bitmap btm = null;
            SoftReference<Bitmap> sfbit = cacheImages.get(data._id);
            if (sfbit != null)
            {
                btm = sfbit.get();
            }
            if (btm == null)
            {
                // The placeholder is set first so a recycled row does not show the previous item's
                // image while loading.
                holder.img.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.quesheng));
                AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(data._id,
                        new IImageCallBack()
                        {
                            @Override
                            public void imageLoaded(String key, Bitmap bitmap)
                            {
                                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(key);
                                if (imageViewByTag != null)
                                {
                                    imageViewByTag.setImageBitmap(bitmap);
                                }
                                // Cached even when no matching view is found, so later binds of
                                // the same _id skip the load.
                                cacheImages.put(key, new SoftReference<Bitmap>(bitmap));
                            }
                        });
                atImg.setImagePathToGlobal();
                atImg.execute(data.imagePath);
            }
            else
            {
                holder.img.setImageBitmap(btm);
            }
        }
        // Opens PersonalDetail with the row's fansId as "userId".
        holder.faqi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(activity, PersonalDetail.class);
                intent.putExtra("userId", data.fansId);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
    
    class ViewHolder
    {
        ImageView img;
        TextView name;
        ImageView faqi;
        ImageView guanzhu;
    }
    
    // 根据本地图片路径获取图片
    public static Bitmap getImageFromLocal(String imagePath)
    {
        File file = new File(imagePath);
        // A missing file gives null without attempting a decode.
        if (file.exists())
        {
            return BitmapFactory.decodeFile(imagePath);
        }
        return null;
    }
    
}
