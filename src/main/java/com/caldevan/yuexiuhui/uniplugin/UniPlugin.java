/*
 * Single Weex entry point that dispatches native features by name. JavaScript passes a
 * MethodNameConst name and a JSON argument string, and invoke routes them to analytics, push
 * registration, page navigation, login, update checks, phone calls or a tip dialog. The four
 * public methods differ only in whether Weex runs them on the UI thread and whether a JSCallback
 * is passed, and all of them end in invoke. openPage dispatches OPEN_PAGE a second time, by
 * pageName.
 */
package com.caldevan.yuexiuhui.uniplugin;

import android.content.Intent;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.caldevan.uniplugin.push.PushWXModule;
import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.activity.WeexActivity;
import com.caldevan.yuexiuhui.common.ActivityManager;
import com.caldevan.yuexiuhui.common.AppUtil;
import com.caldevan.yuexiuhui.dialog.TipsDialog;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.uniplugin.analysis.AnalysisWXModule;
import com.caldevan.yuexiuhui.uniplugin.webview.WebWXModule;
import com.caldevan.yuexiuhui.utils.CheckUtil;
import com.caldevan.yuexiuhui.utils.YXLog;

import org.json.JSONObject;

public class UniPlugin extends WXModule {
    /**
     * Helper modules created once per UniPlugin instance and shared by all of its calls.
     */
    AnalysisWXModule analysisWXModule = new AnalysisWXModule();
    PushWXModule pushWXModule = new PushWXModule();
    WebWXModule webWXModule = new WebWXModule();



    /**
     * Runs off the UI thread; the callback is handed on to whichever handler takes one.
     */
    @JSMethod(uiThread = false)
    public void asyncInvokeAndCallback(String methodName, String jsonArgs, JSCallback callback) {
        invoke(methodName,jsonArgs,callback);
    }

    @JSMethod(uiThread = true)
    public void syncInvokeAndCallback(String methodName, String jsonArgs, JSCallback callback) {
        invoke(methodName,jsonArgs,callback);
    }

    /**
     * Passes no callback, so the push and login handlers receive null here.
     */
    @JSMethod(uiThread = true)
    public void syncInvoke(String methodName, String jsonArgs) {
        invoke(methodName,jsonArgs,null);
    }

    @JSMethod(uiThread = false)
    public void asyncInvoke(String methodName, String jsonArgs) {
        invoke(methodName,jsonArgs,null);
    }

    private void invoke(String methodName, String jsonArgs, JSCallback callback){
        YXLog.e("UniPlugin", "methodName:" + methodName + "  jsonArgs:" + jsonArgs);
        // Stays null when jsonArgs is null, empty or not valid JSON, because the parse exception
        // is only printed. REPORT_EVENT, OPEN_PAGE, CALL and SHOW_DIALOG read from it, so they
        // need valid non-empty JSON.
        JSONObject jsonObject= null;

        if (!TextUtils.isEmpty(jsonArgs)) {
            try {
                jsonObject =new JSONObject(jsonArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null methodName makes this string switch throw NullPointerException. An unknown name
        // matches no case, does nothing and never calls callback.
        switch (methodName) {
            case MethodNameConst.DataReport.REPORT_EVENT:
                // optString turns absent keys into empty strings rather than null.
                analysisWXModule.onUserEvent(jsonObject.optString("pageName"),jsonObject.optString("eventName"),jsonObject.optString("properties"));
                break;
            case MethodNameConst.Push.PUSH_OPEN:
                //注册消息点击打开回调
                pushWXModule.onNotificationOpened(callback);
                break;
            case MethodNameConst.Push.PUSH_MESSAGE:
                //注册消息监听
                pushWXModule.onPushMessage(callback);
                break;
            case MethodNameConst.Page.OPEN_PAGE:
                //跳转页面
                openPage(jsonObject.optString("pageName"),jsonObject,callback);
                break;
            case MethodNameConst.Login.INIT_ALILOGIN:
                //支付宝初始化
                AliLoginService.get().init(mWXSDKInstance.getUIContext());
                break;
            case MethodNameConst.CHECK_UPDATE:
                CheckUtil.checkUpdate(mWXSDKInstance.getUIContext());
                break;
            case MethodNameConst.CALL:
                AppUtil.callPhone(mWXSDKInstance.getUIContext(), jsonObject.optString("phoneNum"));
                break;
            case MethodNameConst.SHOW_DIALOG:
                // Last case, so no break is needed. The lambda passed to showDialog only dismisses
                // the dialog.
                TipsDialog dialog = TipsDialog.newInstance() ;
                dialog.showDialog(ActivityManager.getInstance().getCurrent().getFragmentManager(), view -> {
                            dialog.dismiss();
                        }, R.id.tv_submit).setBtText("","确定").setTipsText(jsonObject.optString("content")).setOnlyBt() ;
        }
    }

    /**
     * A pageName matching no case, including an absent one, reaches the default branch: nothing
     * opens and callback is not called. Only login uses callback.
     */
    private void openPage(String pageName, JSONObject jsonObject, JSCallback callback) {
        switch (pageName){
            case "webview":
                //原生webview
                webWXModule.openWebView(mWXSDKInstance.getUIContext(),jsonObject.optString("title"),jsonObject.optString("url"));
                break;
            case "login":
                //阿里登录
                AliLoginService.get().startLoginPage(mWXSDKInstance.getUIContext(), callback);
                break;
            // openDoor and invite start the same WeexActivity intent, carrying the url and title
            // arguments as extras.
            case "openDoor":
                mWXSDKInstance.getUIContext().startActivity(new Intent(mWXSDKInstance.getUIContext(), WeexActivity.class)
                        .putExtra("extraUrl", jsonObject.optString("url"))
                        .putExtra("extraTitle", jsonObject.optString("title")));
                break;
            case "invite":
                mWXSDKInstance.getUIContext().startActivity(new Intent(mWXSDKInstance.getUIContext(), WeexActivity.class)
                        .putExtra("extraUrl", jsonObject.optString("url"))
                        .putExtra("extraTitle", jsonObject.optString("title")));
                break;
            default:
                break;

        }
    }


}
