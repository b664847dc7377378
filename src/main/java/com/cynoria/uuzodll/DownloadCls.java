/*
 * Downloads one file from a URL into a folder on external storage while a modal dialog shows its
 * progress. Start builds the dialog, clears the shared AlertDialogIsCloseBoolean flag and starts
 * Thread_Download. The worker streams the body into the file and posts codes 1 to 3 to _Handler,
 * which updates the bar and text, or closes the dialog and shows a result box, on the thread that
 * owns the handler. Cancelling sets the flag, which the worker checks before every read.
 */
package com.cynoria.uuzodll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadCls {
	AlertDialog _AlertDialog = null;
	ProgressBar _ProgressBar = null;
	TextView _TextView = null;
	int progress = 0;
	/**
	 * Shared stop flag: true means the dialog is closed and the worker must stop. It starts true,
	 * so Thread_Download exits at once unless Start has cleared it; volatile makes a cancel from
	 * the UI thread visible to the worker.
	 */
	volatile Boolean AlertDialogIsCloseBoolean = true;

	String DownUrl = "";
	String _FileName = "";
	String SavePathDirName = "Uuzo";
	String savePath = "";

	public DownloadCls(String DownUrl_, String SavePathDirName_) {
		DownUrl = DownUrl_.toString();
		SavePathDirName = SavePathDirName_.toString();

		String[] arr = DownUrl.split("\\/");
		_FileName = arr[arr.length - 1].trim();
		savePath = Common.GetSDCardPath() + "/" + SavePathDirName + "/";
	}

	/**
	 * Built without a looper argument, so it runs on the looper of the thread that constructs this
	 * object; constructing on a thread without a looper throws.
	 */
	Handler _Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Code 1 redraws the bar and text from the shared progress field, 2 closes the
				// dialog and reports success, 3 closes it and reports failure, and 4 shows only an
				// install-failure box; any exception here is swallowed.
				if (msg.what == 1) {
					_ProgressBar.setProgress(progress);
					_TextView.setText(Common.context.getString(R.string.download_now) + progress + "%");
				} else if (msg.what == 2) {
					_AlertDialog.dismiss();
					AlertDialogIsCloseBoolean = true;
					new MessageBox().Show(Common.context, Common.context.getString(R.string.download), Common.context.getString(R.string.download_ok), "", Common.context.getString(R.string.ok));
				} else if (msg.what == 3) {
					_AlertDialog.dismiss();
					AlertDialogIsCloseBoolean = true;
					new MessageBox().Show(Common.context, Common.context.getString(R.string.download), Common.context.getString(R.string.download_fail), "", Common.context.getString(R.string.ok));
				} else if (msg.what == 4) {
					new MessageBox().Show(Common.context, Common.context.getString(R.string.download), Common.context.getString(R.string.install_fail), "", Common.context.getString(R.string.ok));
				}
			} catch (Exception ex) {

			}
		}

	};

	Thread Thread_Download = new Thread() {
		public void run() {
			try {
				URL url = new URL(DownUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// -1 when the server sends no length; the progress field is then never updated and
				// the bar stays at 0.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				try {

				File file = new File(savePath);
				// mkdir creates only the last folder level, so the SD card path itself must
				// already exist.
				if (!file.exists()) {
					file.mkdir();
				}
				File ApkFile = new File(savePath + _FileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				try {
				byte buf[] = new byte[1024];
				int count = 0;
				do {
					// Checked before each read, so Cancel stops the loop after at most the chunk
					// already being read, and no success message is sent.
					if (AlertDialogIsCloseBoolean == true) {
						break;
					}

					int numread = is.read(buf);
					count += numread;
					if (length > 0) {
						// Float division keeps the fraction: 262144 of 1048576 bytes gives 0.25,
						// so progress is 25.
						progress = (int) (((float) count / length) * 100);
					}
					_Handler.sendEmptyMessage(1);
					// A read of -1 marks the end of the stream, and the success message is posted
					// only from this branch.
					if (numread <= 0) {
						_Handler.sendEmptyMessage(2);
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);
				} finally {
					fos.close();
				}
				} finally {
					is.close();
				}
			} catch (Exception ex) {
				// A failure while connecting, creating the file or reading posts code 3, which
				// closes the dialog and shows the failure box.
				_Handler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * Call on the handler's thread and only once per instance: Thread_Download is a single field
	 * thread, and starting it a second time throws IllegalThreadStateException. Returns without
	 * effect when Common.context is null.
	 */
	public void Start() {
		if (Common.context == null) {
			return;
		}
		LinearLayout layout = new LinearLayout(Common.context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		_ProgressBar = new ProgressBar(Common.context, null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams pb_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pb_lp.setMargins(10, 10, 10, 0);
		layout.addView(_ProgressBar, pb_lp);

		_TextView = new TextView(Common.context, null, android.R.attr.textAppearanceMedium);
		_TextView.setText(Common.context.getString(R.string.download_now));
		_TextView.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams tv_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv_lp.setMargins(10, 10, 10, 10);
		layout.addView(_TextView, tv_lp);

		// Cleared before the worker starts; if it were left true, the worker's first check would
		// end the download before any read.
		AlertDialogIsCloseBoolean = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(Common.context);
		builder.setTitle(Common.context.getString(R.string.download));
		builder.setView(layout);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AlertDialogIsCloseBoolean = true;
			}
		});
		builder.setNegativeButton(Common.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				AlertDialogIsCloseBoolean = true;
			}
		});
		_AlertDialog = builder.create();
		// Not cancelable, so the dialog closes only through the Cancel button or the handler.
		_AlertDialog.setCancelable(false);
		_AlertDialog.show();

		Thread_Download.start();
	}
}
