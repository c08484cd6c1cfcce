/*
 * Edits one existing client row through the content provider at SystemConst.CONTENT_URI. init
 * reads the row id from the "ID" extra, sets length limits on the text boxes, fills the three
 * spinners from string arrays and, for a positive id, loads the row into the form, selecting each
 * spinner entry whose text equals the stored value. On OK, ModClientMsg writes every field back
 * with one update; on success points may be spent through AppConnect, the running MainActivity is
 * finished and a new one is started. The points callbacks only set MainActivity.isConnected.
 */
package com.misano.crm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.waps.AdView;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;
import com.misano.R;

public class ModClientActivity extends EditTextOnTouchListener 
implements View.OnClickListener,UpdatePointsNotifier {
	
	private ContentResolver contentResolver;
	
	private Cursor cursor;
	
	private EditText editClientname;
	private EditText editLinkman;
	private EditText editPhone;
	private EditText editEmail;
	private EditText editAddress;
	private EditText editFax;
	private EditText editQQ;
	private EditText editRemark;
	private EditText editClock;
	
	private Spinner spinnerState;
	private Spinner spinnerCity;
	private Spinner spinnerLevel;
	
	private Button cancelBtn;
	private Button comeBack;
	private Button okBtn;
	
	/**
	 * Row id from the "ID" extra, -1 when absent; only a positive id loads a row, but the update
	 * uses whatever value is here.
	 */
	private int id;
	
	/**
	 * Message handed to every lengthFilter call below.
	 */
	String err_msg = "超出文本输入长度限制了";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Window features must be requested before setContentView, so this line has to stay above
	    // it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题

		this.setContentView(R.layout.editclient);
		contentResolver = this.getContentResolver();
		
		init();
		
		// The ad view is shown only while the clear-ad flag is false.
		if(!MainActivity.preference_clear_ad){
			LinearLayout container = (LinearLayout)findViewById(R.id.AdLinearLayout);
			AdView adView = new AdView(ModClientActivity.this, container);
			adView.DisplayAd(20);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		
		Intent intent = getIntent();
		id = intent.getIntExtra("ID", -1);
		
		comeBack = (Button)findViewById(R.id.comeBack);
		comeBack.setText("返  回");
		comeBack.setOnClickListener(this);
		
		editAddress = (EditText)findViewById(R.id.edit_address);
		// Limits used here: 40 for name, address, email, phone, fax and QQ, 20 for contact, 500
		// for remark and 50 for the clock box.
		AddClientActivity.lengthFilter(this, editAddress, 40, err_msg);
		
		editClientname = (EditText)findViewById(R.id.edit_clientname);
		AddClientActivity.lengthFilter(this, editClientname, 40, err_msg);
		
		editEmail = (EditText)findViewById(R.id.edit_email);
		AddClientActivity.lengthFilter(this, editEmail, 40, err_msg);
		
		editPhone = (EditText)findViewById(R.id.edit_phone);
		AddClientActivity.lengthFilter(this, editPhone, 40, err_msg);
		
		editLinkman = (EditText)findViewById(R.id.edit_linkman);
		AddClientActivity.lengthFilter(this, editLinkman, 20, err_msg);
		
		editFax = (EditText)findViewById(R.id.edit_fax);
		AddClientActivity.lengthFilter(this, editFax, 40, err_msg);
		
		editQQ = (EditText)findViewById(R.id.edit_qq);
		AddClientActivity.lengthFilter(this, editQQ, 40, err_msg);
		
		editRemark = (EditText)findViewById(R.id.edit_remark);
		AddClientActivity.lengthFilter(this, editRemark, 500, err_msg);
		
		editClock = (EditText)findViewById(R.id.edit_clock);
		AddClientActivity.lengthFilter(this, editClock, 50, err_msg);
		// calendarEditText is inherited; pointing it at the clock box and making this activity its
		// touch listener hands that box to the parent's touch handling.
		calendarEditText = editClock;
		editClock.setOnTouchListener(this);
		
		spinnerCity = (Spinner)findViewById(R.id.spinner_city);
		spinnerState = (Spinner)findViewById(R.id.spinner_state);
		spinnerLevel = (Spinner)findViewById(R.id.spinner_level);
		
		// The arrays stay in locals because the load loops below search them by value.
		String[] cityArray = getResources().getStringArray(R.array.clientCity);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, cityArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCity.setAdapter(adapter);
		
		String[] stateArray = getResources().getStringArray(R.array.clientState);
		
		ArrayAdapter<String> adapter_2 = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, stateArray);
		adapter_2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(adapter_2);
		
		String[] levelArray = getResources().getStringArray(R.array.clientLevel);
		
		ArrayAdapter<String> adapter_3 = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, levelArray);
		adapter_3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLevel.setAdapter(adapter_3);
		
		okBtn = (Button)findViewById(R.id.okBt);
		cancelBtn = (Button)findViewById(R.id.cancelBt);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
				
		
		if(id > 0)  
		{
			cursor = contentResolver.query(SystemConst.CONTENT_URI, 
					null, SystemConst.TABLE_FIELD_ID + "=" 
					+ id, null, null);
			// With no row for this id, moveToFirst is false and the form keeps its defaults; the
			// cursor is still closed below.
			if (cursor.moveToFirst())
			{
				editClientname.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_CLIENTNAME)));
				editLinkman.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_LINKMAN)));
				editPhone.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_TELPHONE)));
				editEmail.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_EMAIL)));
				editAddress.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_ADDRESS)));
				editFax.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_FAX)));
				editQQ.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_QQ)));
				editRemark.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_REMARK)));
				editClock.setText(cursor.getString
						(cursor.getColumnIndex(SystemConst.TABLE_FIELD_CLOCK)));
				
				String city = cursor.getString(cursor.getColumnIndex(SystemConst.TABLE_FIELD_CITY));
				String state = cursor.getString(cursor.getColumnIndex(SystemConst.TABLE_FIELD_STATE));
				String level = cursor.getString(cursor.getColumnIndex(SystemConst.TABLE_FIELD_LEVEL));
				
				// Linear search by text; if no entry matches, or the column is null, the spinner
				// stays at its default first position.
				for(int i = 0;i < cityArray.length; ++i)
				{
					if(cityArray[i].equals(city))
					{
							spinnerCity.setSelection(i);
							break;
					}
				}
				
				for(int i = 0;i < stateArray.length; ++i)
				{
					if(stateArray[i].equals(state))
					{
						spinnerState.setSelection(i);
						break;
					}
				}
				
				for(int i = 0;i < levelArray.length; ++i)
				{
					if(levelArray[i].equals(level))
					{
							spinnerLevel.setSelection(i);
							break;
					}
				}
			}
			closeCursor();
		}
		
	}
	
	/**
	 * Closing and nulling makes a second call do nothing.
	 */
	private void closeCursor(){
		if(cursor != null){
			cursor.close();
		    cursor = null;
		}
	}
	
	public void onClick(View v) {
		
		switch (v.getId()){
		
		case R.id.okBt: 
			if(ModClientMsg()){
				// Points are spent only when connected, the balance is positive and
				// preference_open is false.
				if (MainActivity.isConnected && MainActivity.pointTotal > 0 && !MainActivity.preference_open) {
					AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
				}
				Toast.makeText(this, R.string.ModSuccess, Toast.LENGTH_SHORT).show();
				// Finishes the running MainActivity through its static reference and clears it
				// before starting a new one.
				if(MainActivity.instance != null)
				{
					MainActivity.instance.finish();
					MainActivity.instance = null;
				}
				Intent intent = new Intent(ModClientActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				// After a blank required field this failure toast follows the warning toast
				// already shown by ModClientMsg.
				Toast.makeText(this, R.string.ModFailure, Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.cancelBt:
			finish();
			break;
			
		case R.id.comeBack:
			finish();
			break;
		}
	}
	
	/**
	 * 修改客户资料
	 * @return 是否修改成功
	 */
	private boolean ModClientMsg(){
		
		String clientname = editClientname.getText().toString();
		String linkman = editLinkman.getText().toString();
		String phone = editPhone.getText().toString();
		String email = editEmail.getText().toString();
		String address = editAddress.getText().toString();
		String fax = editFax.getText().toString();
		String qq = editQQ.getText().toString();
		// getSelectedItem returns null on an empty spinner, so each array needs at least one
		// entry.
		String city = spinnerCity.getSelectedItem().toString();
		String state = spinnerState.getSelectedItem().toString();
		String level = spinnerLevel.getSelectedItem().toString();
		String remark = editRemark.getText().toString();
		String clock = editClock.getText().toString();
		
		boolean hasChange = false;
		
		// Only client name and contact are required; other fields are written even when empty,
		// overwriting earlier values.
		if(!TextUtils.isEmpty(clientname) && 
				!TextUtils.isEmpty(linkman)){
			
			ContentValues values = new ContentValues();
			
			values.put(SystemConst.TABLE_FIELD_CLIENTNAME, clientname);
			values.put(SystemConst.TABLE_FIELD_LINKMAN, linkman);
			values.put(SystemConst.TABLE_FIELD_TELPHONE, phone);
			values.put(SystemConst.TABLE_FIELD_EMAIL, email);
			values.put(SystemConst.TABLE_FIELD_ADDRESS, address);
			values.put(SystemConst.TABLE_FIELD_FAX, fax);
			values.put(SystemConst.TABLE_FIELD_QQ, qq);
			values.put(SystemConst.TABLE_FIELD_CITY, city);
			values.put(SystemConst.TABLE_FIELD_STATE, state);
			values.put(SystemConst.TABLE_FIELD_LEVEL, level);
			values.put(SystemConst.TABLE_FIELD_REMARK, remark);
			values.put(SystemConst.TABLE_FIELD_CLOCK, clock);
			
			// The affected row count is not read, so success is reported even when no row has this
			// id, such as -1.
			contentResolver.update(SystemConst.CONTENT_URI, values, 
					SystemConst.TABLE_FIELD_ID + "=" 
					+ id, null);
			
			hasChange = true;
		
		}else{
			hasChange = false;
			Toast.makeText(this, R.string.warn, Toast.LENGTH_LONG).show();
		}
		return hasChange;
		
	}
	
	/** 
	 * 成功回调
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Any success marks the connection as up; the currency name and total are ignored.
		MainActivity.isConnected = true;
	}
	
	/**
	 * 失败回调
	 */
	public void getUpdatePointsFailed(String error) {
		// Failure marks it down, unless preference_open is set, in which case it stays up.
		MainActivity.isConnected = false;
		if(MainActivity.preference_open){
			MainActivity.isConnected = true;
		}
	}
	
}
