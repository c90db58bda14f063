/*
 * Shows status-bar notifications for incoming IM messages while the app is not in the foreground.
 * notifyMsg filters by foreground state, conversation type and group id, then asynchronously
 * fetches the sender profile and, for groups, the group info and member name, to build the title,
 * text and ticker. getLargeImageResource optionally downloads a large icon on an AsyncTask, and
 * _showNotifition posts the notification and appends any msgId from the extension string to a
 * file. A single shared instance holds the context and the notification channel created on first
 * use.
 */
package com.tormevex.app.client.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tormevex.app.client.libim.R;
import com.tormevex.app.client.utils.BadgeUtil;
import com.tormevex.app.client.utils.FileUtils;
import com.tormevex.app.client.utils.StringUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PushNotify.java
 * 通知栏弹出实现方法
 **/

public class PushNotify {

    private static final String TAG = "ReactNativeJS";
    private Context mContext;
    /**
     * Every notification is posted under this one id, so each new message replaces the one shown
     * before.
     */
    private final int pushId = 1;// 通知的id

    /**
     * When true, notifyMsg returns before anything is shown.
     */
    public boolean silentMode = false;

    // 创建通知渠道
    private final String channelId = "10001";
    private final String channelName = "vvchannle";

    private static PushNotify instance;
    private static Object mLockObj=new Object();

