/*
 * Receives WeChat's return after a share. handleIntent passes the intent to onReq or onResp, and
 * onResp reports to the IWXShareResult held by ShareListUtils before closing.
 */
package com.caldevan.yuexiuhui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yuexiuproperty.yxh.share.IWXShareResult;
import com.yuexiuproperty.yxh.share.ShareListUtils;
import com.yuexiuproperty.yxh.share.WeChatShareUtil;

/**
 * WeChat returns here after a share; the result goes to the waiting IWXShareResult.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShareUtil.getInstance(this).getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored and handled here, since an existing instance receives it in
        // onNewIntent instead of onCreate.
        setIntent(intent);
        WeChatShareUtil.getInstance(this).getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        IWXShareResult result = ShareListUtils.getShareListUtils().getIwxShareResult();
        if (result != null) {
            // Only ERR_OK counts as success; any other code, a cancel included, reports failure,
            // and nothing is reported when no result is waiting.
            result.shareResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败");
        }
        finish();
    }
}
