/*
 * Renders search results, one SouSuoModel per row, each with a follow toggle, a picture, a name
 * and a button that opens PersonalDetail. Follow state is read from the local AttentiomModel table
 * every time a row is drawn. A toggle tap sends the add or cancel request, then an
 * AttentionProtocal request, and calls notifyDataSetChanged only after that second response, so
 * rows are redrawn against the table. Platform users (type "0") take their picture and name from
 * datamap, which the owning screen fills. Other users load their picture asynchronously into a
 * soft-reference cache keyed by _id. All requests go through the hosting activity, which is cast
 * to BaseActivity.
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
import com.talrotec.tikids.bbt.myspace.bean.SouSuoModel;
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

public class SouSuoAdapater extends BaseAdapter {
    /**
     * datalist and datamap are kept as the caller's own objects, so changes the owning screen
     * makes to them appear on the next notifyDataSetChanged.
     */
    public SouSuoAdapater(List datalist, Activity activity, ListView listView,
            HashMap datamap) {
        this.datalist = datalist;
        this.activity = activity;
        this.listView = listView;
        this.datamap = datamap;
    }

    /**
     * Field initializers run before the constructor body, whose assignments replace these values.
     */
    private List datalist = new ArrayList();
    private Context mContext;
    private int selectedItem = 0;
    private Activity activity;
    private HashMap datamap = new HashMap();
    ListView listView;
    /**
     * Holds pictures already downloaded for non-platform users, keyed by _id. The garbage
     * collector may clear a soft reference, after which getView downloads the picture again.
     */
    private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Overwritten on every getView call for a platform row, so it carries no state from one row to
     * the next.
     */
    private UserInfomation user;

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return datalist == null ? 0 : datalist.size();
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
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertview == null) {
            LayoutInflater lay = LayoutInflater.from(activity);
            LinearLayout l = (LinearLayout) lay.inflate(R.layout.sousuo_list,
                    null);
            holder = new ViewHolder();
            holder.faqi = (ImageView) l.findViewById(R.id.sousuosixinimg);
            holder.guanzhu = (ImageView) l.findViewById(R.id.sousuoguanzhuimg);
            holder.name = (TextView) l.findViewById(R.id.zousuoname);
            holder.img = (ImageView) l.findViewById(R.id.sousuopic);
            l.setTag(holder);
            convertview = l;
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        // 获取实体类
        final SouSuoModel data = (SouSuoModel) datalist.get(position);
        AttentiomModel am = new AttentiomModel();
        // Any row whose followId equals this user's id counts as followed. The query is repeated
        // on every draw of the row.
        ArrayList amlist = am.queryAll(CacheManager.getInstance()
                .getReadableDatabase(), "followId = ?",
                new String[] { data.userId });
        if (amlist != null && amlist.size() > 0) {
            holder.guanzhu.setBackgroundResource(R.drawable.add);
            // For a followed user, a tap sends QuXiaoProtocal with followId, then requests the
            // AttentionProtocal list with both paging values 0. It redraws only after that second
            // response, so the button is chosen again from the table read during that redraw.
            holder.guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by position when the tap happens, so it is whatever
                    // entry the list holds at that position at click time.
                    final SouSuoModel tz = (SouSuoModel) datalist.get(position);
                    QuXiaoProtocal qxpro = new QuXiaoProtocal();
                    HashMap map = new HashMap();
                    map.put("followId", tz.userId);
                    NetTask task1 = new NetTask(qxpro, map) {
                        @Override
                        protected void onResponse(NetTask netTask, Object data) {
                            HashMap guanzhumap = new HashMap();
                            guanzhumap.put("reqPageNo", 0);
                            guanzhumap.put("reqPageCount", 0);
                            AttentionProtocal apro = new AttentionProtocal();
                            NetTask task5 = new NetTask(apro, guanzhumap) {
                                @Override
                                protected void onResponse(NetTask netTask,
                                        Object data) {
                                    notifyDataSetChanged();
                                }
                            };
                            ((BaseActivity) activity).sendTask(task5, false);
                        }
                    };
                    ((BaseActivity) activity).sendTask(task1, false);
                }
            });
        } else {
            holder.guanzhu.setBackgroundResource(R.drawable.btn_addlianxi);
            holder.guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddGuanZhuProtocal addpro = new AddGuanZhuProtocal();
                    final SouSuoModel tz = (SouSuoModel) datalist.get(position);
                    HashMap map = new HashMap();
                    map.put("followId", tz.userId);
                    NetTask task2 = new NetTask(addpro, map) {
                        @Override
                        protected void onResponse(NetTask netTask, Object data) {
                            HashMap guanzhumap = new HashMap();
                            guanzhumap.put("reqPageNo", 0);
                            guanzhumap.put("reqPageCount", 0);
                            AttentionProtocal apro = new AttentionProtocal();
                            NetTask task5 = new NetTask(apro, guanzhumap) {
                                @Override
                                protected void onResponse(NetTask netTask,
                                        Object data) {
                                    notifyDataSetChanged();
                                }
                            };
                            ((BaseActivity) activity).sendTask(task5, false);
                        }
                    };
                    ((BaseActivity) activity).sendTask(task2, false);
                    // The quxiao drawable is set at once, before either response arrives. The
                    // redraw after the second response replaces it with whatever the table then
                    // shows.
                    v.setBackgroundResource(R.drawable.quxiao);
                }
            });
        }
        if(data.type.equals("0")){//平台用户
            // Clearing the tag stops a download, started while this recycled view showed a
            // non-platform user, from finding the view through findViewWithTag and overwriting the
            // picture.
            holder.img.setTag(null);
            // datamap is filled by the search screen's second request. Until it arrives, user is
            // null and this row shows a default image and an empty name.
            user=(UserInfomation)datamap.get(data.userId);
            if(user!=null){
                if(StringUtils.isBlank(user.headImages)){//头像
                    holder.img.setImageResource(R.drawable.quesheng);
                }else{
                    String headImages = user.headImages;
                    // decodeFile returns null for a file it cannot decode, and a null bitmap
                    // leaves the picture blank.
                    Bitmap usrimg = BitmapFactory.decodeFile(headImages);
                    holder.img.setImageBitmap(usrimg);
                }
                holder.name.setText(user.nickNames);//nickNames
            }else{
                holder.img.setImageResource(R.drawable.quesheng);
                holder.name.setText("");
            }
        }else{//非平台
            holder.name.setText(data.nickname);
            // Tagging the view with _id lets the download callback find it later. If the view has
            // since been reused for another row, its tag differs, and the bitmap is only cached.
            holder.img.setTag(data._id);
            SoftReference<Bitmap> sfbit = cacheImages.get(data._id);
            Bitmap btm = null ;
            if (sfbit != null) {
                btm = sfbit.get();
            }
            if (btm == null) {
                // On a cache miss, a placeholder shows at once and the picture is fetched from
                // imagePath. On a hit, the cached bitmap is shown with no new download.
                holder.img.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.toolbar_point0));
                AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(data._id, new IImageCallBack() {
                    @Override
                    public void imageLoaded(String key, Bitmap bitmap) {
                        ImageView imageViewByTag = (ImageView)listView.findViewWithTag(key);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                        }
                        cacheImages.put(key, new SoftReference<Bitmap>(bitmap));
                    }
                });
                atImg.setImagePathToGlobal();
                atImg.execute(data.imagePath);
            } else {
                holder.img.setImageBitmap(btm);
            }
        }

        // The listener is replaced on every draw, so a recycled row opens the detail page for the
        // user it currently shows.
        holder.faqi.setOnClickListener(new View.OnClickListener() {

           @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonalDetail.class);
                intent.putExtra("userId", data.userId);
                activity.startActivity(intent);
            }
        });
        return convertview;
    }

    /**
     * Returns null without decoding when no file exists at imagePath. An existing file that cannot
     * be decoded also yields null from decodeFile.
     */
    public static Bitmap getImageFromLocal(String imagePath) {
        File file = new File(imagePath);
        if (file.exists()) {
            return BitmapFactory.decodeFile(imagePath);
        }
        return null;
    }

    class ViewHolder {
        ImageView faqi;
        ImageView guanzhu;
        TextView name;
        ImageView img;
    }
}
