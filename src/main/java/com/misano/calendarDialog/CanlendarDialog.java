/*
 * Shows a date picker opened on today's date and returns the picked date to the caller as an
 * activity result. The dialog reports to this activity through onDateSet, and closing the dialog
 * in any way finishes the screen. A cancel therefore returns nothing.
 */
package com.misano.calendarDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择界面：选定日期后以RESULT_OK返回整数year、month（从0开始，同Calendar.MONTH）和day，
 * 取消则不返回数据直接关闭。
 */
public class CanlendarDialog extends Activity implements DatePickerDialog.OnDateSetListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
	
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Intent intent = new Intent();
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		// The result must be set before finish so that it is delivered with the extras.
		setResult(RESULT_OK, intent);
		finish();
	}
}
