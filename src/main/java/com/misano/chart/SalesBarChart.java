/*
 * Collects an axis label, category titles and one number array per category, and turns them into a
 * bar-chart intent for ChartActivity.
 */
package com.misano.chart;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import stub.chart.ChartActivity;

/**
 * 柱状图：每个分类一根柱子，x轴标签为所选统计项目
 */
public class SalesBarChart {
	
	private String xLabel;
	
	private String[] titles;
	
	private List<double[]> values;
	
	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}
	
	public void setTitles(String[] titles) {
		this.titles = titles;
	}
	
	/** 每个分类一组数值，柱子取其第一个值 */
	public void setValues(List<double[]> values) {
		this.values = values;
	}
	
	public Intent execute(Context context) {
		// Keeps only the first number of each array, giving one count per category. For example,
		// arrays {1, 7} and {2} become counts {1, 2}. An empty array in the list throws here.
		double[] counts = new double[values.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = values.get(i)[0];
		}
		return ChartActivity.newIntent(context, ChartActivity.BAR, xLabel, titles, counts);
	}
}
