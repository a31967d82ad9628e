/*
 * Callbacks that LopeAPI delivers through its dispatcher. First comes the init result, then
 * onScanning, each new lock at once and all locks per window, or a scan failure. During an open
 * come onConnected, then success, failure or onDisconnected.
 */
package com.dranoto.smartlife.sdk;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;

import java.util.List;

/**
 * LopeAPI 的回调, 都在主线程
 */
public interface ILopeStateListener {
    void onInitSuccess();

    void onInitFail();

    void onScanning();

    /**
     * 每发现一把新锁回调一次
     */
    void onScanDetectedImmediately(Lock lock);

    /**
     * 一个扫描周期内发现的全部门锁
     */
    void onScanDetectedTogether(List<Lock> locks);

    /**
     * @param code 1 扫描失败, 2 蓝牙未开启, 3 扫描超时
     */
    void onScanFail(int code);

    void onConnected();

    void onDisconnected();

    void onOpenSuccess();

    /**
     * @param code 1 无法连接或发送钥匙, 3 门锁未在时限内应答, 8 钥匙错误
     */
    void onOpenFailed(int code);

    void onSetLockSetSuccess();

    void onSetLockSetFail();

    void onTagAccessNotify(List<Access> accesses);
}
