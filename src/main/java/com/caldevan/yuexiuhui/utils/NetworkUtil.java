/*
 * Reports connection state and a device identifier. getNetworkType maps the active connection to
 * "WIFI", "2G", "3G", "4G" or the subtype name, and returns an empty string otherwise. isConnected
 * and isWIFI turn any exception into false. getMacAddress tries the push device id, then the wlan0
 * hardware address, then a random fallback.
 */
package com.caldevan.yuexiuhui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class NetworkUtil {

	/**
	 * Built once when the class loads. It stays the same within a process but changes on every
	 * launch, so it does not identify a device across runs.
	 */
	private static String macCode = "unknown-" + UUID.randomUUID().toString();

	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active. An active but unconnected
		// network also yields the empty string.
		if (info==null || !info.isConnected())
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "WIFI";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String _strSubTypeName = info.getSubtypeName();
			switch (info.getSubtype()) {
				// 2G
				case TelephonyManager.NETWORK_TYPE_CDMA: // 电信cdma网络
				case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
				case TelephonyManager.NETWORK_TYPE_IDEN : // 集群网络
				case TelephonyManager.NETWORK_TYPE_EDGE : // 移动联通
				case TelephonyManager.NETWORK_TYPE_1xRTT: //电信1x
					return "2G";
				// 3G
				case TelephonyManager.NETWORK_TYPE_UMTS: // 联通3g
				case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3g
				case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
				case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3g
				case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通
				case TelephonyManager.NETWORK_TYPE_HSPA: // 移动联通
				case TelephonyManager.NETWORK_TYPE_EHRPD: //电信
				case TelephonyManager.NETWORK_TYPE_HSUPA: //联通
				case TelephonyManager.NETWORK_TYPE_HSPAP : //移动联通
					return "3G";
				// 4G
				case TelephonyManager.NETWORK_TYPE_LTE: // 电信4g
					return "4G";
				// Subtypes not listed above land here. Three 3G standard names map to "3G", and
				// anything else is returned unchanged, so the result can be any name the platform
				// reports.
				default:
					// 中国移动 联通 电信 三种3G制式
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
							|| _strSubTypeName.equalsIgnoreCase("WCDMA")
							|| _strSubTypeName.equalsIgnoreCase("CDMA2000"))
						return "3G";
					else
						return _strSubTypeName;
			}
		}
		// Connection types other than WiFi and mobile give the same empty string as no connection.
		return "";
	}

	public static boolean isConnected(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This tests isAvailable rather than isConnected, so it can answer true while
			// getNetworkType still returns an empty string.
			if (connectivity.getActiveNetworkInfo() != null) {
				return  connectivity.getActiveNetworkInfo().isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isWIFI(final Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return connectivity != null
					&& connectivity.getActiveNetworkInfo() != null
					&& connectivity.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * 获取mac地址
	 * @return MacAddress
	 */
	public static String getMacAddress() {
		// The push service device id wins whenever it is non-empty. Hardware lookup happens only
		// when push has no id.
		String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}

		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the interface named wlan0 is considered; every other interface is skipped.
				if (nif != null && !TextUtils.isEmpty(nif.getName()) && "wlan0".equalsIgnoreCase(nif.getName())) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes != null && macBytes.length > 0) {
						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							// Each byte becomes two uppercase hex digits plus a colon, and the
							// trailing colon is then removed. Negative bytes print unsigned, so -1
							// gives FF, and a six-byte address gives six colon-separated pairs.
							res1.append(String.format("%02X:", b));
						}
						if (res1.length() > 0) {
							res1.deleteCharAt(res1.length() - 1);
						}
						return TextUtils.isEmpty(res1.toString()) ? macCode : res1.toString();
					}
				}
			}
		}
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		// Reached when no wlan0 interface reports an address or when interface enumeration throws.
		return macCode;
	}
}
