/*
 * Stand-in for the outside ad and points service's callback interface (no registry serves it).
 * Only the members that the app calls are here.
 */
package com.waps;

public interface UpdatePointsNotifier {
	
	/** 积分查询或消费成功：货币名称和积分余额 */
	void getUpdatePoints(String currencyName, int pointTotal);
	
	/** 积分查询或消费失败 */
	void getUpdatePointsFailed(String error);
}