    /**
     * Only the context passed on the first call is kept; later contexts are ignored.
     */
    public static PushNotify getInstance(Context context) {
        if(instance==null)
        {
            synchronized (mLockObj)
            {
                if(instance==null)
                {
                    instance = new PushNotify(context);
                }
            }
        }
        return instance;
    }
    public PushNotify(Context context){
        this.mContext = context;
        // Notification channels exist from Android 8.0 on; the sound and vibration set here are
        // fixed for the channel once it has been created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Android 8.0以上系统
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notice);
            // Low importance would play neither the sound nor the vibration below.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // 通知到来时是否振动
            channel.enableVibration(true);
            // 指定自定义震动模式，单位毫秒
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
        }
    }

    // 通知栏消息通知
    public void notifyMsg(TIMMessage msg){
        // One-element arrays let the anonymous callbacks below fill in values that the enclosing
        // method declared final.
        final String[] senderStr = {""};
        final String[] extStr = {""};
        final String[] imgUrlStr = {""};
        if (msg.getOfflinePushSettings() != null){
            extStr[0] = new String(msg.getOfflinePushSettings().getExt());
        }
        SharedPreferences pushSchemeDataSp =  mContext.getSharedPreferences("pushSchemeData", Context.MODE_PRIVATE);
        pushSchemeDataSp.getString("extend","");
        if(msg == null || silentMode)
        {
            return ;
        }

        // 可弹出通知的条件 1、app在后台或者不在当前界面2、单聊、相关服务号群3、通知消息
        if(Foreground_IM.getInstance().isForeground()
                || (msg.getConversation().getType() != TIMConversationType.Group
                && msg.getConversation().getType() != TIMConversationType.C2C)
                || (msg.getConversation().getType() == TIMConversationType.Group &&
                !"G".equalsIgnoreCase(msg.getConversation().getPeer().substring(0, 1)))){
            return;
        }

        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                // The nickname is the default title; muted senders may replace it below.
                senderStr[0] = timUserProfile.getNickName();
                // 消息免打扰设置
                if("10004".equals(msg.getSender()) ||
                        "tormevex_admin".equals(msg.getSender()) ||
                        msg.isSelf() ||
                        (msg.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveAndNotify)){
                    if (StringUtils.isBlank(extStr[0])) {
                        return;
                    }
                    if (extStr[0] != null && extStr[0].indexOf("page=") != 0) {
                        return;
                    }
                    // 通知栏配置数据
                    String title = msg.getOfflinePushSettings().getAndroidSettings().getTitle();
                    senderStr[0] = title;
                    Log.i(TAG, "=================_showNotifition===TIMMessageextend===: " + extStr[0]);
                }
                // 获取第三方通知大图
                if(extStr[0] != null && extStr[0].indexOf("largeImageUrl=") != -1){
                    int index = extStr[0].indexOf("largeImageUrl=");
                    String largeImageUrl = extStr[0].substring(index);
                    String[] largeImages = largeImageUrl.split("=");
                    if(largeImages.length > 1){
                        try {
                            imgUrlStr[0] = URLDecoder.decode(largeImages[1],"UTF-8");

                            Log.i(TAG, "=================_showNotifition===imgUrlStr[0]===: " + imgUrlStr[0]);
                        }catch (Exception e){

                        }
                    }
                }
                final String[] contentStr = {""};
                final String[] tickStr = {""};

                // Only the first element decides the text; a message with no element shows
                // nothing.
                TIMElem elem = msg.getElement(0);
                if(elem == null){
                    return ;
                }
                // Custom, group-tip and group-system elements produce no notification; other types
                // without a label below still notify with empty text.
                if (elem.getType() != TIMElemType.Custom && elem.getType() != TIMElemType.GroupTips && elem.getType() != TIMElemType.GroupSystem) {
                    TIMElemType type = elem.getType();
                    if (TIMElemType.Face == type) {
                        contentStr[0] = "[表情]";
                    } else if (TIMElemType.Text == type) {
                        TIMTextElem txtMsg = (TIMTextElem) elem;
                        contentStr[0] = txtMsg.getText();
                    }else if (TIMElemType.File == type) {
                        contentStr[0] = "[文件]";
                    } else if (TIMElemType.Image == type) {
                        contentStr[0] = "[图片]";
                    } else if (TIMElemType.Sound == type) {
                        contentStr[0] = "[语音]";
                    } else if (TIMElemType.Video == type) {
                        contentStr[0] = "[视频]";
                    }
                    // The ticker is sender：text; group messages rebuild it below once the group
                    // name is known.
                    tickStr[0] = senderStr[0] + "：" + contentStr[0];
                    if (msg.getConversation().getType() == TIMConversationType.Group){
                        String groupId = msg.getConversation().getPeer();
                        List<String> groupIds = new ArrayList<>();
                        groupIds.add(groupId);
                        // For groups the title becomes the group name, the ticker
                        // group(member)：text and the text member：text; any failed lookup in this
                        // chain drops the notification silently.
                        TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                            @Override
                            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                                Iterator<TIMGroupDetailInfoResult> iterator = timGroupDetailInfoResults.iterator();
                                if (iterator.hasNext()) {
                                    TIMGroupDetailInfo innerInfo = iterator.next();
                                    String memberName = msg.getSenderGroupMemberProfile().getNameCard();
                                    // With no group name card the sender's nickname is fetched
                                    // again and used as the member name.
                                    if (memberName == null || memberName.isEmpty()){
                                        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
                                            @Override
                                            public void onSuccess(TIMUserProfile timUserProfile) {
                                                String sender = timUserProfile.getNickName();
                                                senderStr[0] = innerInfo.getGroupName();
                                                tickStr[0] = senderStr[0] + "(" + sender + ")" + "：" + contentStr[0];
                                                contentStr[0] = sender + "：" + contentStr[0];
                                                // 创建通知栏
                                                getLargeImageResource(senderStr[0],contentStr[0],tickStr[0],extStr[0],imgUrlStr[0]);
                                            }

                                            @Override
                                            public void onError(int i, String s) {

                                            }
                                        });
                                    }else{
                                        senderStr[0] = innerInfo.getGroupName();
                                        tickStr[0] = senderStr[0] + "(" + memberName + ")" + "：" + contentStr[0];
                                        contentStr[0] = memberName + "：" + contentStr[0];
                                        // 创建通知栏
                                        getLargeImageResource(senderStr[0],contentStr[0],tickStr[0],extStr[0],imgUrlStr[0]);
                                    }
                                }

                            }
                            @Override
                            public void onError(int code, String desc) {

                            }
                        });
                    }else{
                        // 创建通知栏
                        getLargeImageResource(senderStr[0],contentStr[0],tickStr[0],extStr[0],imgUrlStr[0]);
                    }
                }

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }


    /**
     * With no image URL the notification is posted at once; otherwise it is posted from
     * onPostExecute, on the main thread, after the download.
     */
    public void getLargeImageResource(final String sender,final String content,final String tick,final String extend,final String imgUrl){
        if (StringUtils.isBlank(imgUrl)){
            _showNotifition(sender, content, tick, extend,null);
            return ;
        }
        new AsyncTask<String, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(String... params) {
                // A failed connection, a non-200 response or an undecodable body leaves the bitmap
                // null, and the notification is shown without a large icon.
                Bitmap bitmap = null;
                try {
                    URL picurl = new URL(params[0]);
                    HttpURLConnection connection = (HttpURLConnection) picurl.openConnection();
                    // Connection timeout is 6000 ms.
                    connection.setConnectTimeout(6000); // 设置超时
                    connection.setDoInput(true);
                    connection.setUseCaches(false); // 不缓存
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        // 获取到输入流
                        try (InputStream inputStream = connection.getInputStream()) {
                            // 获取到需要的图片
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                    }
                    connection.disconnect();
                    return bitmap;
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                _showNotifition(sender, content, tick, extend,bitmap);
            }
        }.execute(imgUrl);
    }

    protected void _showNotifition(String sender, String content,String tick,String extend,Bitmap largeBitmap) {
        // The badge count is raised once per posted notification.
        BadgeUtil.addShowBadgeCount(this.mContext);
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        try{
            // The main activity is looked up by name; if it is absent, a plain ACTION_MAIN intent
            // without a component is used.
            intent = new Intent(this.mContext, Class.forName("com.tormevex.app.client.MainActivity"));
        }catch (ClassNotFoundException e) {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        intent.putExtra("content", tick);
        if(!StringUtils.isBlank(extend)){
            intent.putExtra("extend", extend);
        }
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity and drops any
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-based request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does
        // not rewrite the extras of an earlier one; FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pending = PendingIntent.getActivity(mContext,(int)System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(sender)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentText(content)
                .setContentIntent(pending)
                .setTicker(tick)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + R.raw.notice));
        if(largeBitmap!=null)
        {
            builder.setLargeIcon(largeBitmap);
        }
        Notification nof = builder.build();
        // 点击后自动清除
        nof.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(pushId, nof);


        // The id is logged only when msgId= occurs exactly once: page=x&msgId=42 splits into two
        // parts and writes 42.
        if(extend.contains("msgId")){
            String[] pushMsgIds = extend.split("msgId=");
            if (pushMsgIds.length == 2) {
                _saveLogToFile(pushMsgIds[1]);
            }
        }

        if(null!=largeBitmap)
        {
            // The bitmap is recycled after notify has taken the notification.
            largeBitmap.recycle();
        }
    }

    /**
     * The id goes to VVPushMsg.txt at the root of external storage, followed by ; as a separator,
     * and only when that storage is writable.
     */
    protected void _saveLogToFile(String log) {
        // 是否被允许写入
        if(FileUtils.isExternalStorageWritable()){
            File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            File file = new File(dirs,"VVPushMsg.txt");
            String devicesBody = log + ";";
            FileUtils.writeFileUTF8(file,devicesBody,true);
        }
    }
}
