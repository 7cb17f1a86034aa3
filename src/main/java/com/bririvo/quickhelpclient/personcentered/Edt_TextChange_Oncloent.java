/*
 * Makes one EditText copy every edit of another. Change registers a watcher on the source that
 * writes the source's full text into the target after each change. The watcher is also stored in
 * the target's tag, so a later Change can detach it first. As a result a target follows only one
 * source, and its tag must not be used for anything else.
 */
package com.bririvo.quickhelpclient.personcentered;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 让一个输入框跟随另一个输入框的文字（默认地址跟随选中的地址）
 */
public class Edt_TextChange_Oncloent {

	/**
	 * 目标只跟随最近一次指定的来源：上一次的跟随记在目标的 tag 里，先拆掉
	 */
	public static void Change(EditText target, EditText source) {
		Object old = target.getTag();
		if (old instanceof Follow) {
			((Follow) old).mSource.removeTextChangedListener((Follow) old);
		}
		Follow follow = new Follow(target, source);
		source.addTextChangedListener(follow);
		target.setTag(follow);
	}

	private static class Follow implements TextWatcher {
		private EditText mTarget;
		private EditText mSource;

		Follow(EditText target, EditText source) {
			mTarget = target;
			mSource = source;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Copies the whole text rather than the changed part, so after each edit the target
			// equals the source.
			mTarget.setText(s.toString());
		}
	}
}
