/*
 * Gates entry to MainActivity behind a username and password kept in a private SharedPreferences
 * file, and offers a popup menu for setting that password, sending feedback and opening help.
 * onCreate calls init to bind the views and load the preferences, then may show a startup prompt;
 * onClick handles login, toggling the menu and exit. A password is stored as "sha256$", a hex
 * salt, "$" and a hex SHA-256 digest, built by hashPassword and checked by matchesPassword; a
 * stored value without that prefix is compared as plain text and replaced by the hashed form after
 * a successful login. Every path that closes the menu also sets popupWindow to null, because the
 * option button treats null as "closed".
 */
package com.misano.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.waps.AppConnect;
import com.misano.R;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Defaults to true, so the prompt shows on each launch until the checkbox inside it is ticked
	 * and this is stored as false.
	 */
	public static final String PREFERENCE_PROMPT = "prompt";
	
	/** 打开测试版*/
	public static final String PREFERENCE_OPEN = "openfree";
	
	/** 打开备份提示*/
	public static final String PREFERENCE_OPENBACKUP = "openbackup";
	
	/** 清除广告 */
	public static final String PREFERENCE_CLEAR_AD = "clearad";
	
	/** SharedPreferences文件名 */
	public static final String PREFERENCE_NAME = "zhang";
	
	/** SharedPreferences用户名 */
	public final String PREFERENCE_USERNAME = "userName";
	
	/** SharedPreferences密码 */
	public final String PREFERENCE_PASSWORD = "passWord";
	
	/** 密码摘要前缀 */
	private static final String PASSWORD_HASH_PREFIX = "sha256$";
	
	/** SharedPreferences标志，判断是否记住用户名 */
	private final String PREFERENCE_ISON = "isOn";
	
	/** SharedPreferences标志，判断是否首次修改密码 */
	private final String PREFERENCE_FIRSTMODIFY = "firstModify";
	
	/** 文本框，输入用户名 */
	private EditText usernameEditText;
	
	/** 文本框，输入密码 */
	private EditText passwordEditText;
	
	/** 退出 */
	Button exitButton;
	
	/** SharedPreferences对象 */
	private SharedPreferences sharedPreferences;
	
	/** 登录按钮 */
	private Button loginButton;
	
	/** 登录界面menu按钮 */
	private ImageButton setButton;
	
	/** 选择记住用户名 */
	private CheckBox saveUserName;
	
	/** 是否记住用户名 */
	private boolean isOn;
	
	/** 弹出PopupWindow */
	private PopupWindow popupWindow;
	
	/** 是否启动提示*/
	private boolean prompt = true;

	/** 
	 * 修改密码界面三个文本框
	 */
	private EditText oldpasswordEditText,newpasswordEditText,confirmationEditText;
	/**
	 * Username box of the set-password dialog; its text replaces the stored login name whenever a
	 * new password is saved, even when it is empty.
	 */
	private EditText newusernamEditText;
	
	/** 修改密码、意见反馈和帮助popupwindow按钮 */
	private Button setPassWordButton,feedbackButton,helpButton;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        
        AppConnect.getInstance(this);
        AppConnect.getInstance(this).setPushIcon(R.drawable.icon);
        
        // init assigns sharedPreferences, so it must run before the prompt check below reads it.
        init();
        
        if(sharedPreferences!=null)
        {
        	prompt = sharedPreferences.getBoolean(PREFERENCE_PROMPT, true);
    		if(prompt)
    		{	
    			View v= LayoutInflater.from(this)
    			.inflate(R.layout.prompt, null);
    			TextView prompt_content = (TextView)v.findViewById(R.id.prompt_content);
    			prompt_content.setText(HelpActivity.getHelpText(getResources().getDrawable(R.drawable.icon)));
    			new AlertDialog.Builder(this)
    			.setTitle(R.string.prompttitle)
    			.setView(v)
    			.setPositiveButton("确定", null)
    			.create()
    			.show();
    			
    			// The checkbox belongs to the inflated view v, so it can be wired after the dialog
    			// is shown; only a tick writes false, and unticking it again changes nothing.
    			CheckBox checkBox = (CheckBox)v.findViewById(R.id.promptCheckBox);
    			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    			{
    				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    					if(isChecked){
    						SharedPreferences.Editor editor = sharedPreferences.edit();
    						editor.putBoolean(PREFERENCE_PROMPT, false);
    						editor.commit();
    					}
    				}
    			});
    		}
        }
    }
    
    /**
     * 初始化控件
     */
    private void init(){
    	
    	exitButton = (Button)findViewById(R.id.exit);
        exitButton.setText("退   出");
    	exitButton.setOnClickListener(this);
    	
    	usernameEditText = (EditText)findViewById(R.id.login_edit_account);
    	passwordEditText = (EditText)findViewById(R.id.login_edit_pwd);
    	
    	loginButton = (Button)findViewById(R.id.login_btn_login);
    	loginButton.setOnClickListener(this);
    	
    	setButton = (ImageButton)findViewById(R.id.login_option);
    	setButton.setOnClickListener(this);
    	
    	saveUserName = (CheckBox)findViewById(R.id.login_cb_saveun);
    	// The same preferences file holds the username, the password, the remember flag and the
    	// first-modify flag.
    	sharedPreferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
    	isOn = sharedPreferences.getBoolean(PREFERENCE_ISON, false);
    	saveUserName.setChecked(isOn);
    	if(saveUserName.isChecked()){
    		// Prefills with the stored username, or "" if none has been set; only the password
    		// dialog ever writes that name.
    		usernameEditText.setText(sharedPreferences.getString(PREFERENCE_USERNAME, ""));
    	}
    	saveUserName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {					
				// Flips the stored flag instead of using isChecked; while flag and box agree, the
				// inverse equals the box's new state, so setChecked below changes nothing further.
				isOn = sharedPreferences.getBoolean(PREFERENCE_ISON, false);
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if(isOn){
					editor.putBoolean(PREFERENCE_ISON, false);
					saveUserName.setChecked(false);
				}else{
					editor.putBoolean(PREFERENCE_ISON, true);
					saveUserName.setChecked(true);
				}
				editor.commit();
			}
		});
    }
    
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {

        // Login needs an exact match on the name and a password accepted by matchesPassword
        // against the stored value.
        if(v.getId() == loginButton.getId()){
    	
    	    String userNameString = usernameEditText.getText().toString();
    	    String passWordString = passwordEditText.getText().toString();
    	    
    	    String sharedName = sharedPreferences.getString(PREFERENCE_USERNAME, "");
    	    String sharedWord = sharedPreferences.getString(PREFERENCE_PASSWORD, "");
    	    
    	    if(userNameString.equals(sharedName) && matchesPassword(sharedWord, passWordString)){
    	    	
    	    	// Upgrades a non-empty plain-text password to the salted hash of the password that
    	    	// has just been verified; an empty stored value is left unchanged.
    	    	if(sharedWord.length() > 0 && !sharedWord.startsWith(PASSWORD_HASH_PREFIX)){
    	    		SharedPreferences.Editor editor = sharedPreferences.edit();
    	    		editor.putString(PREFERENCE_PASSWORD, hashPassword(passWordString));
    	    		editor.commit();
    	    	}
    	    	
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Closes any open menu before leaving, so the window does not stay open over the
				// finished activity.
				if(popupWindow != null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				finish();
    	    }else{
    	    	Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
    	    }
        }else if(v.getId() == setButton.getId()){
        	
        	// The option button toggles the menu: an open menu is closed, otherwise a new 160 by
        	// 180 window is inflated and dropped below the button.
        	if(popupWindow != null){
        		popupWindow.dismiss();
        		popupWindow = null;
        	}else{
        		View view = getLayoutInflater().inflate(R.layout.popupmenu, null);
        		popupWindow = new PopupWindow(view, 160, 180);
        		popupWindow.showAsDropDown(setButton);
        		
        		// The three button fields are reassigned on every open; popupWindowMenu compares
        		// clicked ids against them.
        		feedbackButton = (Button)view.findViewById(R.id.feedback_id);
        		feedbackButton.setOnClickListener(new popupWindowMenu());
        		
        		setPassWordButton = (Button)view.findViewById(R.id.set_id);
        		setPassWordButton.setOnClickListener(new popupWindowMenu());
        		
        		helpButton = (Button)view.findViewById(R.id.help_id);
        		helpButton.setOnClickListener(new popupWindowMenu());
        	}
        }else if(exitButton != null && v.getId() == exitButton.getId()){
        	showExit();
        }
    }
    
    /**
     * Each call draws 16 fresh random bytes, so the same password gives a different string each
     * time; the result is 7 prefix chars, 32 hex salt chars, "$" and 64 digest chars, 104 in all,
     * and must be checked with matchesPassword, not equals.
     */
    private static String hashPassword(String password){
    	byte[] saltBytes = new byte[16];
    	new SecureRandom().nextBytes(saltBytes);
    	String salt = toHex(saltBytes);
    	return PASSWORD_HASH_PREFIX + salt + "$" + digestPassword(salt, password);
    }
    
    /**
     * Without the prefix, or with the prefix but no second "$", the stored value is compared as
     * plain text. Otherwise the text before the first "$" after the prefix is the salt and the
     * rest is the expected digest, which is recomputed with that salt and compared with
     * MessageDigest.isEqual. The stored value must not be null.
     */
    private static boolean matchesPassword(String stored, String password){
    	if(!stored.startsWith(PASSWORD_HASH_PREFIX)){
    		return stored.equals(password);
    	}
    	String rest = stored.substring(PASSWORD_HASH_PREFIX.length());
    	int sep = rest.indexOf('$');
    	if(sep < 0){
    		return stored.equals(password);
    	}
    	String salt = rest.substring(0, sep);
    	return MessageDigest.isEqual(rest.substring(sep + 1).getBytes(),
    			digestPassword(salt, password).getBytes());
    }
    
    /**
     * Hashes the UTF-8 bytes of salt followed by password into 64 lowercase hex chars; checked
     * exceptions from the lookup or the encoding are rethrown unchecked.
     */
    private static String digestPassword(String salt, String password){
    	try{
    		MessageDigest md = MessageDigest.getInstance("SHA-256");
    		return toHex(md.digest((salt + password).getBytes("UTF-8")));
    	}catch(Exception e){
    		throw new IllegalStateException(e);
    	}
    }
    
    private static String toHex(byte[] bytes){
    	StringBuilder sb = new StringBuilder();
    	for(byte b : bytes){
    		// The mask drops sign extension: byte -1 (0xFF) shifts to -1, masks to 15 and gives
    		// "f", and the low nibble gives a second "f", so "ff"; Character.forDigit yields
    		// lowercase, which stored digests must match.
    		sb.append(Character.forDigit((b >> 4) & 0xF, 16));
    		sb.append(Character.forDigit(b & 0xF, 16));
    	}
    	return sb.toString();
    }
    
    /**
     * 退出
     */
    private void showExit(){
    	AlertDialog.Builder exit = new AlertDialog.Builder(this);
    	exit.setTitle("退出程序");
    	exit.setMessage("确定退出吗？");
    	// Only the positive button finishes the activity; the empty negative listener just lets
    	// the dialog close.
    	exit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
    	
    	exit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
    	
    	exit.create().show();
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AppConnect.getInstance(this).finalize();
		super.onDestroy();
	}

	/**
     * 显示帮助文档
     */
    private void showHelp(){
    	Intent intent = new Intent();
    	intent.setClass(LoginActivity.this, HelpActivity.class);
    	startActivity(intent);
    }

	/**
	 * 设置保护密码，如果是第一次使用，只需要输入新密码和确认密码，如果不是第一次使用，需要输入
	 * 旧密码、新密码和确认密码
	 */
	private void setPassWord(){
		
		// A fresh view is inflated per call and the four EditText fields are rebound to it, so the
		// OK handler reads this dialog's boxes.
		View passwordView = getLayoutInflater().inflate(R.layout.setpassword, null);
		
		oldpasswordEditText = (EditText)passwordView.findViewById(R.id.oldpassword);
		newpasswordEditText = (EditText)passwordView.findViewById(R.id.newpassword);
		newusernamEditText = (EditText)passwordView.findViewById(R.id.newusername);
		confirmationEditText = (EditText)passwordView.findViewById(R.id.confirmation);
		// True until a password is first saved; read once when the dialog opens and captured for
		// the OK handler.
		final boolean isFirstModify = sharedPreferences.getBoolean(PREFERENCE_FIRSTMODIFY, true);
		if(isFirstModify){
			oldpasswordEditText.setHint("第一次设置旧密码为空");
		}
		new AlertDialog.Builder(LoginActivity.this)
		.setIcon(R.drawable.set)
		.setTitle("设置保护密码")
		.setView(passwordView)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				if(isFirstModify){//第一次修改
					
					// First time: no old password is asked for, only the new one and its
					// confirmation must match.
					if(newpasswordEditText.getText().toString().
							equals(confirmationEditText.getText().toString())){
						
						editor.putString(PREFERENCE_USERNAME, newusernamEditText.getText().toString());
						editor.putString(PREFERENCE_PASSWORD, hashPassword(newpasswordEditText.getText().toString()));
						editor.putBoolean(PREFERENCE_FIRSTMODIFY, false);
						editor.commit();
						
						Toast.makeText(LoginActivity.this, "密码设置成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(LoginActivity.this, "新密码与确认密码不一致", Toast.LENGTH_LONG).show();
					}
					
				}else{
					String pw = sharedPreferences.getString(PREFERENCE_PASSWORD, "");
					String pw1 = oldpasswordEditText.getText().toString();
					// Later changes need the old password, checked with matchesPassword so both
					// hashed and plain-text stored values work.
					if(matchesPassword(pw, pw1)){//验证旧密码
						
						if(newpasswordEditText.getText().toString().
								equals(confirmationEditText.getText().toString())){
							
							editor.putString(PREFERENCE_USERNAME, newusernamEditText.getText().toString());
							editor.putString(PREFERENCE_PASSWORD, hashPassword(newpasswordEditText.getText().toString()));
							editor.putBoolean(PREFERENCE_FIRSTMODIFY, false);
							editor.commit();
							
							Toast.makeText(LoginActivity.this, "密码设置成功", Toast.LENGTH_LONG).show();
							
						}else{
							Toast.makeText(LoginActivity.this, "新密码与确认密码不一致", Toast.LENGTH_LONG).show();
						}
						
					}else{
						Toast.makeText(LoginActivity.this, "旧密码错误", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		})
		.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Handles the three menu buttons; each branch dismisses the menu and clears popupWindow. For
	 * the password item the dialog is shown before the menu closes.
	 */
	private class popupWindowMenu implements View.OnClickListener{

		public void onClick(View v) {
			
			if(v.getId() == setPassWordButton.getId()){
				setPassWord();
				popupWindow.dismiss();
				popupWindow = null;
			}else if(v.getId() == feedbackButton.getId()){
				
				popupWindow.dismiss();
				popupWindow = null;
				AppConnect.getInstance(LoginActivity.this).showFeedback();
			}
			else if(v.getId() == helpButton.getId()){
				popupWindow.dismiss();
				popupWindow = null;
				showHelp();
			}
		}
		
	}
	
	/**
	 * Touches that reach the activity rather than a child view close any open menu, then default
	 * handling still runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		System.out.println("=="+popupWindow);
		
		if(popupWindow != null){
    		popupWindow.dismiss();
    		popupWindow = null;
    	}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back closes any open menu and calls finalize on AppConnect; the default handling below
		// still runs afterwards.
		case KeyEvent.KEYCODE_BACK:
			System.out.println("onKeyDown被执行");
			if(popupWindow != null){
	    		popupWindow.dismiss();
	    		popupWindow = null;
	    	}
			AppConnect.getInstance(LoginActivity.this).finalize();
			break;
			
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
