/*
 * A compound view that inflates a layout with an image and a text into itself and fills them from
 * the ImgTextImg styled attributes given in XML; the setters and getter change or read them after
 * construction.
 */
package com.velvalio.aczst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalio.aczst.R;

public class ImgTextImg_btn_for_more_fargment extends RelativeLayout {

	private ImageView iv;
	private TextView tv;

	public ImgTextImg_btn_for_more_fargment(Context context) {
		// Passing null attributes leaves whatever the inflated layout already shows.
		this(context, null);
	}

	public ImgTextImg_btn_for_more_fargment(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_widget_img_text_img_for_more_fragment, this, true);

		iv = (ImageView) findViewById(R.id.custom_widget_img);
		tv = (TextView) findViewById(R.id.custom_widget_text);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ImgTextImg);
		// Attributes are read by index, so index 1 must be the text and index 0 the drawable in
		// the ImgTextImg declaration.
		CharSequence text = ta.getText(1);
		if (text != null) {
			tv.setText(text);
		}

		Drawable drawable = ta.getDrawable(0);
		if (drawable != null) {
			iv.setImageDrawable(drawable);
		}
		// The TypedArray must be recycled once read.
		ta.recycle();

	}

	public void setImageResource(int resId) {
		iv.setImageResource(resId);
	}

	public void setText(String text) {
		tv.setText(text);
	}

	public String getText() {
		return tv.getText().toString();
	}
}
