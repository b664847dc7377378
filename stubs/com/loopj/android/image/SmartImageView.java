/*
 * Small replacement for SmartImageView, which the registry does not serve: an ImageView whose
 * setImageUrl fetches the image on a worker thread and shows it on the main thread. A view that
 * was given another URL meanwhile (a recycled list row) keeps its own picture.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

	private String mUrl;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		setImageDrawable(null);
		if (url == null || url.equals("")) {
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
