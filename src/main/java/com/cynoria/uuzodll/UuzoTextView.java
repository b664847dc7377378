/*
 * EditText set up as a read-only display: every constructor calls initialize for top alignment and
 * a transparent background, getDefaultEditable returns false so the text cannot be edited, and the
 * empty onCreateContextMenu override adds no items of its own to the long-press menu.
 */
package com.cynoria.uuzodll;

import android.content.Context;
import android.graphics.Color;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.widget.EditText;

public class UuzoTextView extends EditText {
	public UuzoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}
	public UuzoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}
	public UuzoTextView(Context context) {
		super(context);
		this.initialize();
	}
	private void initialize() {
		//设置文字居顶
		this.setGravity(Gravity.TOP);
		//设置文字背影色为透明
		this.setBackgroundColor(Color.TRANSPARENT);

	}
	protected MovementMethod getDefaultMovementMethod() {
		return super.getDefaultMovementMethod();
	}
	public boolean getDefaultEditable() {
		return false;
	}
	//重写长按更多
	protected void onCreateContextMenu(ContextMenu menu) {
		;
	}
}
