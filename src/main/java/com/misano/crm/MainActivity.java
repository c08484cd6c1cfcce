/*
 * Runs the main screen of a client-record app: a list of clients read from SystemConst.CONTENT_URI
 * through a cursor, a bottom grid menu, and a points balance fetched through AppConnect. That
 * balance gates adding, editing, statistics, backup, a free mode and ad removal. onResume asks
 * AppConnect for points, and its callbacks store the balance and connection state in static fields
 * and post a label update to the UI thread; the menu and dialogs read those fields when tapped.
 * Unlocks bought with points are saved as booleans in shared preferences and read back in
 * onCreate. The cursor field must be the cursor the list adapter shows, because click handlers
 * move it to the tapped position, so the backup and search paths point it back at the adapter's
 * cursor. Exiting either finishes the activity or posts an ongoing notification and hands control
 * to the home screen.
 */
package com.misano.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.waps.AdView;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;
import com.misano.R;
import com.misano.chart.StatActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * Acts as its own points listener through getUpdatePoints and getUpdatePointsFailed, and as click
 * listener for the exit button only; the clear-ad button has its own ClearAD listener.
 */
public class MainActivity extends Activity implements UpdatePointsNotifier,View.OnClickListener {	
	
	/**
	 * Used by the list click handlers, the share and web-search options and closeCursor, which all
	 * look rows up by list position, so it must match the adapter's cursor whenever the list can
	 * be tapped.
	 */
	private Cursor cursor;
	StringBuffer info;
	private ContentResolver contentresolver;
	private ListView clientlist;
	private SimpleCursorAdapter scAdapter;
	private GridView menuGridView;
	Button exitButton;
	private Button clearADButton;//移除广告
	
	LinearLayout container;//广告容器
	
	/**
	 * Implicit intent actions: MODACTION is sent from the long-press edit option with the row _id
	 * in the "ID" extra, and ADDACTION from menu item 0.
	 */
	private final String MODACTION="com.misano.crm.ModClientActivity";
	private final String ADDACTION="com.misano.crm.AddClientActivity";		
	/**
	 * Compared with getAvailableSize(), which reports whole megabytes after flooring, so a backup
	 * needs at least 6 MB free.
	 */
	private final int SDAVAIBLESIZE=5;   //存储卡容量>5M可以备份
	/**
	 * Written inside a folder that writeToSD deletes and recreates on each backup, so only the
	 * latest backup survives.
	 */
	private final String BACKUPFILENAME="backup(备份).txt"; 
	public static int SCREEN_WIDTH;//屏幕宽度
	
	/**
	 * Created during field initialisation on the UI thread, so runnables posted from the points
	 * callbacks run there and may touch views.
	 */
	final Handler mHandler = new Handler();
	boolean update_text = false;
	TextView pointsTextView;
	
	/**
	 * Set in onCreate to the latest instance; it is static, like the points and preference flags
	 * below, so they outlive this activity and are shared across the process.
	 */
	public static MainActivity instance; 
	
	/**
	 * Overwritten by each successful points callback; the thresholds below are compared against it
	 * before the confirm dialogs appear.
	 */
	public static int pointTotal = 0;//记录积分总额
	/**
	 * True after a successful points callback, or whenever free mode is on; the grid menu refuses
	 * every item while it is false.
	 */
	public static boolean isConnected = false;//记录是否连接上积分墙服务器
	public static boolean preference_open = false;//用户是否开启免积分功能
	public static boolean preference_clear_ad=false;//用户是否开启清空广告
	SharedPreferences sharedPreferences = null;
	
	/**
	 * Costs in points for unlocking backup, free mode and ad removal; each is both the minimum
	 * balance checked and the amount passed to spendPoints.
	 */
	public static final int BACKUPPOINT=50;
	public static final int OPENFREEPOINT=200;
	public static final int CLEARADPOINT=400;
	
	
	public static final int SPENDPOINT=1;
	
	/**
	 * Parallel arrays that initRes sizes to 6 entries normally and 5 in free mode; the adapter's
	 * item count comes from menuGridViewUnSelectedImgs, and a position in them is the index
	 * GrideViewOnClickListener switches on.
	 */
	private String[] menuGridViewNames=null;
	private int[] menuGridViewUnSelectedImgs=null;
	private int[] menuGridViewSelectedImgs=null;
	
