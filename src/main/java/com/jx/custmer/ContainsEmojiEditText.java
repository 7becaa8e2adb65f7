/*
 * EditText that adds one InputFilter to drop emoji code points from every insertion, keeps any
 * filters already set, and shows a short toast whenever something was dropped.
 */
package com.jx.custmer;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 不能输入表情符号的EditText: 输入里的表情被去掉并提示
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		addEmojiFilter();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addEmojiFilter();
	}

	private void addEmojiFilter() {
		// Filters set by the superclass constructor, such as a max length from the layout, are
		// copied first, so this filter is added to them and does not replace them.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				boolean removed = false;
				// Walks by code point, not by char, so an emoji above 0xFFFF that is made of a
				// surrogate pair is tested and skipped as one unit.
				for (int i = start; i < end;) {
					int cp = Character.codePointAt(source, i);
					if (isEmoji(cp)) {
						removed = true;
					} else {
						sb.appendCodePoint(cp);
					}
					i += Character.charCount(cp);
				}
				// Returning null keeps the inserted text unchanged with its spans; the rebuilt
				// plain text is used only when something was removed.
				if (!removed) {
					return null;
				}
				Toast.makeText(getContext(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
				return sb;
			}
		};
		setFilters(filters);
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、符号、国旗
				|| (cp >= 0x2300 && cp <= 0x23FF) // 技术符号 ⌚⏰
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号 ☀✈
				|| (cp >= 0x2B00 && cp <= 0x2BFF) // ⭐⬆
				|| cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F; // 连接符、键帽、变体选择符
	}
}
