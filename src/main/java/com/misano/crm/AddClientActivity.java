/*
 * Collects a new client's details from a form and inserts them as one row through the content
 * resolver at SystemConst.CONTENT_URI. onCreate builds the form through init. init caps each text
 * field with a weighted length filter, prefills the entry-time field with the current date and
 * time, and fills the city, state and level spinners from string arrays. Pressing OK runs
 * addClientMsg; on success the activity may spend points through AppConnect and then reopens
 * MainActivity. The entry-time field depends on the parent class, which opens a date dialog on
 * touch and rewrites the field with the chosen date.
 */
package com.misano.crm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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

import java.util.Calendar;

/***
 * 添加客户类
 */
public class AddClientActivity extends EditTextOnTouchListener implements
		  View.OnClickListener, UpdatePointsNotifier {
	private EditText editClientname; // 客户名称
	private EditText editLinkman; // 联系人
	private EditText editPhone; // 联系电话
	private EditText editEmail; // 邮箱
	private EditText editAddress; // 地址
	private EditText editFax; // 传真号
	private EditText editQQ; // QQ号
	private EditText editRemark; // 备注
	private EditText editClock; // 录入时间
	private Spinner spinnerCity; // 城市下拉列表
	private Spinner spinnerState; // 状态下拉列表
	private Spinner spinnerLevel; // 级别下拉列表
	private Button okBtn; // 添加按钮
	private Button cancelBtn; // 取消按钮
	private ContentResolver contentResolver; // 添加客户内容解析器
	private Button comeBack;//返回按钮
	/**
	 * The one message that every length filter set up in init shows when it rejects an input.
	 */
	String err_msg = "超出文本输入长度限制了";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editclient);
		contentResolver = getContentResolver();
		init();
		// The ad banner is added only while MainActivity.preference_clear_ad is false.
		if(!MainActivity.preference_clear_ad){
			LinearLayout viewAd = (LinearLayout)findViewById(R.id.AdLinearLayout);
			AdView adview = new AdView(this,viewAd);
			adview.DisplayAd(20);
		}
	}
	private void init() {
		editAddress = (EditText) findViewById(R.id.edit_address);
		// Limits are counted in weighted units by lengthFilter, so a limit of 40 allows 40 ASCII
		// characters but only 20 Chinese ones.
		lengthFilter(this, editAddress, 40,err_msg);
		editClientname = (EditText) findViewById(R.id.edit_clientname);
		lengthFilter(this, editClientname, 40,err_msg);
		editEmail = (EditText) findViewById(R.id.edit_email);
		lengthFilter(this, editEmail, 40,err_msg);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		lengthFilter(this, editPhone, 40,err_msg);
		editLinkman = (EditText) findViewById(R.id.edit_linkman);
		lengthFilter(this, editLinkman, 20,err_msg);
		editFax = (EditText) findViewById(R.id.edit_fax);
		lengthFilter(this, editFax, 40,err_msg);
		editQQ = (EditText) findViewById(R.id.edit_qq);
		lengthFilter(this, editQQ, 40,err_msg);
		editRemark = (EditText) findViewById(R.id.edit_remark);
		lengthFilter(this, editRemark, 500,err_msg);
		editClock = (EditText) findViewById(R.id.edit_clock);
		lengthFilter(this, editClock, 50,err_msg);
		// 默认录入时间为当前时间
		// 日历
		Calendar calendar = Calendar.getInstance();
		// Builds the default entry time as year/MM/dd HH:mm; Calendar.MONTH counts from 0, hence
		// the +1, and changData pads, so month index 2 becomes "03" and minute 7 becomes "07".
		StringBuffer editClockText = new StringBuffer();		
		editClockText.append(calendar.get(Calendar.YEAR)).append("/")
		.append(changData(calendar.get(Calendar.MONTH)+1))
		.append("/")
		.append(changData(calendar.get(Calendar.DAY_OF_MONTH)))
		.append(" ")
		.append(changData(calendar.get(Calendar.HOUR_OF_DAY)))
		.append(":")
		.append(changData(calendar.get(Calendar.MINUTE)));
		editClock.setText(editClockText.toString());
		// Registering the field as calendarEditText lets the inherited onActivityResult write the
		// dialog's chosen date back into it; the touch listener set next is what opens that
		// dialog.
		calendarEditText = editClock;
		editClock.setOnTouchListener(this);

		spinnerCity = (Spinner) findViewById(R.id.spinner_city);
		spinnerState = (Spinner) findViewById(R.id.spinner_state);
		spinnerLevel = (Spinner) findViewById(R.id.spinner_level);

		// 对客户城市下拉列表进行初始化
		String[] clientCity = getResources().getStringArray(R.array.clientCity);
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, clientCity);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCity.setAdapter(cityAdapter);
		// 对客户状态下拉列表进行初始化
		String[] clientState = getResources()
				.getStringArray(R.array.clientState);
		ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, clientState);
		adp2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(adp2);
		// 对客户级别下拉列表进行初始化
		String[] clientLevel = getResources().getStringArray(
				R.array.clientLevel);
		ArrayAdapter<String> adp3 = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, clientLevel);
		adp3
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLevel.setAdapter(adp3);
		okBtn = (Button) findViewById(R.id.okBt);
		cancelBtn = (Button) findViewById(R.id.cancelBt);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		comeBack = (Button)findViewById(R.id.comeBack);
		comeBack.setText("返  回");
		comeBack.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okBt:
			// addClientMsg already shows its own warning when required fields are empty, so on
			// false the else branch adds a second, longer failure toast.
			if (addClientMsg()) {
				//未开启免积分时扣除积分
				if(MainActivity.isConnected && MainActivity.pointTotal>0 && !MainActivity.preference_open){
					AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
				}
				Toast.makeText(AddClientActivity.this, R.string.AddSuccess,
						Toast.LENGTH_SHORT).show();
				// Any running MainActivity is finished and its static reference cleared before a
				// new one is started, so the user lands on a fresh instance rather than the old
				// one.
				if(MainActivity.instance != null){
					MainActivity.instance.finish();
					MainActivity.instance = null;
				}
				Intent intent = new Intent(AddClientActivity.this,MainActivity.class);
				startActivity(intent);
				AddClientActivity.this.finish();
			} else {
				Toast.makeText(AddClientActivity.this, R.string.AddFailure,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.cancelBt:
			AddClientActivity.this.finish();
			break;
		case R.id.comeBack:
			AddClientActivity.this.finish();
			break;
		}
	}

	/***
	 * 程序添加选项代码
	 */
	private boolean addClientMsg() {

		String ClientName = editClientname.getText().toString();
		String Linkman = editLinkman.getText().toString();
		String Phone = editPhone.getText().toString();
		String Email = editEmail.getText().toString();
		String Address = editAddress.getText().toString();
		String Fax = editFax.getText().toString();
		String QQ = editQQ.getText().toString();
		String City = spinnerCity.getSelectedItem().toString();
		String State = spinnerState.getSelectedItem().toString();
		String Level = spinnerLevel.getSelectedItem().toString();
		String clientRemark = editRemark.getText().toString();
		String clock = editClock.getText().toString();

		boolean flag = false;
		// 如果客户名称和联系人不为空
		if (!(TextUtils.isEmpty(ClientName)) && !(TextUtils.isEmpty(Linkman))) {
			// 通过内容解析器插入数据
			ContentValues cv = new ContentValues();
			// The Chinese keys are passed to the provider as column names.
			cv.put("客户名称", ClientName);
			cv.put("联系人", Linkman);
			cv.put("联系电话", Phone);
			cv.put("邮箱地址", Email);
			cv.put("联系地址", Address);
			cv.put("传真号", Fax);
			cv.put("腾讯QQ", QQ);
			cv.put("所在省份", City);
			cv.put("客户状态", State);
			cv.put("客户级别", Level);
			cv.put("客户备注", clientRemark);
			cv.put("录入时间", clock);
			contentResolver.insert(SystemConst.CONTENT_URI, cv);
			flag = true;
		} else {
			Toast.makeText(AddClientActivity.this, R.string.warn,
					Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Replaces all of the field's filters with a single one that measures text with
	 * getCharacterNum instead of plain length.
	 */
	public static void lengthFilter(final Context context, EditText editText, final int max_length,final String err_msg) {
		InputFilter[] filters = new InputFilter[1];
		// The anonymous subclass overrides filter, so the base LengthFilter limit is never
		// applied; max_length is checked inside filter instead.
		filters[0] = new InputFilter.LengthFilter(max_length) {
				
			public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
				// The whole current text is counted, including any range dstart..dend that is
				// being replaced, and an insertion over the limit is dropped entirely rather than
				// cut; e.g. with max 20 and 10 Chinese characters present (20 units), typing "a"
				// gives 21 and is rejected with a toast.
				int destNum = getCharacterNum(dest.toString());
				int sourceNum = getCharacterNum(source.toString());
				if(destNum + sourceNum > max_length){
					Toast.makeText(context,err_msg,                     
							Toast.LENGTH_SHORT).show();
					source = "";
				}
				// Returning source unchanged accepts the input as typed.
				return source;

			}
		};
		editText.setFilters(filters);
	}
	  public static int getCharacterNum(final String content)
	  {
	    // Null and empty strings count as 0; otherwise each char counts once, plus once more if
	    // getChineseNum flags it, so "ab中" gives 3 + 1 = 4.
	    return content == null ? 0 : (content.equals("") ? 0
	      : content.length() + getChineseNum(content));
	  }

	  public static int getChineseNum(final String s)
	  {
	    int num = 0;
	    char[] myChar = s.toCharArray();
	    for (int i = 0; i < myChar.length; i++)
	    {
	      // A char is counted when narrowing it to byte and widening it back changes its value:
	      // 'a' survives unchanged, while '中' (U+4E2D) keeps only its low byte 0x2D and so
	      // differs.
	      if ((char) (byte) myChar[i] != myChar[i])
	        num++;

	    }

	    return num;
	  }

	  /**
	   * Pads values below 10 with a leading zero for the date text: 7 becomes "07", 12 stays "12".
	   */
	  public static String changData(final int data){
		  String dataString = "0";
		  if(data < 10){
			  dataString += data;
		  }else{
			  dataString = String.valueOf(data);
		  }
		  return dataString;
	  }

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// A successful points callback marks MainActivity as connected; the reported total is not
		// stored here.
		MainActivity.isConnected = true;
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// A failed points query clears the connected flag, except that with preference_open set
		// the flag is put back to true.
		MainActivity.isConnected = false;
		if(MainActivity.preference_open){
			MainActivity.isConnected = true;
		}
	}	
	

}
