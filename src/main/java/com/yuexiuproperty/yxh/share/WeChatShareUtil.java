/*
 * Keeps a single WeChat API handle, created and registered with the app id on the first
 * getInstance call, and uses it to send a mini-program invite card to a chat. getInstance is
 * synchronized, so concurrent first calls still create only one instance; the Context passed to
 * later calls is ignored. shareProgram only reports whether the request reached WeChat; the user's
 * outcome arrives separately.
 */
package com.yuexiuproperty.yxh.share;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.caldevan.yuexiuhui.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares through WeChat; the result comes back to WXEntryActivity.
 */
public class WeChatShareUtil {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The mini program's original id; the invite page takes the invite code.
     */
    static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    private static WeChatShareUtil instance;
    private final IWXAPI api;

    private WeChatShareUtil(Context context) {
        // Uses the application context so that the singleton does not hold on to an Activity
        // passed in by the first caller.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static synchronized WeChatShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareUtil(context);
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Shares the member mini program's invite page carrying the invite code to a WeChat chat.
     */
    public boolean shareProgram(Context context, String code) {
        WXMiniProgramObject program = new WXMiniProgramObject();
        // The web page WeChat falls back to where the mini program cannot be opened.
        program.webpageUrl = "http://members.example";
        program.userName = MINI_PROGRAM_ID;
        // The code is appended as given, so code "A1B2" gives path
        // "pages/index/index?inviteCode=A1B2".
        program.path = "pages/index/index?inviteCode=" + code;
        WXMediaMessage message = new WXMediaMessage(program);
        message.title = "邀请您加入悦秀会";
        message.description = "邀请码 " + code;
        // WeChat refuses a mini-program message without a thumbnail.
        message.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_thumb));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction distinct, and WeChat's response carries
        // it back.
        req.transaction = "invite" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a chat conversation rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The result only says whether WeChat accepted the request.
        return api.sendReq(req);
    }
}
