/*
 * Asks for a date range, a client field and a chart type, counts client records for each value of
 * that field within the range, and opens a bar or pie chart of the counts that are above zero. The
 * two date fields are filled by a calendar screen: the touch listener launches it, and
 * onActivityResult writes the chosen date back. onClick checks the range, then calls findByInfo
 * once for each category value; findByInfo stores its query result in the cursor field, and
 * onClick closes the last one when it is done. When a chart opens and MainActivity's static flags
 * allow it, points are spent through AppConnect, and its two callbacks here update
 * MainActivity.isConnected.
 */
package com.misano.chart;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;
import com.misano.R;
import com.misano.calendarDialog.CanlendarDialog;
import com.misano.crm.AddClientActivity;
import com.misano.crm.MainActivity;
import com.misano.crm.SystemConst;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatActivity extends Activity implements View.OnClickListener,UpdatePointsNotifier{
	private Spinner statOptionSpinner;
	private Spinner showStyleSpinner;
	/**
	 * Labels loaded from resources; a label's position in these arrays is what onClick switches
	 * on, since ArrayAdapter reports an item's position as its id.
	 */
	private String[] statOption;
	private String[] showStyle;
	private EditText startTimeEditText;
	private EditText endTimeEditText;
	private Button statOK;
	private Button statCancel;
	/**
	 * Holds only the most recent result from findByInfo; each call replaces it, and the earlier
	 * cursors are left to the activity through startManagingCursor.
	 */
	private Cursor cursor ;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stat);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		statOptionSpinner = (Spinner) findViewById(R.id.statOption);
		showStyleSpinner = (Spinner) findViewById(R.id.showStyle);
		startTimeEditText = (EditText) findViewById(R.id.startTime);
		endTimeEditText = (EditText) findViewById(R.id.endTime);
		statOK = (Button) findViewById(R.id.statok);
		statCancel = (Button) findViewById(R.id.statcancel);
		statOK.setOnClickListener(this);
		statCancel.setOnClickListener(this);
		
		// Both fields share one listener class, which tells them apart by view id and uses request
		// codes 0 and 1, so onActivityResult knows which field to fill.
		startTimeEditText.setOnTouchListener(new EditTextOnTouchListener());//开始时间日历
		endTimeEditText.setOnTouchListener(new EditTextOnTouchListener());//截止时间日历
		
		// The order of the statOption entries must match cases 0, 1 and 2 in onClick, because the
		// selected position chooses which resource array and which column are counted.
		statOption = getResources().getStringArray(R.array.statOption);
		showStyle = getResources().getStringArray(R.array.showStyle);
		
		
		ArrayAdapter<String> statOptionAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,statOption);
		statOptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statOptionSpinner.setAdapter(statOptionAdapter);
		
		ArrayAdapter<String> showStyleAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,showStyle);
		showStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		showStyleSpinner.setAdapter(showStyleAdapter);
	}

	@Override
	public void onClick(View v) {
	  if(v.getId() == statOK.getId() ){
		  String startTime = startTimeEditText.getText().toString();
		  String endTime = endTimeEditText.getText().toString();
		  
		  // Empty fields are refused here, and text that the Date parsing below can't read is
		  // refused there.
		  if("".equals(startTime) || "".equals(endTime)){
			  Toast.makeText(this, "起始或者截止时间不容许为空", Toast.LENGTH_LONG).show();
		  }
		  else{
			  Date startDate;
			  Date endDate;
			  try{
				  // new Date(String) reads text such as "2013/05/07", the form that
				  // onActivityResult writes, and throws IllegalArgumentException on text it cannot
				  // read; the query itself uses the raw strings, not these Dates.
				  startDate = new Date(startTime);
				  endDate = new Date(endTime);
			  }catch(IllegalArgumentException e){
				  Toast.makeText(this, "起始或者截止时间格式有误", Toast.LENGTH_LONG).show();
				  return;
			  }
			  // Equal dates pass, so a range of a single day is allowed.
			  if(startDate.after(endDate)){
				  Toast.makeText(this, "起始时间不能在截止时间以后", Toast.LENGTH_LONG).show();
				  return;
			  }
			  Intent intent = null;
			  // Position 0 of showStyle gives a bar chart and 1 a pie chart; any other position
			  // leaves intent null, so nothing is started.
			  if(showStyleSpinner.getSelectedItemId() == 0){ //柱状图
				  SalesBarChart salesBarChart = new SalesBarChart();
				  String xLabel = statOptionSpinner.getSelectedItem().toString();
				  salesBarChart.setXLabel(xLabel);
				  int selectItemId =(int) statOptionSpinner.getSelectedItemId();
				  switch(selectItemId){
				  case 0://所在省份 
					  
					  String[] infoStr0 = this.getResources().getStringArray(R.array.clientCity);
					  ArrayList<String> titleArrayList0 = new ArrayList<String>();
					  List<double[]> valueArrayList0  = new ArrayList<double[]>();
					  // One findByInfo query runs per category value, and values with no matches
					  // are dropped; for example, counts 4, 0 and 2 for three provinces give
					  // titles [first, third] and values [{4}, {2}].
					  for(int i=0;i<infoStr0.length;i++){
						 int sum =  this.findByInfo("所在省份", infoStr0[i],
								  "录入时间", startTime, endTime);
						 if(sum>0){
							 titleArrayList0.add(infoStr0[i]);
							 // The bar chart takes one single-element series per category.
							 double[] dd={sum};
							 valueArrayList0.add(dd);
						 }
					  }
					  
					  if(titleArrayList0.size()>0){
						 String[] titles = new String[titleArrayList0.size()];
						 for(int k=0;k<titles.length;k++){
							 titles[k] = titleArrayList0.get(k).toString();
						 }
						 salesBarChart.setTitles(titles);
						 salesBarChart.setValues(valueArrayList0);
						 // execute only builds the Intent; it is started near the end of onClick,
						 // after finish(), which still launches it.
						 intent = salesBarChart.execute(this);
						 // Points are spent only when MainActivity is connected, has a positive
						 // balance and preference_open is false; the outcome arrives in
						 // getUpdatePoints or getUpdatePointsFailed.
						 if(MainActivity.isConnected&&MainActivity.pointTotal >0&& !MainActivity.preference_open){
	 						 AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
	 						
	 					}
						 finish();
					  }
					  else{
						  // When no category matched, the activity stays open so the range or
						  // field can be changed.
						  Toast.makeText(this, "未找到相关统计数据", Toast.LENGTH_LONG).show();
					  }
					  
					 
					  
					  break;
				  case 1://客户状态
					  // Same steps as the province case, using the clientState array and the 客户状态
					  // column.
					  String[] infoStr1 = this.getResources().getStringArray(R.array.clientState);
					  ArrayList<String> titleArrayList1 = new ArrayList<String>();
					  List<double[]> valueArrayList1  = new ArrayList<double[]>();
					  for(int i=0;i<infoStr1.length;i++){
						 
						 int sum =  this.findByInfo("客户状态", infoStr1[i],
								   "录入时间", startTime, endTime);
						if(sum>0){
							titleArrayList1.add(infoStr1[i]);
							double[] dd={sum};
							valueArrayList1.add(dd);
						}
						 
						 
					  }

					  
					  if(titleArrayList1.size()>0){
						 String[] titles = new String[titleArrayList1.size()];
						 for(int k=0;k<titles.length;k++){
							 titles[k] = titleArrayList1.get(k).toString();
						 }
						 salesBarChart.setTitles(titles);
						 salesBarChart.setValues(valueArrayList1);
						 intent = salesBarChart.execute(this);
						 if(MainActivity.isConnected&&MainActivity.pointTotal >0&& !MainActivity.preference_open){
	 						 AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
	 						
	 					}
						 finish();
					  }
					  else{
						  Toast.makeText(this, "未找到相关统计数据", Toast.LENGTH_LONG).show();
					  }

					  break;
				  case 2://客户级别

					  // Same steps again, using the clientLevel array and the 客户级别 column.
					  String[] infoStr2 = this.getResources().getStringArray(R.array.clientLevel);
					  ArrayList<String> titleArrayList2 = new ArrayList<String>();
					  List<double[]> valueArrayList2  = new ArrayList<double[]>();
					  for(int i=0;i<infoStr2.length;i++){
						 
						 int sum =  this.findByInfo("客户级别", infoStr2[i],
								   "录入时间", startTime, endTime);
						if(sum>0){
							titleArrayList2.add(infoStr2[i]);
							
							double[] dd={sum};
							valueArrayList2.add(dd);
						}
						 
						 
					  }
						  if(titleArrayList2.size()>0){
							 String[] titles = new String[titleArrayList2.size()];
							 for(int k=0;k<titles.length;k++){
								 titles[k] = titleArrayList2.get(k).toString();
							 }
							 salesBarChart.setTitles(titles);
							 salesBarChart.setValues(valueArrayList2);
							 intent = salesBarChart.execute(this);
							 if(MainActivity.isConnected&&MainActivity.pointTotal >0&& !MainActivity.preference_open){
		 						 AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
		 						
		 					}
							 finish();
						  }
						  else{
							  Toast.makeText(this, "未找到相关统计数据", Toast.LENGTH_LONG).show();
						  }
					  break;
				  }
				  
			  }else if(showStyleSpinner.getSelectedItemId() == 1){ //饼图
				  BudgetPieChart budgetPieChart = new BudgetPieChart();
				  
				  int selectItemId =(int) statOptionSpinner.getSelectedItemId();
				  switch(selectItemId){
				  case 0://所在省份
					 
					  String[] infoStr0 = this.getResources().getStringArray(R.array.clientCity);
					  ArrayList<String> titleArrayList0 = new ArrayList<String>();
					  // The pie chart takes one flat double[] of counts, not a list of one-element
					  // arrays, so the counts are gathered as Integers first.
					  List<Integer> resultList0 = new ArrayList<Integer>();
					  for(int i=0;i<infoStr0.length;i++){
						 int sum =  this.findByInfo("所在省份", infoStr0[i],
								  "录入时间", startTime, endTime);
						 if(sum>0){
							 titleArrayList0.add(infoStr0[i]);
							 resultList0.add(sum);
						 }
					  }
					  
					  if(titleArrayList0.size()>0){
						 String[] titles = new String[titleArrayList0.size()];
						 for(int k=0;k<titles.length;k++){
							 titles[k] = titleArrayList0.get(k).toString();
						 }
						 double[] values = new double[resultList0.size()];
						 for(int j=0;j<values.length;j++){
							 // Turns each count into a double through its text; for example, 3
							 // becomes "3" and then 3.0.
							 values[j] = Double.parseDouble(resultList0.get(j).toString());
						 }
						 budgetPieChart.setLabelString(titles);//传递标题
						 budgetPieChart.setValues(values);
						 intent = budgetPieChart.execute(this);
						 if(MainActivity.isConnected&&MainActivity.pointTotal >0&& !MainActivity.preference_open){
	 						 AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
	 						
	 					}
						 finish();
					  }
					  else{
						  Toast.makeText(this, "未找到相关统计数据", Toast.LENGTH_LONG).show();
					  }
					  
					 
					  
					  break;
				  case 1://客户状态
					  String[] infoStr1 = this.getResources().getStringArray(R.array.clientState);
					  ArrayList<String> titleArrayList1 = new ArrayList<String>();
					  List<Integer> resultList1 = new ArrayList<Integer>();
					  for(int i=0;i<infoStr1.length;i++){
						 
						 int sum =  this.findByInfo("客户状态", infoStr1[i],
								   "录入时间", startTime, endTime);
						if(sum>0){
							titleArrayList1.add(infoStr1[i]);
							resultList1.add(sum);
						}
						 
						 
					  }
					  
					  if(titleArrayList1.size()>0){
						 String[] titles = new String[titleArrayList1.size()];
						 for(int k=0;k<titles.length;k++){
							 titles[k] = titleArrayList1.get(k).toString();
						 }
						 double[] values = new double[resultList1.size()];
						 for(int j=0;j<values.length;j++){
							 values[j] = Double.parseDouble(resultList1.get(j).toString());
						 }
						 budgetPieChart.setLabelString(titles);
						 budgetPieChart.setValues(values);
						 intent = budgetPieChart.execute(this);
						 if(MainActivity.isConnected&&MainActivity.pointTotal >0&& !MainActivity.preference_open){
	 						 AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
	 						
	 					}
						 finish();
					  }
					  else{
						  Toast.makeText(this, "未找到相关统计数据", Toast.LENGTH_LONG).show();
					  }

					  break;
				  case 2://客户级别

					  String[] infoStr2 = this.getResources().getStringArray(R.array.clientLevel);
					  ArrayList<String> titleArrayList2 = new ArrayList<String>();
					  List<Integer> resultList2 = new ArrayList<Integer>();
					  for(int i=0;i<infoStr2.length;i++){
						 
						 int sum =  this.findByInfo("客户级别", infoStr2[i],
								   "录入时间", startTime, endTime);
						if(sum>0){
							titleArrayList2.add(infoStr2[i]);
							resultList2.add(sum);
						}
						 
						 
					  }
					  
					  if(titleArrayList2.size()>0){
						 String[] titles = new String[titleArrayList2.size()];
						 for(int k=0;k<titles.length;k++){
							 titles[k] = titleArrayList2.get(k).toString();
						 }
						 double[] values = new double[resultList2.size()];
						 for(int j=0;j<values.length;j++){
							 values[j] = Double.parseDouble(resultList2.get(j).toString());
						 }
						 budgetPieChart.setLabelString(titles);
						 budgetPieChart.setValues(values);
						 intent = budgetPieChart.execute(this);
						 if(MainActivity.isConnected&&MainActivity.pointTotal >0&& !MainActivity.preference_open){
	 						 AppConnect.getInstance(this).spendPoints(MainActivity.SPENDPOINT, this);
	 						
	 					}
						 finish();
					  }
					  else{
						  Toast.makeText(this, "未找到相关统计数据", Toast.LENGTH_LONG).show();
					  }
					  break;
				  }
				  
				  
			  }
			  
			  if(intent!=null){
				  startActivity(intent);
			  }
			// Only the cursor from the last findByInfo call is closed here, and the field is
			// cleared so that no closed cursor stays referenced.
			if(cursor!=null){
					cursor.close();
					cursor=null;
				}
		  }
	  }else if(v.getId() == statCancel.getId()){
		  
		  finish();
	  }
	  
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
			
			// Results that are cancelled, or that carry other request codes, change no field and
			// go straight to super.
			if(resultCode==Activity.RESULT_OK)
			{
				if(requestCode==0){//开始时间
					if(data!=null){
						// The month extra is zero-based, so 1 is added; for example, year 2013,
						// month 4 and day 7 give "2013/" + changData(5) + "/" + changData(7). A
						// missing extra is read as 0.
						startTimeEditText.setText(data.getIntExtra("year",0)+"/"+AddClientActivity.changData(data.getIntExtra("month",0)+1)+"/"+AddClientActivity.changData(data.getIntExtra("day",0)));
					}
					
				}else if(requestCode==1){//截止时间
					if(data!=null){
						endTimeEditText.setText(data.getIntExtra("year",0)+"/"+AddClientActivity.changData(data.getIntExtra("month",0)+1)+"/"+AddClientActivity.changData(data.getIntExtra("day",0)));
					}
				}
			}
				super.onActivityResult(requestCode, resultCode, data);
		}
	
	
	
	private class EditTextOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// The calendar opens only when the finger is released, so one tap starts one calendar
			// screen rather than one per touch event.
			if(MotionEvent.ACTION_UP == event.getAction()){
				if(v.getId()== startTimeEditText.getId()){
					Intent intent = new Intent();
					intent.setClass(StatActivity.this, CanlendarDialog.class);
					startActivityForResult(intent, 0);
				}else if(v.getId() == endTimeEditText.getId()){
					Intent intent = new Intent();
					intent.setClass(StatActivity.this, CanlendarDialog.class);
					startActivityForResult(intent, 1);
				}
			}
			
			// Returning false leaves the event unconsumed, so the EditText still gets its normal
			// touch handling.
			return false;
		}
		
	}
	/**
	 * 根据客户信息查询客户
	 * @param colum 所要查询的项目
	 * @param condition 查询条件项目对应的取值
	 * @param timeColum 时间项目
	 * @param startTime 起始时间
	 * @param endTime 截止时间
	 * @return 查询到的记录数
	 */
	public  int findByInfo(String colum,String condition,String timeColum,
			String startTime,String endTime){
		
		// The column names are joined straight into the selection string, and only the three
		// values go in as ? arguments.
		String selection = colum + " like ?" +" and "+
		          timeColum+" >= ?" +" and " + timeColum + " <= ?";
		// With % on both sides, the pattern matches any value that contains condition. If the time
		// column holds text such as "2013/05/07 18:30", comparing as text puts it at or after
		// "2013/05/07" and before "2013/05/07 24:59", so the whole end day falls in range; without
		// the suffix, records from that day would be left out.
		String[] selectionArgs = new String[]{"%" + condition + "%", startTime, endTime + " 24:59"};
		System.out.println("统计查询"+selection);
		
		cursor = getContentResolver().query(SystemConst.CONTENT_URI, null, selection, selectionArgs, null); 
		// Hands the cursor to the activity's lifecycle, which also covers the cursors that the
		// next call replaces in the field.
		startManagingCursor(cursor);
		
		// The result is the number of matching rows, and 0 when there are none.
		if(cursor.getCount()>0){
			System.out.println(cursor.getCount());
			return cursor.getCount();
		}else
		return 0;
	}

		@Override
		public void getUpdatePoints(String currencyName, int pointTotal) {
			// Any successful balance report marks MainActivity as connected; the reported balance
			// is not stored here.
			MainActivity.isConnected = true;
			
		}

		@Override
		public void getUpdatePointsFailed(String error) {
			// A failed report clears the flag, except that it is kept true while preference_open
			// is set.
			MainActivity.isConnected = false;
			if (MainActivity.preference_open) {
				MainActivity.isConnected = true;
			}
		}

}
