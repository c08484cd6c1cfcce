/*
 * Stand-in for the outside ad and points service (no registry serves it). Its own screens are not
 * rebuilt, and it answers unpaid: the balance starts at 0, and only a test's own call sets it.
 */
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	
	/** 货币名称 */
	private static final String CURRENCY_NAME = "积分";
	
	private static AppConnect instance;
	
	/** 积分余额，如同服务器上的账户，不随实例释放 */
	private static int balance = 0;
	
	private Context context;
	
	private AppConnect(Context context) {
		this.context = context.getApplicationContext();
	}
	
	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect(context);
		}
		return instance;
	}
	
	/**
	 * For tests alone: sets the stand-in's balance. No start, setting or preference calls it.
	 */
	public static void setBalanceForTest(int points) {
		balance = points;
	}
	
	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, balance);
	}
	
	/** 余额不足时不扣除积分，回调失败 */
	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > balance) {
			notifier.getUpdatePointsFailed("积分不足");
			return;
		}
		balance -= amount;
		notifier.getUpdatePoints(CURRENCY_NAME, balance);
	}
	
	public void setPushIcon(int icon) {
	}
	
	public void showOffers(Context context) {
		Toast.makeText(context, "应用推荐在此不可用", Toast.LENGTH_LONG).show();
	}
	
	public void showFeedback() {
		Toast.makeText(context, "意见反馈在此不可用", Toast.LENGTH_LONG).show();
	}
	
	/** 释放共享实例 */
	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
