/*
 * Answers connectivity and GPS questions through the system ConnectivityManager and
 * LocationManager, using the Context stored by init. init must run before getInstance or any
 * query, because every query dereferences that context. Besides the system's view, the instance
 * keeps an app-set flag, and isNetActualConnected is true only when both the system and the flag
 * report a connection.
 */
package com.fentarex.niu.common.http;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentarex.niu.util.Logger;

import java.util.List;

/**
 * 网络状况工具类
 * 
 */
public class Networks {

	private static final String logTag = Networks.class.getSimpleName();

	private static Networks instance = null;

	/**
	 * Set only by init. While it is null, every query method throws NullPointerException.
	 */
	private static Context context = null;

	/**
	 * Starts as true, so until setNetActualConnected is called, isNetActualConnected depends only
	 * on the system state.
	 */
	private boolean actualConnected = true;

	private Networks() {
	}

	public static void init(Context context) {
		Networks.context = context;
		instance = new Networks();
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * Before init this logs a warning and returns null.
	 */
	public static Networks getInstance() {
		if (instance == null) {
			Logger.warn(logTag, "instance is null");
		}
		return instance;
	}

	/**
	 * 网络状况指示器变量，true=网络已连接，false=网络未连接
	 * 
	 * @param actualConnected
	 */
	public void setNetActualConnected(boolean actualConnected) {
		this.actualConnected = actualConnected;
	}

	/**
	 * 从变量中判断网络是否已连接
	 * 
	 * @return 网络连接true/false
	 */
	public boolean isNetActualConnected() {
		// The system check runs first: with no active connection the result is false whatever the
		// flag says.
		if (!isNetConnected()) {
			return false;
		}
		return actualConnected;
	}

	/**
	 * 从连接管理器判断网络是否已连接 要加上权限android.permission.ACCESS_NETWORK_STATE
	 * 
	 * @return true(已连接)，false（未连接）
	 */
	public boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A connection that is still being set up counts as connected.
			return info != null && info.isConnectedOrConnecting();
		}
		return false;
	}

	/**
	 * 判断网络是否被阻断
	 * 
	 * @return true(被阻断)，false（未被阻断）
	 */
	public boolean isNetBlocked() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null
					&& info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
		}
		return false;
	}

	/**
	 * 是否wifi网络
	 * 
	 * @return true(wifi)/false（非wifi）
	 */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Only the active network is checked, so Wi-Fi that is switched on but not the active
			// network gives false.
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	/**
	 * 是否移动网络
	 * @return true(移动网络)/false（非移动网络）
	 */
	public boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
		}
		return false;
	}

	/**
	 * gps是否开启
	 * @return true(开启)，false（关闭）
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		// 获取所有可用的位置提供器
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				return true;
			}
		}
		return false;
	}
}