	/**
	 * Message 1 is sent after free mode is turned on; it rebuilds the arrays and the adapter so
	 * the menu drops to five columns without the open-free item.
	 */
	private Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1://开启免积分后刷新底部菜单
				initRes();
				setValues();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Dialog texts: message is shown when backup cannot be unlocked and openMessage confirms the
	 * backup unlock; openFree and openFreeMessage are the refusal and confirmation for free mode;
	 * clearMessage and clearAD are the refusal and confirmation for ad removal.
	 */
	private String message="备份数据需要50积分开启，您的积分数量不足或者是无法更新积分。如果积分不足您可以通过我们的免费赚钱积分，下载我们为您推荐的任意软件即免费获得更多积分。如果无法更新积分，请打开网络在重试。";
	private String openMessage="开启一键备份功能将扣除50积分，以后即可永久使用";
	private String openFree="开启免积分需要200积分开启，开启之后所有操作均无需积分,而且可以在没有网络的情况下使用，目前您的积分数量不足或者是无法更新积分。如果积分不足您可以通过我们的免费赚钱积分，下载我们为您推荐的任意软件即免费获得更多积分。如果无法更新积分，请打开网络在重试。";
	private String openFreeMessage="开启免积分功能将扣除200积分，以后即可永久免积分使用任何功能";
	private String clearAD="移除广告将扣除400个积分，广告将永久移除";
	private String clearMessage="移除广告需要400积分开启，开启之后广告将被永久移除，目前您的积分数量不足或者是无法更新积分。如果积分不足您可以通过我们的免费赚钱积分，下载我们为您推荐的任意软件即免费获得更多积分。如果无法更新积分，请打开网络在重试。";
	
