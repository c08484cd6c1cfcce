/*
 * Holds the labels and values of a pie chart and wraps them into an intent for ChartActivity with
 * no axis label. Both setters are expected before execute, and the two arrays pair up by index.
 */
package com.misano.chart;

import android.content.Context;
import android.content.Intent;

import stub.chart.ChartActivity;

/**
 * 饼图：每个分类一块扇形，大小与其数量成比例
 */
public class BudgetPieChart {
	
	private String[] labelString;
	
	private double[] values;
	
	public void setLabelString(String[] labelString) {
		this.labelString = labelString;
	}
	
	public void setValues(double[] values) {
		this.values = values;
	}
	
	public Intent execute(Context context) {
		return ChartActivity.newIntent(context, ChartActivity.PIE, null, labelString, values);
	}
}
