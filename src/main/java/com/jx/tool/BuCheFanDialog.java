/*
 * A plain Dialog subclass that only passes the context on to Dialog.
 */
package com.jx.tool;

import android.app.Dialog;
import android.content.Context;

/**
 * 立即撤防或防区图的对话框
 */
public class BuCheFanDialog extends Dialog {

	public BuCheFanDialog(Context context) {
		super(context);
	}
}
