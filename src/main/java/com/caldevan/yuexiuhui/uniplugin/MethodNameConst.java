/*
 * Method-name strings that JavaScript passes to UniPlugin, whose invoke switches on them to choose
 * the native action. The nested interfaces only group the names, and their fields are implicitly
 * public static final constants usable as case labels.
 */
package com.caldevan.yuexiuhui.uniplugin;

public class MethodNameConst {

    public interface DataReport{
        String REPORT_EVENT = "reportEvent";
    }

    public interface Push {
        /**
         * 注册消息监听
         */
        String PUSH_MESSAGE = "onPushMessage";

        /**
         * 注册消息打开回调
         */
        String PUSH_OPEN = "onNotificationOpened";
    }

    public interface Page {
        /**
         * 跳转页面
         */
        String OPEN_PAGE = "openPage";
    }

    public interface Login {
        /**
         * 支付宝初始化
         */
        String INIT_ALILOGIN = "initAliLogin";
    }

    /**
     * 检查更新
     */
    public static final String CHECK_UPDATE = "checkUpdate";

    /**
     * 拨打电话号码
     */
    public static final String CALL = "call";


    /**
     * UniPlugin handles this name with a one-button dialog whose text comes from the content
     * argument.
     */
    public static final String SHOW_DIALOG = "showDialog" ;


}