	/**
	 * Shows the confirmation only at a balance of at least CLEARADPOINT (400); with 399 points
	 * clearMessage appears instead. The purchase also needs an active network at the moment OK is
	 * pressed.
	 */
	private class ClearAD implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(clearADButton!=null && v.getId()==clearADButton.getId()){
				if(pointTotal>=CLEARADPOINT){
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setIcon(R.drawable.icon).setTitle("确认移除广告")
					.setMessage(clearAD)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(isNetworkAvailable(MainActivity.this)){
								AppConnect.getInstance(MainActivity.this).spendPoints(CLEARADPOINT, MainActivity.this);//根据相应的积分进行消减
								// The saved flag makes onCreate hide this button and skip creating
								// the ad view on later launches.
								SharedPreferences.Editor editor=sharedPreferences.edit();
								editor.putBoolean("clearad",true);
								editor.commit();
								preference_clear_ad=true;//修改相应的状态位
								
								//隐藏移除广告按钮以及广告条
								if(clearADButton!=null) clearADButton.setVisibility(View.GONE);
								// container is only looked up in onCreate when ads were not
								// cleared, so it can still be null here.
								if(container!=null && container.getVisibility()==View.VISIBLE)
									container.setVisibility(View.GONE);
							}else{
								Toast.makeText(MainActivity.this, "请开启网络在重试", Toast.LENGTH_LONG).show();
							}
						} 
					}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}else{
					//积分过少
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setIcon(R.drawable.icon).setTitle("提示")
					.setMessage(clearMessage)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}
			}
		}
	}
	
	/**
	 * Keeps the two child views of one menu cell in the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	private final class MenuViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
	private class BottomMenuGridView extends BaseAdapter {
		private LayoutInflater mInflater;

		public BottomMenuGridView(Context ctx) {
			this.mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// The count follows the array length, so it is 6 or 5 depending on the free-mode flag
			// when initRes last ran.
			return menuGridViewUnSelectedImgs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_tab, null);
				viewHolder = new MenuViewHolder();

				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_item);
				viewHolder.textView= (TextView) convertView.findViewById(R.id.text_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MenuViewHolder) convertView.getTag();
			}
			// Only the unselected image set is used for drawing.
			viewHolder.imageView.setBackgroundResource(menuGridViewUnSelectedImgs[position]);
			viewHolder.textView.setText(menuGridViewNames[position]);
			return convertView;
		}
	}
	
	/**
	 * Handles grid taps; nothing in the switch runs while isConnected is false, which holds until
	 * a points callback succeeds unless free mode was restored from preferences.
	 */
	private class GrideViewOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
			if(isConnected){
			switch (index) {
			case 0:// 添加客户
				// Inside the isConnected branch this reduces to a positive balance or free mode;
				// with 0 points and free mode off the toast appears instead.
				if(!isConnected || (isConnected && pointTotal>0) || preference_open){//满足条件
					Intent intent=new Intent();
					intent.setAction(ADDACTION);
					startActivity(intent);
				}else{
					Toast.makeText(MainActivity.this, "积分过少，请先赚取免费积分", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:// 查找客户
				// The search layout is inflated on each tap and captured by the OK listener, which
				// reads its three fields and filters the list by substring through findByInfo.
				View view = (LayoutInflater.from(MainActivity.this)).inflate(R.layout.searchlayout, null);
				
				 new AlertDialog.Builder(MainActivity.this).setTitle(R.string.searchtitle)
	                .setView(view)
	                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	    					EditText clientnameET=(EditText)view.findViewById(R.id.search_clientname);
	    					EditText linknameET=(EditText)view.findViewById(R.id.search_linkman);
	    					EditText phoneET=(EditText)view.findViewById(R.id.search_phone);
	    					findByInfo(clientnameET.getText().toString(),
	    							linknameET.getText().toString(), phoneET.getText().toString());
	                    }
	                })
	                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                }).create().show();
				break;
			case 2:// 客户统计
				if(!isConnected || (isConnected && pointTotal>0) || preference_open){//满足条件
					Intent intent2=new Intent();
					intent2.setClass(MainActivity.this, StatActivity.class);
					startActivity(intent2);
				}else{
					Toast.makeText(MainActivity.this, "积分过少，请先赚取免费积分", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:// 数据备份
				// Saved once the backup unlock is bought; from then on backups need no balance.
				boolean openbackup=sharedPreferences.getBoolean("openbackup", false);
				// The condition reduces to: not unlocked, balance below BACKUPPOINT, and free mode
				// off. With 30 points and neither flag set, the refusal dialog is shown and the
				// switch is left.
				if((!openbackup && (openbackup || pointTotal<BACKUPPOINT)) && !preference_open){//不满足条件
					if(!openbackup && pointTotal<BACKUPPOINT){
						//积分过少
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setIcon(R.drawable.icon).setTitle("提示")
						.setMessage(message)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
					}
					break;
				}
				// Reached with the feature unlocked or free mode on, which runs the backup now, or
				// with at least BACKUPPOINT points and neither flag, which asks first.
				if(openbackup || preference_open){//执行备份
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//存在SD卡
						if(getAvailableSize()>SDAVAIBLESIZE){//备份
							// Queries all rows into the cursor field for the backup and closes it,
							// then points the field back at the adapter's cursor so list taps
							// still index the displayed rows.
							cursor=getContentResolver().query(SystemConst.CONTENT_URI, null, null, null, null);
							startManagingCursor(cursor);
							writeToSD(cursor);
							closeCursor();
							cursor=scAdapter.getCursor();
						}else{//存储空间不足
							Toast.makeText(MainActivity.this, "存储卡空间不足", Toast.LENGTH_LONG).show();
						}
					}else{//不存在SD卡
						Toast.makeText(MainActivity.this, "备份之前，请检查SD卡是否插入", Toast.LENGTH_LONG).show();
					}					
				}else{//询问，提示是否备份
					if(!openbackup && pointTotal >= BACKUPPOINT){
						//开启备份
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setIcon(R.drawable.icon).setTitle("确认开启一键备份")
						.setMessage(openMessage)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// In free mode the unlock is recorded without spending points.
								if(!preference_open)
									AppConnect.getInstance(MainActivity.this).spendPoints(BACKUPPOINT, MainActivity.this);//根据相应的积分进行消减
								SharedPreferences.Editor editor=sharedPreferences.edit();
								editor.putBoolean("openbackup",true);
								editor.commit();
								// Runs the same backup steps as the unlocked path, right after the
								// flag is committed.
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//存在SD卡
									if(getAvailableSize()>SDAVAIBLESIZE){//备份
										cursor=getContentResolver().query(SystemConst.CONTENT_URI, null, null, null, null);
										startManagingCursor(cursor);
										writeToSD(cursor);
										closeCursor();
										cursor=scAdapter.getCursor();
									}else{//存储空间不足
										Toast.makeText(MainActivity.this, "存储卡空间不足", Toast.LENGTH_LONG).show();
									}
								}else{//不存在SD卡
									Toast.makeText(MainActivity.this, "备份之前，请检查SD卡是否插入", Toast.LENGTH_LONG).show();
								}
							} 
						}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
					}				
				}
				break;
			case 4:// 应用推荐
				// Needs no balance.
				AppConnect.getInstance(MainActivity.this).showOffers(MainActivity.this);  
				break;
			case 5:// 开启免积分
				// isConnected is already true in this branch, so this only checks for at least
				// OPENFREEPOINT (200) points.
				if(isConnected && pointTotal>=OPENFREEPOINT){
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setIcon(R.drawable.icon).setTitle("确认开启免积分")
					.setMessage(openFreeMessage)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is committed before spending; if the commit fails nothing
							// is spent and the user is told to restart.
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putBoolean("openfree",true);
							boolean success=editor.commit();
							if(success){
								//从积分墙中消减积分
								if(!preference_open)
									AppConnect.getInstance(MainActivity.this).spendPoints(OPENFREEPOINT, MainActivity.this);//根据相应的积分进行消减
								
								preference_open=true;//修改状态位
								Toast.makeText(MainActivity.this, "开启成功", Toast.LENGTH_LONG).show();
								
								// Goes through handler1, which rebuilds the menu after this click
								// handler has returned.
								Message message=new Message();
								message.what=1;
								handler1.sendMessage(message);
							}else{
								Toast.makeText(MainActivity.this, "开启失败，请退出应用程序重试", Toast.LENGTH_LONG).show();
							}								
						} 
					}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}else{
					new AlertDialog.Builder(MainActivity.this).setIcon(R.drawable.icon).setTitle("提示")
					.setMessage(openFree)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}
				break;
			default:
				break;
			}
			}else{
				Toast.makeText(MainActivity.this, "获取积分失败，请检查网络在重试", Toast.LENGTH_LONG).show();
			}
			
			// Clears any background left on the cells other than the tapped one.
			for (int i = 0; i < menuGridViewNames.length; i++) {
				if (i != index) {
					menuGridView.getChildAt(i).setBackgroundDrawable(null);
				}
			}
		}
	}
	/**
	 * Must run after initRes, since the new adapter reads its arrays; the column count is set to
	 * match the 6 or 5 entries.
	 */
	private void setValues(){
		menuGridView.setAdapter(new BottomMenuGridView(this));
		if(!preference_open){
			menuGridView.setNumColumns(6);
		}else{
			menuGridView.setNumColumns(5);
		}
		menuGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuGridView.setGravity(Gravity.CENTER);
		menuGridView.setBackgroundColor(this.getResources().getColor(R.color.blue));
		menuGridView.setOnItemClickListener(new GrideViewOnClickListener());
	}
	/**
	 * Slots 0 to 3 get the same labels in both modes, slot 4's label switches between two strings,
	 * and slot 5, the open-free item, exists only while free mode is off.
	 */
	private void initRes(){
		if(!preference_open){
			menuGridViewNames=new String[6];
			menuGridViewUnSelectedImgs=new int[6];
			menuGridViewSelectedImgs=new int[6];
		}else{
			menuGridViewNames=new String[5];
			menuGridViewUnSelectedImgs=new int[5];
			menuGridViewSelectedImgs=new int[5];
		}
		
		menuGridViewNames[0] = getString(R.string.add_menu);
		menuGridViewNames[1] = getString(R.string.search_menu);
		menuGridViewNames[2] = getString(R.string.stat_menu);
		menuGridViewNames[3] = getString(R.string.backup_menu);
		
		menuGridViewUnSelectedImgs[0] = R.drawable.add;
		menuGridViewUnSelectedImgs[1] = R.drawable.search;
		menuGridViewUnSelectedImgs[2] = R.drawable.stat;
		menuGridViewUnSelectedImgs[3] = R.drawable.backup;
		menuGridViewUnSelectedImgs[4] = R.drawable.download;
		
		menuGridViewSelectedImgs[0] = R.drawable.add;
		menuGridViewSelectedImgs[1] = R.drawable.search;
		menuGridViewSelectedImgs[2] = R.drawable.stat;
		menuGridViewSelectedImgs[3] = R.drawable.backup;
		menuGridViewSelectedImgs[4] = R.drawable.download;
		
		if(!preference_open){
			menuGridViewNames[4] = getString(R.string.recommend_application);
			menuGridViewNames[5] = getString(R.string.open_free);
			menuGridViewUnSelectedImgs[5] = R.drawable.free;
			menuGridViewSelectedImgs[4] = R.drawable.free;
		}else{
			menuGridViewNames[4] = getString(R.string.more_application);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();

		// This preference file holds the purchased flags "openfree" and "clearad", read here, and
		// "openbackup", read when backup is tapped.
		if(sharedPreferences==null){
			sharedPreferences=getSharedPreferences("zhang",MODE_PRIVATE);
		}
		preference_open=sharedPreferences.getBoolean("openfree", false);
		preference_clear_ad=sharedPreferences.getBoolean("clearad", false);
		// Free mode works without the points server, so the connection flag is forced on and the
		// menu stays usable offline.
		if(preference_open) isConnected = true;
		instance = this;
		
		clearADButton=(Button)findViewById(R.id.clearADButton);
		clearADButton.setOnClickListener(new ClearAD());
		
		exitButton=(Button)findViewById(R.id.exit);
		exitButton.setText("退  出");
		exitButton.setOnClickListener(this);
		clientlist=(ListView) findViewById(R.id.crmlist);	
		pointsTextView=(TextView)findViewById(R.id.PointsTextView);		
		// The exit button appears only once ads are removed; until then the clear-ad button is
		// shown instead. The points label is hidden only when both ad removal and free mode are
		// on.
		if(!preference_clear_ad){
			clearADButton.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.GONE);
		}else{
			clearADButton.setVisibility(View.GONE);
			exitButton.setVisibility(View.VISIBLE);
			if(preference_open){
				pointsTextView.setVisibility(View.GONE);
			}
		}
		
		menuGridView=(GridView)findViewById(R.id.gridview);
		contentresolver=getContentResolver();		
				
		// Sets both the cursor field and the list adapter; the click listeners below depend on
		// that cursor.
		findAll();
		
		
		clientlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {	
				    Log.v("Click",""+position);
					
					// Moves the cursor field to the tapped row and builds one line per column,
					// each prefixed with its localized label; a null column shows as the text
					// null.
					cursor.moveToPosition(position);
					info=new StringBuffer();
					info.append(getString(R.string.clientname)+cursor.getString(cursor.getColumnIndex("客户名称"))).append("\n")
					.append(getString(R.string.linkman)+cursor.getString(cursor.getColumnIndex("联系人"))).append("\n")
					.append(getString(R.string.phone)+cursor.getString(cursor.getColumnIndex("联系电话"))).append("\n")
					.append(getString(R.string.email)+cursor.getString(cursor.getColumnIndex("邮箱地址"))).append("\n")
					.append(getString(R.string.address)+cursor.getString(cursor.getColumnIndex("联系地址"))).append("\n")
					.append(getString(R.string.fax)+cursor.getString(cursor.getColumnIndex("传真号"))).append("\n")
					.append(getString(R.string.qq)+cursor.getString(cursor.getColumnIndex("腾讯QQ"))).append("\n")
			        .append(getString(R.string.city)+cursor.getString(cursor.getColumnIndex("所在省份"))).append("\n")
			        .append(getString(R.string.state)+cursor.getString(cursor.getColumnIndex("客户状态"))).append("\n")
			        .append(getString(R.string.level)+cursor.getString(cursor.getColumnIndex("客户级别"))).append("\n")
			        .append(getString(R.string.remark)+cursor.getString(cursor.getColumnIndex("客户备注"))).append("\n")
			        .append(getString(R.string.clock)+cursor.getString(cursor.getColumnIndex("录入时间")));
	
					LayoutInflater flater = LayoutInflater.from(MainActivity.this);
					Log.v("click", info.toString());
					View view = flater.inflate(R.layout.showclient, null);
					TextView showinfo = (TextView) view.findViewById(R.id.show_info);
					showinfo.setText(info.toString());
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setIcon(null);
					builder.setTitle("客户基本信息");
					builder.setView(view);
					builder.setNegativeButton("关闭",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					AlertDialog dialog=builder.create();
					dialog.getWindow().setType(1024);
					dialog.show();
			}					
		});
		
		clientlist.setOnItemLongClickListener(onItemLongClickListener);
		
		// Any touch on the list dismisses the adapter's static popup and returns false, so normal
		// list handling continues.
		clientlist.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(testSimpleCursorAdapter.popupWindow != null){
					testSimpleCursorAdapter.popupWindow.dismiss();
					testSimpleCursorAdapter.popupWindow = null;
				}
				return false;
			}
		});
		
		// Builds the bottom menu after the preference flags are read, so its size matches the
		// free-mode state.
		initRes();
		setValues();	
			
			
		// The ad view is only created when ads are not removed, which is also the only case where
		// container is assigned.
		if(!preference_clear_ad){
			//创建广告容器
			 container = (LinearLayout) findViewById(R.id.AdLinearLayout);			
			
			//创建广告视图
			 AdView adView = new AdView(this, container);
			 adView.DisplayAd(20);
		}
		
		// Removes the ongoing notification with id 0 that showNotification posts when the app goes
		// to the background.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(0);

	}

	/**
	 * A long press reads the row's _id into pos, and the chosen option index selects delete, edit,
	 * share or web search.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View itemView,
				int position, long id) {			
		     cursor.moveToPosition(position);
			 final int pos=cursor.getInt(cursor.getColumnIndex("_id"));
			 new AlertDialog.Builder(MainActivity.this).setTitle("请选择操作")
			 .setItems(R.array.menu, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						new AlertDialog.Builder(MainActivity.this).setTitle("删除信息提示")
							.setMessage("删除的信息将无法恢复！")
							.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletes by _id, then requeries through findAll so the list
									// and the cursor field are replaced together.
									contentresolver.delete(SystemConst.CONTENT_URI, "_id="+pos, null);
									findAll();
								}							
							})
							.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}							
							})
							.create().show();
						break;
					case 1:
						// Editing needs a successful points fetch; inside it the condition reduces
						// to a positive balance or free mode.
						if(isConnected){//获取积分成功
							if((isConnected && pointTotal>0 ) || !isConnected || preference_open){
									Intent intent=new Intent();
									intent.putExtra("ID", pos);
									
								    intent.setAction(MODACTION);
								    startActivity(intent);					
							}else{
								Toast.makeText(MainActivity.this, "积分过少，请先赚取免费积分", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(MainActivity.this, "获取积分失败，请检查网络在重试", Toast.LENGTH_LONG).show();
						}
						

						break;

					case 2:

						
						Intent intent = new Intent(Intent.ACTION_SEND);
		                intent.setType("text/plain");
		                // The cursor is still on the long-pressed row from the move above, so the
		                // shared text holds that row's fields.
		                intent.putExtra(Intent.EXTRA_TEXT, getValuesStringBuffer(cursor).toString()); //EXTRA_TEXT即为分享的内容
		                startActivity(Intent.createChooser(intent, "选择分享方式"));
						break;
					case 3:

						
						// The client name is appended to the query URL as it is and opened with
						// ACTION_VIEW in whatever app handles it.
						String uriString = "http://www.baidu.com/s?wd=";
						String clientname = cursor.getString(cursor.getColumnIndex("客户名称"));
						uriString += clientname;
						Uri uri = Uri.parse(uriString);
						Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent2);
						break;

					default:
						break;
					}
				}
			   
			 }).create().show();
			
			return true; 
		}
		
	};
	
 /**
  * Touches outside the list also dismiss the adapter's popup before normal handling.
  */
 @Override
      public boolean onTouchEvent(MotionEvent event){
    	if(testSimpleCursorAdapter.popupWindow != null){
			testSimpleCursorAdapter.popupWindow.dismiss();
			testSimpleCursorAdapter.popupWindow = null;
		}
    	return super.onTouchEvent(event);
      }

     	
    //备份
  private	void writeToSD(Cursor cursor){
	   	// Writes one timestamp line, then twelve labelled lines per row; two rows give 25 lines.
	   	if(cursor!=null){
	   		int length= cursor.getCount();
	   		// Calendar.MONTH is zero-based, hence the +1; each date part goes through
	   		// AddClientActivity.changData before it is appended.
	   		Calendar calendar=Calendar.getInstance();
	   		StringBuffer info=new StringBuffer();
	   		info.append(calendar.get(Calendar.YEAR)).append("/");
	   		info.append(AddClientActivity.changData(calendar.get(Calendar.MONTH) + 1)).append("/");
	   		info.append(AddClientActivity.changData(calendar.get(Calendar.DAY_OF_MONTH))).append("-");
	   		info.append(AddClientActivity.changData(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
	   		info.append(AddClientActivity.changData(calendar.get(Calendar.MINUTE)));
	   		info.append("\n");
	   		for(int i=0;i<length;i++){
	   			cursor.moveToPosition(i);
	   			info.append(getString(R.string.clientname)+cursor.getString(cursor.getColumnIndex("客户名称"))).append("\n")
				.append(getString(R.string.linkman)+cursor.getString(cursor.getColumnIndex("联系人"))).append("\n")
				.append(getString(R.string.phone)+cursor.getString(cursor.getColumnIndex("联系电话"))).append("\n")
				.append(getString(R.string.email)+cursor.getString(cursor.getColumnIndex("邮箱地址"))).append("\n")
				.append(getString(R.string.address)+cursor.getString(cursor.getColumnIndex("联系地址"))).append("\n")
				.append(getString(R.string.fax)+cursor.getString(cursor.getColumnIndex("传真号"))).append("\n")
				.append(getString(R.string.qq)+cursor.getString(cursor.getColumnIndex("腾讯QQ"))).append("\n")
				.append(getString(R.string.city)+cursor.getString(cursor.getColumnIndex("所在省份"))).append("\n")
				.append(getString(R.string.state)+cursor.getString(cursor.getColumnIndex("客户状态"))).append("\n")
				.append(getString(R.string.level)+cursor.getString(cursor.getColumnIndex("客户级别"))).append("\n")
				.append(getString(R.string.remark)+cursor.getString(cursor.getColumnIndex("客户备注"))).append("\n")
				.append(getString(R.string.clock)+cursor.getString(cursor.getColumnIndex("录入时间"))).append("\n");
	   			
	   		}
	   		String sdPath=Environment.getExternalStorageDirectory().getAbsolutePath();
	   		File dir=new File(sdPath,"客户信息管理备份");
	   		// The folder is emptied first because File.delete fails on a non-empty directory;
	   		// recreating it means each backup starts from a new file.
	   		if(dir.exists()){//存在先删除，后重建
	   			File[] file=dir.listFiles();
	   			for(int i=0;i<file.length;i++){
	   				file[i].delete();
	   			}
	   			dir.delete();
	   		}
	   		dir.mkdirs();
	   		String backupFileName=dir.getAbsolutePath()+"/"+BACKUPFILENAME;	
	   		try {
	   			// backup either returns true or throws, so the success toast shows whenever no
	   			// exception occurs.
	   			boolean isOK= backup(backupFileName,info.toString());
	   			if(isOK)
	   				Toast.makeText(MainActivity.this, "数据备份在SD卡目录成功", Toast.LENGTH_LONG).show();
				
			} catch (Exception e) {
				e.printStackTrace();				
				Toast.makeText(MainActivity.this, "数据备份失败", Toast.LENGTH_LONG).show();
			} 
	   	}else{
	   		//未发现备份数据
	   		Toast.makeText(MainActivity.this, "未找到备份数据", Toast.LENGTH_LONG).show();
	   	}		
	}
    /**
     * Builds the same twelve labelled fields as the detail dialog, for the row the cursor is on,
     * without a trailing newline.
     */
    public StringBuffer getValuesStringBuffer(Cursor cursor){
    	StringBuffer info=new StringBuffer();
    	info.append(getString(R.string.clientname)+cursor.getString(cursor.getColumnIndex("客户名称"))).append("\n")
		.append(getString(R.string.linkman)+cursor.getString(cursor.getColumnIndex("联系人"))).append("\n")
		.append(getString(R.string.phone)+cursor.getString(cursor.getColumnIndex("联系电话"))).append("\n")
		.append(getString(R.string.email)+cursor.getString(cursor.getColumnIndex("邮箱地址"))).append("\n")
		.append(getString(R.string.address)+cursor.getString(cursor.getColumnIndex("联系地址"))).append("\n")
		.append(getString(R.string.fax)+cursor.getString(cursor.getColumnIndex("传真号"))).append("\n")
		.append(getString(R.string.qq)+cursor.getString(cursor.getColumnIndex("腾讯QQ"))).append("\n")
		.append(getString(R.string.city)+cursor.getString(cursor.getColumnIndex("所在省份"))).append("\n")
		.append(getString(R.string.state)+cursor.getString(cursor.getColumnIndex("客户状态"))).append("\n")
		.append(getString(R.string.level)+cursor.getString(cursor.getColumnIndex("客户级别"))).append("\n")
		.append(getString(R.string.remark)+cursor.getString(cursor.getColumnIndex("客户备注"))).append("\n")
		.append(getString(R.string.clock)+cursor.getString(cursor.getColumnIndex("录入时间")));
    	return info;
    }
    
    //write into sdCard
     private boolean backup(String script, String dataString) throws Exception { 
         // Opens or creates the file and appends at its end; writeToSD has just recreated the
         // folder, so the file starts empty and holds only this backup, encoded as GB2312.
         RandomAccessFile randomFile = new RandomAccessFile(script, "rw"); 
         long fileLength = randomFile.length(); 
         randomFile.seek(fileLength); 
         randomFile.write(dataString.getBytes("gb2312")); 
         randomFile.close(); 
         return true; 
     } 
     
    /**
     * Free bytes are available blocks times block size, floored to megabytes: 2560 blocks of 4096
     * bytes make 10485760 bytes, giving 10.
     */
    public long getAvailableSize(){//获取SD卡的可用空间大小(MB)
         File path = Environment.getExternalStorageDirectory(); 
         StatFs stat = new StatFs(path.getPath()); 
         long blockSize = stat.getBlockSize(); 
         long availableBlocks = stat.getAvailableBlocks(); 
         return availableBlocks * blockSize/1024/1024; 
    }
	
	/**
	 * OK closes the cursor and finishes; Cancel does not stay on screen but sends the app to the
	 * home screen through startActivitySafely.
	 */
	private void showExit() {
		AlertDialog.Builder exit = new AlertDialog.Builder(this);
		exit.setTitle("退出程序");
		exit.setMessage("确定退出吗？");
		exit.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeCursor();
						finish();		
					}
				});
		exit.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resolves the current home activity and starts it explicitly with
						// ACTION_MAIN and the launcher category.
						PackageManager pm = getPackageManager();   
	                    ResolveInfo homeInfo =   
	                            pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);   
	                    ActivityInfo ai = homeInfo.activityInfo;   
	                    Intent startIntent = new Intent(Intent.ACTION_MAIN);   
	                    startIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	                    startIntent.setComponent(new ComponentName(ai.packageName, ai.name));   
	                    startActivitySafely(startIntent); 
					}
				});
		exit.create().show();
	}
	
	 /**
	  * Adds FLAG_ACTIVITY_NEW_TASK to start home in its own task. Before leaving it closes the
	  * cursor and posts the ongoing notification so the user can return; if the launch throws
	  * ActivityNotFoundException or SecurityException, the process is killed instead.
	  */
	 void startActivitySafely(Intent intent) {   
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	        try {   
				closeCursor();
				showNotification(this);
	            startActivity(intent);   
	            finish();
	        } catch (ActivityNotFoundException e) {   
	        	Toast.makeText(this, "转入后台运行异常，程序关闭", Toast.LENGTH_SHORT).show();    
	        	closeCursor();
				android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
				
	        } catch (SecurityException e) {   
	            Toast.makeText(this, "转入后台运行异常，程序关闭", Toast.LENGTH_SHORT).show();   
	            closeCursor();
				android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
				
	        }   
	    }   
	
	/**
	 * The ongoing and no-clear flags keep the notification in the bar until onCreate cancels id 0;
	 * tapping it starts MainActivity through the PendingIntent, with a blue light on for 5000 ms.
	 */
	private void showNotification(Context context){
		        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,
		                "客户聊天记录管理", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;      //默认的闪光 
		notification.ledARGB = Color.BLUE;//控制LED闪光的颜色是蓝色 
		
		notification.ledOnMS = 5000; //闪光时间，毫秒
		
		CharSequence contentTitle = "客户聊天记录管理在后台运行..."; // 通知栏标题
		CharSequence contentText = "点击启动客户聊天记录管理" ; //通知栏内容
		
		Intent notificationIntent = new Intent(context, MainActivity.class); // 点击该通知后要跳转的Activity
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentItent); 
		
		notificationManager.notify(0, notification); 

	}
	
	
	@Override
	protected void onResume() {
		// Each resume asks for the balance; the answer arrives later through getUpdatePoints or
		// getUpdatePointsFailed.
		AppConnect.getInstance(this).getPoints(this);
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back dismisses the popup and opens the exit dialog before the key is passed on.
				if(testSimpleCursorAdapter.popupWindow != null){
					testSimpleCursorAdapter.popupWindow.dismiss();
					testSimpleCursorAdapter.popupWindow = null;
				}
				showExit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Nulls the field after closing, so a second call does nothing.
	 */
	private void closeCursor(){
		if(cursor!=null){
			cursor.close();
			cursor=null;
		}		
	}
	
	/**
	 * The hint toast appears only when the table has exactly one row.
	 */
	void findAll(){
		cursor=getContentResolver().query(SystemConst.CONTENT_URI, null, null, null, null);
		startManagingCursor(cursor);
		
		if(cursor!=null && cursor.getCount()==1){
			Toast.makeText(this, "长按列表项即可弹出编辑菜单", Toast.LENGTH_LONG).show();
		}
				
		scAdapter=new testSimpleCursorAdapter(this,R.layout.crmlist,
				cursor,new String[]{"客户名称","联系人","联系电话"},
				new int[]{R.id.clientName,R.id.linkName,R.id.telphone});
		clientlist.setAdapter(scAdapter);
	}
	

	/**
	 * Each field is wrapped as %value% for LIKE, so "Li" matches any name containing Li, and all
	 * three conditions must hold.
	 */
	public void findByInfo(String clientname,String linkman,String telphone){
		String  selection="客户名称 like ? and "
		+"联系人 like ? and "
		+"联系电话 like ?";
		String[] selectionArgs=new String[]{"%"+clientname+"%","%"+linkman+"%","%"+telphone+"%"};
		
		cursor=getContentResolver().query(SystemConst.CONTENT_URI, null, selection, selectionArgs, null);
		if(cursor.getCount()>0){
			Log.v("findByinfo", selection);
			Log.v("findByInfo", ""+cursor.getCount());
			scAdapter=new testSimpleCursorAdapter(this,R.layout.crmlist,
					cursor,new String[]{"客户名称",
					"联系人","联系电话"},
					new int[]{R.id.clientName,R.id.linkName,R.id.telphone});
			clientlist.setAdapter(scAdapter);
		}else{
			Toast.makeText(this, R.string.searchwarn, Toast.LENGTH_LONG).show();
			// The list keeps the rows it shows, and the cursor field follows them.
			cursor=scAdapter.getCursor();
		}
	}
	
	
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
	        // Returns true only when there is an active network and it is connected.
	        ConnectivityManager manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = manager.getActiveNetworkInfo();
	        return (info != null && info.isConnected());
	}

	
	@Override
	protected void onDestroy() {
		AppConnect.getInstance(this).finalize();
		super.onDestroy();
	}

	
	
	/**
	 * Runs when AppConnect returns the balance: stores the state and posts mUpdateResults to
	 * mHandler, so the label changes on the UI thread.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		update_text = true;
		isConnected = true;
		MainActivity.pointTotal = pointTotal;
		displayText = currencyName + ": " + pointTotal;
		mHandler.post(mUpdateResults);
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		update_text = true;
		isConnected = false;
		if(preference_open) isConnected = true;
		displayText = error;
		mHandler.post(mUpdateResults);
	}

	String displayText;
	/**
	 * update_text makes each posted run apply the text once; a second run with no new callback in
	 * between changes nothing.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (pointsTextView!=null && update_text) {
				pointsTextView.setText(displayText);
				update_text=false;
			}
		}
	};

	/**
	 * Only the exit button is routed here; it dismisses the popup and opens the same exit dialog
	 * as the back key.
	 */
	@Override
	public void onClick(View v) {
		if(exitButton!=null && v.getId()==exitButton.getId()){
			if(testSimpleCursorAdapter.popupWindow != null){
				testSimpleCursorAdapter.popupWindow.dismiss();
				testSimpleCursorAdapter.popupWindow = null;
			}
			showExit();
		}
	}
	
}
