package com.telvenor.ylyh.base.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.model.PushResponse;
import com.telvenor.ylyh.base.model.ResponseParams;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

    public static final String TAG = LogUtil.getTag(PushMessageReceiver.class);

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 绑定成功时把channel id和user id交给UploadService上传。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // Only errorCode 0 is treated as success. On any other code the bind result is dropped
        // here, and no channel or user id is uploaded.
        if (errorCode == 0) {
            YlyhApplication application = YlyhApplication.getInstance();
            PushResponse pushResponse = new PushResponse();
            pushResponse.request_id = requestId;
            ResponseParams responseParams = new ResponseParams();
            responseParams.appid = appid;
            responseParams.channel_id = channelId;
            responseParams.user_id = userId;
            pushResponse.response_params = responseParams;

            // The ids reach the server through UploadService. The extras "upload" and "data" must
            // keep the keys and value the service reads.
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("upload", "uploadpushdata");
            // PushResponse is passed through putExtra, so it has to stay Serializable or
            // Parcelable for this call to compile.
            intent.putExtra("data", pushResponse);
            context.startService(intent);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        // 自定义内容的json串
        if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    @SuppressWarnings("unused")
                    String myKey = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // 解析失败时忽略
            }
        }

    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // The flag is set only when the description exactly equals this text. Any other wording,
        // or a null description, leaves the new-message flag untouched.
        if (TextUtils.equals(description, "收到一条新消息")) {
            YlyhApplication.getInstance().preferences.setHasNewMessage(true);
        }
        // 自定义内容的json串
        if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    String myKey = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // 解析失败时忽略
            }
        }

    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        // The tag callback carries the outcome of the setTags call made with the device id. The
        // successTags and failTags lists say which tags took effect.
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // This fires after stopWork. When errorCode is 0, the channel is unbound and no more
        // pushes arrive until startWork binds again.
    }
}
