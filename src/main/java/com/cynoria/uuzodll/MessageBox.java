package com.cynoria.uuzodll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 消息框：Show()显示对话框并返回自身，调用者在Show()之后给BtnClick赋值，
 * 按钮按下时才读取BtnClick（可以为null）。按钮文字为""时不显示该按钮。
 */
public class MessageBox
{
	public DialogInterface.OnClickListener BtnClick = null;
	
	//按钮按下时把which转给BtnClick
	DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			if (BtnClick != null)
			{
				BtnClick.onClick(dialog, which);
			}
		}
	};
	
	//NegativeText为BUTTON_NEGATIVE，PositiveText为BUTTON_POSITIVE
	public MessageBox Show(Context context, String Title, String Message, String NegativeText, String PositiveText)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setMessage(Message);
		if (!"".equals(NegativeText))
		{
			builder.setNegativeButton(NegativeText, ButtonListener);
		}
		if (!"".equals(PositiveText))
		{
			builder.setPositiveButton(PositiveText, ButtonListener);
		}
		builder.show();
		return this;
	}
	
	//三个按钮：NeutralText为BUTTON_NEUTRAL，PositiveText为BUTTON_POSITIVE，
	//CloseText只关闭对话框，不调用BtnClick；Cancelable为true时可用返回键关闭
	public MessageBox Show(Context context, String Title, String Message, String NeutralText, String PositiveText, String CloseText, boolean Cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setMessage(Message);
		if (!"".equals(NeutralText))
		{
			builder.setNeutralButton(NeutralText, ButtonListener);
		}
		if (!"".equals(PositiveText))
		{
			builder.setPositiveButton(PositiveText, ButtonListener);
		}
		if (!"".equals(CloseText))
		{
			builder.setNegativeButton(CloseText, null);
		}
		builder.setCancelable(Cancelable);
		builder.show();
		return this;
	}
}
