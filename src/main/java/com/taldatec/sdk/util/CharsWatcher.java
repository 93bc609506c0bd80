/*
 * Filters an EditText as the user types, keeping only letters, digits and the characters @ . _ % +
 * -.
 */
package com.taldatec.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 账号输入框：只保留邮箱账号可用的字符
 */
public class CharsWatcher implements TextWatcher {

	private static final String ILLEGAL = "[^A-Za-z0-9@._%+-]";

	private EditText mEditText;

	public CharsWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String legal = text.replaceAll(ILLEGAL, "");
		if (!legal.equals(text)) {
			mEditText.setText(legal);
			mEditText.setSelection(legal.length());
		}
	}
}
