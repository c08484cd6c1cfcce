/*
 * Scans text with two precompiled patterns, one for phone numbers and one for email addresses. It
 * returns the Matcher already positioned on the first hit, so callers can read group() at once.
 */
package com.misano.crm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从文本中查找电话号码和邮件地址，找到时返回已匹配的Matcher，否则返回null
 */
public class PatternRegx {
	
	/** 手机号码（可带+86）、带区号的固定电话，或7到8位的本地号码 */
	private static final Pattern PHONE = Pattern.compile(
			"(\\+?86)?1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}|\\d{7,8}");
	
	private static final Pattern EMAIL = Pattern.compile(
			"[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	
	public static Matcher matchPhoneNum(String text) {
		return find(PHONE, text);
	}
	
	public static Matcher matchEmailNum(String text) {
		return find(EMAIL, text);
	}
	
	private static Matcher find(Pattern pattern, String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = pattern.matcher(text);
		// find looks for a match anywhere in the text, not across the whole text. A null result
		// covers both null input and no match.
		return matcher.find() ? matcher : null;
	}
}
