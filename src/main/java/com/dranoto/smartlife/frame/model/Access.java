package com.dranoto.smartlife.frame.model;

/**
 * 门禁标签通知的记录 (ILopeStateListener.onTagAccessNotify)
 */
public class Access {
}
