/*
 * Keeps one JVM-wide sync timer: each register call cancels any earlier timer and starts a new
 * daemon timer that runs a SyncTimerTask for the given login.
 */
package com.peldadex.mtbp.retail.client.sync;

import java.util.Timer;

/**
 * 登录后登记本客户端：按固定周期在后台执行数据同步（SyncTimerTask）。
 */
public class ClientRegistrar {

	/** 同步周期（毫秒） */
	public static final long SYNC_PERIOD = 60 * 1000L;

	private static Timer timer;

	public void register(Long businessId, Long shopId, String hardToken, String userName, String password) {
		// Locked on the class because the timer is static; the first run comes one period (60
		// seconds) after registration, then one every period.
		synchronized (ClientRegistrar.class) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer("mtbp-sync", true);
			timer.schedule(new SyncTimerTask(businessId, shopId, hardToken, userName, password), SYNC_PERIOD, SYNC_PERIOD);
		}
	}
}
