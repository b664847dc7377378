/*
 * Shows a web page passed in the "urlstr" extra, with the "titlestr" extra as the header text. A
 * progress bar stays visible and the WebView hidden until loading reports 100 percent. Every link
 * the page follows loads inside the same view, with JavaScript, zoom and cookies enabled.
 */
package com.velvalio.aczst;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebActivity extends Activity {
	private ImageButton app_title_ib;
	private TextView titleTextView;
	private ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// 获取传递的 url
		String titlestr = getIntent().getStringExtra("titlestr");
		String urlstr = getIntent().getStringExtra("urlstr");

		webView = (WebView) findViewById(R.id.ty_webview);

		titleTextView = (TextView) findViewById(R.id.app_title_tv);
		titleTextView.setText(titlestr);
		app_title_ib = (ImageButton) findViewById(R.id.app_list_ib);
		app_title_ib.setBackgroundResource(R.drawable.selector_app_tiltle_return_ib);
		app_title_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The caller must pass titlestr, since equalsIgnoreCase is called on it; only these two
		// titles recolour the header.
		if (titlestr.equalsIgnoreCase(getString(R.string.more_designated_driver)) || titlestr.equalsIgnoreCase(getString(R.string.new_edit_wz))) {
			((RelativeLayout) (titleTextView.getParent())).setBackgroundColor(Color.argb(255, 0, 161, 216));
		}

		progressBar = (ProgressBar) findViewById(R.id.ty_progressbar);
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);// 启用 JavaScript
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setUseWideViewPort(true);// 使用宽视口
		webView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小
															// controler
		webView.setWebViewClient(new WebViewClient() {
			// 重写 url 的拦截
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// Once loading reaches 100 the progress bar is replaced by the page; later calls
				// at 100 repeat the same swap.
				if (progress >= 100) { // WebView loading done
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		CookieManager.getInstance().setAcceptCookie(true);
		// Starting at 1 percent, together with the wide viewport, opens the page zoomed out.
		webView.setInitialScale(1);
		webView.loadUrl(urlstr);
	}

}
