/*
 * Sends one custom analytics event to two trackers: an EMAS MAN custom hit carrying the page and
 * event id, then WdUsageStats with the same id and property map. The properties JSON is parsed
 * into a map first.
 */
package com.caldevan.yuexiuhui.uniplugin.analysis;

import android.text.TextUtils;

import com.alibaba.android.emas.man.EMASMANServiceFactory;
import com.alibaba.android.emas.man.hit.EMASMANCustomHitBuilder;
import com.alibaba.fastjson.JSON;
import com.caldevan.usagestats.WdUsageStats;

import java.util.Map;

public class AnalysisWXModule {

    /**
     *
     * @param page A string指定页面名称
     * @param eventId A string作为自定义事件的编号，后续统计分析会根据这个编号进行分组统计。String长度不超过128字节。
     * @param properties A JSON string,自定义事件自带的属性，例如喜欢这个事件的用户性别na和用户地域city
     */
    public void onUserEvent(String page, String eventId, String properties) {
        Map<String,String> map = null;
        if(!TextUtils.isEmpty(properties)){
            try {
                // A parse failure is only printed and leaves the map null. The event is still sent
                // to both trackers, just without properties.
                map = JSON.parseObject(properties,Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EMASMANCustomHitBuilder mTestHitBuilder = new EMASMANCustomHitBuilder(eventId);
        mTestHitBuilder.setEventPage(page);
        mTestHitBuilder.setDurationOnEvent(1234);
        mTestHitBuilder.setProperties(map);
        EMASMANServiceFactory.getMANService().send(mTestHitBuilder.build());

        WdUsageStats.getInstance().trackEvent(eventId,map);
    }
}
