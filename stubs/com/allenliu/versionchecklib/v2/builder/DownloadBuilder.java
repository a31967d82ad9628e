/*
 * Stand-in for AllenVersionChecker (not served): downloads the update to the app's cache
 * ("update.apk") on a thread of its own and tells the outcome in a notification.
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBuilder {
    private final UIData uiData;
    private boolean showNotification;
    /**
     * Stored but never read, so no progress dialog appears, unlike AllenVersionChecker, which
     * shows one while the download runs.
     */
    private boolean showDownloadingDialog;
    private boolean showDownloadFailDialog;
    private boolean forceRedownload;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setShowNotification(boolean show) {
        showNotification = show;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        showDownloadingDialog = show;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean show) {
        showDownloadFailDialog = show;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean force) {
        forceRedownload = force;
        return this;
    }

    public void executeMission(Context context) {
        Context app = context.getApplicationContext();
        // The download starts at once, unlike AllenVersionChecker, which first shows a dialog with
        // the title and content and waits for the user to confirm unless silent download is set.
        new Thread(() -> {
            File file = new File(app.getCacheDir(), "update.apk");
            boolean ok = file.exists() && !forceRedownload;
            if (!ok) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uiData.downloadUrl).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    ok = true;
                } catch (Exception e) {
                    Log.w("VersionChecker", "download fail: " + e);
                }
            }
            Log.i("VersionChecker", (ok ? "downloaded " : "download failed ") + uiData.downloadUrl + " -> " + file);
            // A failure gives a notification, unlike AllenVersionChecker, which shows a failure
            // dialog. A success only notifies and never opens the package installer, which
            // AllenVersionChecker does once the file is complete.
            if (ok ? showNotification : showDownloadFailDialog) {
                notify(app, ok ? uiData.title : "下载失败", ok ? uiData.content + "，下载完成" : uiData.downloadUrl);
            }
        }, "VersionChecker").start();
    }

    private static void notify(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("update", "update", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "update");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(1, builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title).setContentText(text).build());
    }
}
