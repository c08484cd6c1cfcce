/*
 * Base activity for screens with a date field. Touching the view it listens to opens the calendar
 * dialog for a result, and that result is written into calendarEditText as year/MM/dd followed by
 * the current time. A subclass must assign calendarEditText before the dialog returns, or the
 * chosen date is dropped.
 */
package com.misano.crm;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.misano.calendarDialog.CanlendarDialog;

import java.util.Calendar;

/**
 * 文本点击事件添加日期弹出界面
 *
 */
public class EditTextOnTouchListener extends Activity implements View.OnTouchListener {
	
	public EditText calendarEditText = null;
	public boolean onTouch(View v, MotionEvent event) {
		
		// The dialog opens only on finger lift, and returning false leaves the EditText's own
		// touch handling in place.
		if(MotionEvent.ACTION_UP == event.getAction() ){
			Intent intent = new Intent();
			intent.setClass(this, CanlendarDialog.class);
			startActivityForResult(intent, 0);
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 0){
			if(data != null && calendarEditText != null){
				   Calendar calendar = Calendar.getInstance();  
				   // Only year, month and day come from the dialog; hour and minute are read from
				   // the clock now. The month extra gets +1 as Calendar.MONTH does, and a missing
				   // extra reads as 0.
				   StringBuilder dateTime = new StringBuilder(String.valueOf(data.getIntExtra("year", 0)))  
				                .append("/")  
				                .append(AddClientActivity.changData(data.getIntExtra("month", 0) + 1))  
				                .append("/")  
				                .append(AddClientActivity.changData(data.getIntExtra("day", 0)))  
				                .append(" ")
				                .append(AddClientActivity.changData(calendar.get(Calendar.HOUR_OF_DAY)))
				                .append(":")
				                .append(AddClientActivity.changData(calendar.get(Calendar.MINUTE)));  
				    calendarEditText.setText(dateTime.toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
