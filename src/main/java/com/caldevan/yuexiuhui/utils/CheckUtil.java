/*
 * Checks the Pgyer API for a newer build and, when one exists, hands its download link to
 * AllenVersionChecker. On success the response data is parsed into a PgyerBean and its build
 * version number is compared with the installed version code. Only a strictly higher number starts
 * a download, which is shown in the notification bar.
 */
package com.caldevan.yuexiuhui.utils;

import android.content.Context;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.caldevan.yuexiuhui.bean.PgyerBean;
import com.caldevan.yuexiuhui.common.AppUtil;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RetrofitClicent;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;

import io.reactivex.schedulers.Schedulers;

public class CheckUtil {

    public static void checkUpdate(final Context context) {
        // The setting "yuexiuhui.update.host" points the check elsewhere.
        RetrofitClicent.getPgyerRequest(System.getProperty("yuexiuhui.update.host", "https://www.pgyer.com"))
                // 管理后台appkey
                .checkUpdate("YOUR_PGYER_API_KEY", "YOUR_PGYER_APP_KEY")
                .subscribeOn(Schedulers.io())
                .subscribe(new RxCallback() {
                    @Override
                    public void onApiSuccess(String msg, ResultBean stringEmptyReponse) {
                        super.onApiSuccess(msg, stringEmptyReponse);
                        PgyerBean pgyerBean = WKJsonParser.parseJson(stringEmptyReponse.getData(), PgyerBean.class);
                        // 若服务端版本号更高，执行更新操作
                        if (pgyerBean != null && Integer.valueOf(pgyerBean.getBuildVersionNo()) > AppUtil.getVersionCode(context)) {
                            UIData uiData = UIData.create();
                            uiData.setTitle("版本更新");
                            uiData.setContent("有新版本可以下载");
                            uiData.setDownloadUrl(pgyerBean.getDownloadURL());

                            // downloadOnly builds the task straight from the UIData prepared here,
                            // using the Pgyer download URL.
                            DownloadBuilder builder = AllenVersionChecker
                                    .getInstance()
                                    .downloadOnly(uiData);
                            //开启通知栏
                            builder.setShowNotification(true);
                            //弹窗
                            builder.setShowDownloadingDialog(false);
                            //弹窗
                            builder.setShowDownloadFailDialog(true);
                            //强制重新下载
                            builder.setForceRedownload(true);

                            builder.executeMission(context);
                        }
                    }
                });
    }
}
