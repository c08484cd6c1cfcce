/*
 * Binds client rows to list items, giving each item a fixed icon read from a raw resource chosen
 * by screen width. Tapping the icon opens a popup offering call, SMS and email for that row's
 * phone and email. The popup lives in one static field shared by all instances, so a tap while any
 * popup is open only closes it. The inner listener tells buttons apart using the button fields set
 * when the popup was last built.
 */
package com.misano.crm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.misano.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

public class testSimpleCursorAdapter extends SimpleCursorAdapter {
	private Context _context;
	private Cursor _cursor;
	private ImageButton phoneImageButton;
	private ImageButton messageImageButton;
	private ImageButton emailImageButton;

	private int lastPosition = -1;

	/**
	 * Shared by every instance and the inner listener; null means no popup is showing.
	 */
	public static PopupWindow popupWindow = null;

	public testSimpleCursorAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		_cursor = c;
		_context = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		if (convertView != null) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			// 为按钮绑定一个弹出窗口
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Moves the constructor's cursor to the row this view was last returned for,
					// then reads that row's phone and email.
					_cursor.moveToPosition(position);
					String phoneNumber = _cursor.getString(_cursor
							.getColumnIndex("联系电话"));
					String emailAddress = _cursor.getString(_cursor
							.getColumnIndex("邮箱地址"));
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
						return;
					} else {
						// 加载popupwindow的布局文件
						LayoutInflater layoutInflater = (LayoutInflater) _context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View contentView = layoutInflater.inflate(
								R.layout.popupwindow_phone, null);
						// The popup is a fixed 240 by 100 size. When showAsDropDown has to place
						// it above the icon, the up-pointing background is swapped in.
						popupWindow = new PopupWindow(contentView, 240, 100);
						popupWindow.showAsDropDown(v);

						if (popupWindow.isAboveAnchor())
							contentView.findViewById(R.id.popup)
									.setBackgroundResource(R.drawable.popup_up);

						phoneImageButton = (ImageButton) contentView
								.findViewById(R.id.phone);
						messageImageButton = (ImageButton) contentView
								.findViewById(R.id.message);
						emailImageButton = (ImageButton) contentView
								.findViewById(R.id.email);

						// 设置电话号码和邮箱地址的点击事件
						Matcher matcher = PatternRegx
								.matchPhoneNum(phoneNumber);

						// When matchPhoneNum returns null, the call and SMS buttons are hidden.
						// Otherwise only the matched text, not the whole stored value, is passed
						// on as the number.
						if (null != matcher) {
							phoneImageButton
									.setOnClickListener(new popupWindowMenuOnClick(
											matcher.group(), emailAddress));
							messageImageButton
									.setOnClickListener(new popupWindowMenuOnClick(
											matcher.group(), emailAddress));

						} else {
							phoneImageButton.setVisibility(View.GONE);
							messageImageButton.setVisibility(View.GONE);

						}
						Matcher matcherEmail = PatternRegx
								.matchEmailNum(emailAddress);
						if (null != matcherEmail) {
							emailImageButton
									.setOnClickListener(new popupWindowMenuOnClick(
											phoneNumber, matcherEmail.group()));

						} else {
							emailImageButton.setVisibility(View.GONE);
						}

						// With no usable phone or email, the popup closes at once and a toast
						// reports both values as wrong.
						if (null == matcher && null == matcherEmail) {
							popupWindow.dismiss();
							popupWindow = null;
							Toast.makeText(_context, "电话号码和邮件地址有误！",
									Toast.LENGTH_LONG).show();

						}

					}
				}
			});
		}
		return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		Drawable bd = null;
		// 将图片文件转化为drawable对象
		byte[] data = new byte[20480];
		InputStream is;
		// Widths under 480 pick the low-resolution image, and all other widths pick the high one.
		if (MainActivity.SCREEN_WIDTH < 480) {
			is = context.getResources().openRawResource(R.raw.listimage_l);
		} else if (MainActivity.SCREEN_WIDTH >= 480) {
			is = context.getResources().openRawResource(R.raw.listimage_h);
		} else {
			is = context.getResources().openRawResource(R.raw.listimage_m);
		}
		try {
			while (is.read(data) != -1)
				;
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bd = Drawable.createFromStream(new ByteArrayInputStream(data), "img");
		imageView.setImageDrawable(bd);

		// The superclass fills the mapped text views from the cursor after the icon is set.
		super.bindView(view, context, cursor);

	}

	/**
	 * 为弹出窗口实现监听类
	 * 
	 */
	private class popupWindowMenuOnClick implements View.OnClickListener {
		String phoneNumber;
		String emailAddress;

		public popupWindowMenuOnClick(String phoneNumber, String emailAddress) {
			this.phoneNumber = phoneNumber;
			this.emailAddress = emailAddress;
		}

		/**
		 * Closes the popup and clears the shared field first, so the next icon tap opens a new
		 * popup instead of closing one.
		 */
		public void onClick(View v) {
			// 先关闭弹出窗口
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			// 判断button的来源并处理相应的事件
			if (v.getId() == phoneImageButton.getId()) {
				// 进行拨打
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phoneNumber));
				// ACTION_CALL places the call directly rather than opening the dialer.
				_context.startActivity(intent);

			} else if (v.getId() == messageImageButton.getId()) {
				// 打开发送短信的界面
				Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				_context.startActivity(intent);
			} else if (v.getId() == emailImageButton.getId()) {
				// 发送邮件
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// 设置邮件默认地址
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
				// EXTRA_EMAIL takes an array of recipients, and the chooser lets the user pick a
				// mail app.
				_context.startActivity(Intent.createChooser(intent, "选择发送邮件方式"));
			}
		}

	}

}
