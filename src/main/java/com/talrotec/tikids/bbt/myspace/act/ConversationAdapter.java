/*
 * Renders each PersonalDetailModel of a chat list as a row. The right-hand layout is used when the
 * sender id equals the logged-in user's uuid, and the left-hand layout otherwise. getView inflates
 * a new view and ViewHolder on every call, then fills in the avatar, the send state, the time, and
 * either HTML text or a voice button parsed from the content. A row's listeners capture its item
 * and holder, so clicks resend a failed message through the host activity or download and play a
 * voice clip through the shared VoicePlaySdk. cacheVoiceKey holds the _id of the clip now playing,
 * and the pre-draw listener reads it to keep that row animating across the rebuilds that
 * notifyDataSetChanged causes.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.CustomToast;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.IPlayBackCallback;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.melvitix.voice.sdk.download.IDownloadCallBack;
import com.melvitix.voice.sdk.model.VoiceMessageBean;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationAdapter extends ArrayAdapter {
    public static final int MYSELF  = 1;
    public static final int OTHER = 2;
    public static final int SYSTEM = 3;
    /**
     * Joins item _id and imagePath into the avatar tag key, and splits them apart again in the
     * image callback so the callback can recover imagePath as keys[1].
     */
    private static final String flag = "\01";
    /**
     * Holds the avatar of the most recently built OTHER row, because each such row overwrites it.
     * The image callback falls back to it only while its tag still equals the loaded key.
     */
    private ImageView other;
    Bitmap face;
    private String time;
    /**
     * Rounded avatars keyed by imagePath and filled by the async loader. A hit is set on the view
     * directly without rounding again. These are strong references, so entries stay for the
     * adapter's lifetime.
     */
    private Map<String,Bitmap> cacheImages = new HashMap<String, Bitmap>();
    private int selectedItem = 0;
    /**
     * Maps senderId to UserInfomation and is read when item.type is "0". It is the caller's map,
     * so later changes by the caller show up on the next rebuild.
     */
    private HashMap datamap = new HashMap();
    /**
     * Computed once when the adapter is built. The day prefix of createDate is compared against it
     * to choose between the short and the full time.
     */
    String currentDate = Utils.getCurrentDay();
    private List listItem = new ArrayList();
    /**
     * The _id of the item whose clip is playing, or empty when none is. playBackBegin sets it and
     * playBackEnd clears it.
     */
    private String cacheVoiceKey = "";
    private Context mContext;
    private Activity mActivity;
    VoicePlaySdk voicePlaySdk;
    private String tvStr;
    private Html.ImageGetter ig;

    /**
     * The list is both handed to ArrayAdapter and kept as listItem, so getCount and getView read
     * the same list the caller changes before notifyDataSetChanged. Display metrics are read from
     * the activity once, here.
     */
    public ConversationAdapter(Context context, ArrayList list,HashMap map,VoicePlaySdk voicePlaySdk,Activity ac) {
        super(context,R.layout.msg_send_list_right_item,list);
        mContext = context;
        listItem = list;
        datamap = map;
        this.voicePlaySdk =voicePlaySdk;
        mActivity =ac;
        displayMetrics = Utils.getDisplayMetrics(mActivity);
    }
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }
    /**
     * Copy of item.isAnonymity, written at the start of each getView and read later in the same
     * call to pick the user's own avatar.
     */
    private int isAnonymity;

    /**
     * Soft-referenced own avatar under the single key "myself". If the collector clears it,
     * getView reads the file again and stores a new reference.
     */
    HashMap<String,SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    private Handler handler =  new Handler();

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row. who is only ever MYSELF or
        // OTHER, so the default branch returning null is not reached.
        final PersonalDetailModel item = (PersonalDetailModel) listItem.get(position);
        isAnonymity = item.isAnonymity;
        String timecreate = item.createDate;
        time = "";

        // Characters 0–9 are the day, compared with currentDate. Characters 10–15 are the time
        // shown for today's messages. If createDate is empty or 13 characters or shorter, time
        // stays empty.
        if(!timecreate.equals("") && timecreate.length() > 13){
            // Whichever branch runs, time is trimmed before display. So if characters 10–15 begin
            // with whitespace, it is dropped for today's messages.
            if(timecreate.substring(0, 10).equals(currentDate)){
//				today's message
                time = timecreate.substring(10, 16);
            }else{
//				history message
                time = timecreate.substring(0, 16);
            }
        }

        final String text = item.content;
        String title = ((MyInfoBean)CacheManager.getInstance().getUserBean()).nickname;

        int who;
        // Only messages whose senderId equals the logged-in uuid take the right-hand layout; every
        // other sender takes the left-hand one.
        if(item.senderId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)) {
            who = MYSELF;
        } else {
            who = OTHER;
        }

        if(item.type.equals("0")){
            UserInfomation user = (UserInfomation) datamap.get(item.senderId);
            if(user != null){
                title = user.nickNames;
            }
         }else{
            title = item.nickname;
        }

        // A new holder per call, captured by this row's listeners, so each listener drives only
        // the views built in this call.
        final ViewHolder holder = new ViewHolder();

        View view = null;
        switch (who) {
            case MYSELF:
                view = LayoutInflater.from(mContext).inflate(R.layout.msg_send_list_right_item, null);
                holder.iv_letter_error  = (Button) view.findViewById(R.id.iv_letter_error);
                holder.pb_letter_sending = (ProgressBar) view.findViewById(R.id.pb_letter_sending);
                holder.tv_receiver_state = (TextView) view.findViewById(R.id.tv_receiver_state);

                // All three state views start hidden and at most one is shown below: state 1 shows
                // the progress bar, 2 the error button, and 0 and 3 a text label. Any other state
                // shows none of them.
                holder.tv_receiver_state.setVisibility(View.GONE);
                holder.pb_letter_sending.setVisibility(View.GONE);
                holder.iv_letter_error.setVisibility(View.GONE);

                 // On a display 1920 pixels high or 1080 pixels wide, the error button is forced
                 // to 80 by 80 pixels.
                 if(displayMetrics.heightPixels == 1920 || displayMetrics.widthPixels ==1080){
                    holder.iv_letter_error.getLayoutParams().width = 80;
                    holder.iv_letter_error.getLayoutParams().height =80;
                 }
                if(item.state == 1){
                    holder.pb_letter_sending.setVisibility(View.VISIBLE);
                }else if(item.state == 2){
                    holder.iv_letter_error.setVisibility(View.VISIBLE);
                }else if(item.state ==0){
                    holder.tv_receiver_state.setVisibility(View.VISIBLE);
                    holder.tv_receiver_state.setText(parent.getContext().getResources().getString(R.string.forum_sonda));
                }else if(item.state ==3){
                    holder.tv_receiver_state.setVisibility(View.VISIBLE);
                    holder.tv_receiver_state.setText(parent.getContext().getResources().getString(R.string.forum_yidu));
                }

                 // Acts only while the item is still in state 2. createDate is reset to now before
                 // the network check, so it changes even when the toast ends the resend early.
                 // Nothing is sent until the dialog's confirm button is pressed.
                 holder.iv_letter_error.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View arg0) {
                         if(item.state ==2){
                         item.createDate = Utils.getCurrentDayTime();
                             if(!Utils.isHasNetworkInfo(mActivity) && !Utils.checkWifi(mActivity) ){
                                 new CustomToast(parent.getContext()).show(parent.getContext().getResources().getString(R.string.forum_qunfa));
                                 return;
                             }
                            CustomDialog.showCustomDialog(mActivity,"",parent.getContext().getResources().getString(R.string.forum_chongfa),"",parent.getContext().getResources().getString(R.string.dialog_ok),parent.getContext().getResources().getString(R.string.dialog_cancle),false,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // State 1 is set before dispatch so the row shows as sending
                                    // once rebuilt. The ToBanZhuRen and ToYuanZhang branches
                                    // persist it with saveToDB; the PersonalDetail branch does not
                                    // save here.
                                    item.state = 1;
                                    // PersonalDetail resends through its own send; any other activity
                                    // is ToYuanZhang. Voice resend exists only for ToBanZhuRen.
                                    if(mActivity instanceof ToBanZhuRen){

                                    ToBanZhuRen ac  = (ToBanZhuRen) mActivity;
                                    item.saveToDB(ac.getUserDb());
                                        if(StringUtils.isNotBlank(item.voiceFilePath)){
                                            reSendVoicLetterBean(item,ac);
                                        }else{
                                          ac.sendMsgForAdapter(item);
                                        }

                                    }else if(mActivity instanceof PersonalDetail){
                                        ((PersonalDetail) mActivity).sendMsgForAdapter(item);
                                    }else{
                                          ToYuanZhang ac  = (ToYuanZhang) mActivity;
                                        item.saveToDB(ac.getUserDb());
                                        ac.sendMsgForAdapter(item);
                                    }
                                }
                            });
                         }
                     }
                 });

                final ImageView faceOther = (ImageView) view.findViewById(R.id.msg_show_faceother);
                // An isAnonymity of 0 shows the anonymous icon. Any other value shows the default
                // own icon, which is then replaced by the rounded head image, taken from memory or
                // from the file at FILE_PATH+HEAD_IMAGE_NAME.
                if(isAnonymity == 0){
                    faceOther.setImageResource(R.drawable.icon_defaut_prin_niming);
                }else{
                    faceOther.setImageResource(R.drawable.icon_default_myself);

                    Bitmap bitmap = null;
                    SoftReference<Bitmap> sf = bitmapCache.get("myself");
                    if(sf !=null){
                        bitmap = sf.get();
                        if(bitmap != null){
                            faceOther.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
                        }
                    }
                    // Reached on a cache miss or a cleared reference. If the file cannot be read,
                    // bitmap stays null, the default icon stays and nothing is cached, so the next
                    // row tries the file again.
                    if(bitmap == null){
                        String imgPath = CacheManagerApp.FILE_PATH+CacheManagerApp.HEAD_IMAGE_NAME;
                        bitmap = Utils.getImageFromSD(imgPath);
                        if(bitmap != null){
                            faceOther.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
                            sf  = new SoftReference<Bitmap>(bitmap);
                            bitmapCache.put("myself",sf);
                        }
                    }

                }

                break;
            case OTHER:
                view = LayoutInflater.from(mContext).inflate(R.layout.msg_send_list_left_item, null);
                other = (ImageView) view.findViewById(R.id.msg_show_faceleft);
                // For type "0", the avatar comes from datamap. Blank headImages picks the teacher
                // or icon_default_prin default by item.types; otherwise the local file is decoded
                // on this thread and rounded. If the sender is not in datamap, the inflated
                // layout's own image stays.
                if(item.type.equals("0")){
                    UserInfomation userInfo = (UserInfomation) datamap.get(item.senderId);

                    if(userInfo != null){
                        Bitmap headBitmap =null;

                        if(StringUtils.isBlank(userInfo.headImages)){
                            if(item.types.equals(CacheManagerApp.TEARCHER_ID)){
                                other.setImageResource(R.drawable.icon_default_teacher);
                            }else{
                                other.setImageResource(R.drawable.icon_default_prin);
                            }
                        }else{
                              headBitmap = BitmapFactory.decodeFile(userInfo.headImages);
                              headBitmap = Utils.toRoundCorner(headBitmap, 360);
                              other.setImageBitmap(headBitmap);
                        }
                     }
                }else{

                    if(item.types.equals(CacheManagerApp.TEARCHER_ID)){
                        other.setImageResource(R.drawable.icon_default_teacher);
                    }else{
                        other.setImageResource(R.drawable.icon_default_prin);
                     }
                    // tag the avatar view so the async loader can find it again
                  final  String key  = item._id+flag+item.imagePath ;
                    other.setTag(key);
                     Bitmap cachedBitmap = cacheImages.get(item.imagePath);
                        if(cachedBitmap == null){

                            // An imagePath containing "null" skips loading and keeps the default
                            // icon. Otherwise the task loads that path and calls back with the key
                            // it was built with.
                            if(!item.imagePath.contains("null")){
                                if(item.types.equals(CacheManagerApp.TEARCHER_ID)){
                                            other.setImageResource(R.drawable.icon_default_teacher);
                                         }else{
                                            other.setImageResource(R.drawable.icon_default_prin);
                                          }
                                AsyncGetSimpleCacheImageTask  atImg = new AsyncGetSimpleCacheImageTask(key,new IImageCallBack() {
                                         @Override
                                         public void imageLoaded(String key, final Bitmap bitmap) {
                                             if(bitmap != null){
                                               String[] keys = key.split(flag);
                                               // The row may have been rebuilt while loading, so
                                               // the current view is looked up by its tag. The
                                               // fallback is the row just bound, used only while it
                                               // still carries this key.
                                               ImageView taggedView = (ImageView)parent.findViewWithTag(key);
                                               if(taggedView == null && key.equals(other.getTag())){
                                                   taggedView = other;
                                               }
                                                Bitmap roundBitmap = Utils.toRoundCorner(bitmap,360);
                                                if(taggedView != null){
                                                    taggedView.setImageBitmap(roundBitmap);
                                                }
                                                 // keys[1] is the imagePath. The next getView for the
                                                 // same path then finds the rounded bitmap in
                                                 // cacheImages and skips the loader.
                                                 if(keys.length>1){
                                                     cacheImages.put(keys[1], roundBitmap);
                                                 }
                                             }
                                         }
                                     });
                                atImg.setImagePathToGlobal();
                                atImg.execute(item.imagePath);
                            }
                        }else{
                            other.setImageBitmap(cachedBitmap);
                        }
               }
                break;
            default:
                return null;
        }
        TextView textView = (TextView) view.findViewById(R.id.msg_show_text);
        TextView sendTime = (TextView) view.findViewById(R.id.msg_show_sendtime);

        sendTime.setText("");
        // The voice layout starts hidden; only content whose type part is "1" shows it.
        holder.voice_play_layout  = (LinearLayout) view.findViewById(R.id.voice_play_layout);
        holder.voice_play_layout.setVisibility(View.GONE);
        holder.voice_paly_icon = (ImageView) view.findViewById(R.id.voice_paly_icon);

        // Views are rebuilt on every notifyDataSetChanged. This listener restarts the animation on
        // each draw for the row whose _id equals cacheVoiceKey, so the playing row keeps animating
        // after a rebuild; the other rows keep the still icon (a background set again to the same
        // resource changes nothing, so the draws settle). Returning true lets the draw go ahead.
        final ViewTreeObserver.OnPreDrawListener preDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if(cacheVoiceKey.equals(item._id)){
                            if(item.senderId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
                                holder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim_right);
                            }else{
                                holder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim);
                            }
                            ((AnimationDrawable)holder.voice_paly_icon.getBackground()).start();
                        }else{
                            if(item.senderId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
                                holder.voice_paly_icon.setBackgroundResource(R.drawable.voice_play_3_right);
                            }else{
                                holder.voice_paly_icon.setBackgroundResource(R.drawable.voice_play_3);
                            }
                        }
                        return true;
                    }
                };
        // The pre-draw listener is added on attach and removed on detach, so a row dropped by a
        // rebuild stops reacting to draws of the tree.
        holder.voice_paly_icon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        });

        holder.voice_time = (TextView) view.findViewById(R.id.voice_time);

        // content may be SEPARATOR type SEPARATOR payload [SEPARATOR duration]; type "1" is a voice message
        final String[] parts = text.contains(CacheManagerApp.SEPARATOR) ? text.split(CacheManagerApp.SEPARATOR,-1) : null;
        if(parts != null && parts.length > 2){
              if(parts[1].equals("1") ){
                  textView.setVisibility(View.GONE);
                  holder.voice_play_layout.setVisibility(View.VISIBLE);
                  holder.voice_play_layout.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View arg0) {
                      // Each click downloads the payload part, installs a playback callback bound
                      // to this row's item and holder, and plays the downloaded file only if it
                      // exists.
                      voicePlaySdk.download(parts[2], new IDownloadCallBack() {
                          @Override
                          public void downloadEnd(String key, File obj) {

                                  voicePlaySdk.setPlayBackCallBack(new IPlayBackCallback() {
                                      @Override
                                      public void playBackEnd() {
                                           // On end, the animation on this row's icon is stopped
                                           // and the still icon restored. cacheVoiceKey is cleared
                                           // before notifyDataSetChanged, so every rebuilt row
                                           // draws the still icon.
                                           if(item.senderId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
                                               holder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim_right);
                                               ((AnimationDrawable)  holder.voice_paly_icon.getBackground()).stop();
                                               holder.voice_paly_icon.setBackgroundResource(R.drawable.voice_play_3_right);
                                           }else{
                                               holder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim);
                                               ((AnimationDrawable)  holder.voice_paly_icon.getBackground()).stop();
                                               holder.voice_paly_icon.setBackgroundResource(R.drawable.voice_play_3);
                                           }
                                            cacheVoiceKey = "";

                                          notifyDataSetChanged();
                                          cacheVoiceKey = "";
                                      }

                                      @Override
                                      public void playBackBegin() {
                                          // On begin, the animation starts on this holder's icon
                                          // and the item's _id is recorded, so rows rebuilt during
                                          // playback keep animating through the pre-draw listener.
                                          if(item.senderId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
                                              holder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim_right);
                                          }else{
                                              holder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim);
                                          }
                                          System.out.println(  holder.voice_paly_icon + "===");
                                          ((AnimationDrawable)  holder.voice_paly_icon.getBackground()).start();
                                          cacheVoiceKey = item._id;
                                          System.out.println("first+++" + cacheVoiceKey);
                                      }

                                      @Override
                                      public void playBacking() {

                                      }
                                  });
                                    if(obj.exists()){
                                        voicePlaySdk.play(obj.getAbsolutePath());
                                    }
                              }
                      });
                      }
                  });
                  // For example, a duration part "5" shows as 5''. With no fourth part the label
                  // is empty.
                  holder.voice_time.setText(parts.length > 3 ? parts[3]+"''" : "");
              }else{
                  textView.setVisibility(View.VISIBLE);
                  // Non-voice content that carries separators shows only its payload part as HTML,
                  // not the whole string.
                  textView.setText(Html.fromHtml(parts[2], ig, null));
               }
        }else{
             textView.setVisibility(View.VISIBLE);
             textView.setText(Html.fromHtml(text, ig, null));
            }
        // time is empty when createDate was too short. Visibility depends only on isShowTime being
        // 1, not on whether time has text.
        sendTime.setText(time.trim());
        if(item.isShowTime ==1){
            sendTime.setVisibility(View.VISIBLE);
        }else{
            sendTime.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Per-row view references, filled in getView and read by that row's listeners and pre-draw
     * code.
     */
    class ViewHolder{
    Button iv_letter_error; //发送错误的图标
    ProgressBar pb_letter_sending;
    TextView  tv_receiver_state;
     ImageView voice_paly_icon;
    LinearLayout voice_play_layout;
    TextView voice_time;
}
    /**
     * Set in the constructor and read only to size the error button.
     */
    DisplayMetrics displayMetrics;
    /**
     * Stops whatever the shared VoicePlaySdk is playing, and does nothing when no SDK was passed
     * in. cacheVoiceKey is left as it is.
     */
    public void stopVoice(){
      if(voicePlaySdk != null){
          voicePlaySdk.stopPlay();
      }
    }

    /**
     * Runs the upload on a new thread, so the click handler returns at once. The outcome reaches
     * the activity either through its handler or through sendMsgForAdapter.
     */
    private void reSendVoicLetterBean(final PersonalDetailModel bean,final ToBanZhuRen ac) {
    new Thread(){
        @Override
        public void run() {
            Looper.prepare();
            VoiceMessageBean vb = voicePlaySdk.upload(bean.voiceFilePath);
            // A failed upload puts the item back into state 2, saves it and sends what 0 to the
            // activity's handler.
            if(vb == null){
                bean.state = 2;
                bean.saveToDB(ac.getUserDb());
                Message message = new Message();
                message.what = 0;
                ac.handler.sendMessage(message);
            }else{
                // A successful upload rewrites content into the voice format with the uploaded
                // fdUrl and the duration. Clearing voiceFilePath means a later resend of this item
                // takes the sendMsgForAdapter path instead of uploading again.
                bean.content = CacheManagerApp.SEPARATOR+"1"+CacheManagerApp.SEPARATOR+vb.fdUrl+CacheManagerApp.SEPARATOR+bean.duration;
                bean.voiceFilePath = "";
                bean.duration = "";
                bean.saveToDB(ac.getUserDb());
                ac.sendMsgForAdapter(bean);
                // Looper.loop runs this thread's message queue and does not return until the
                // looper quits, so on success the thread stays alive. On failure, run returns
                // without looping.
                Looper.loop();
            }
        }
    }.start();
    }
}
