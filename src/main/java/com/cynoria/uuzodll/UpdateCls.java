/*
 * Downloads a package file from a URL into a folder under the SD card path, shows progress in a
 * non-cancelable dialog, and then opens the system package installer on the file. Start builds the
 * dialog and launches the download thread, which reports back to _Handler with message 1
 * (progress), 2 (finished, install), or 3 (failed). Install errors come back as message 4. The
 * dialog's cancel button sets AlertDialogIsCloseBoolean, which the download loop polls before each
 * read to stop early without installing.
 */
package com.cynoria.uuzodll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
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

public class UpdateCls
{		
	AlertDialog _AlertDialog =null;
	ProgressBar _ProgressBar =null;	
	TextView _TextView =null;
	/**
	 * Percent written by the download thread and read by _Handler when it refreshes the dialog.
	 */
	int progress =0;
	Boolean AlertDialogIsCloseBoolean =true;	
	String DownUrl ="",_FileName ="", SavePathDirName="Uuzo",savePath="";
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs UpdateCls; that
	 * thread must have a Looper (normally the UI thread) for the dialog updates to work.
	 */
	Handler _Handler =new Handler()
	{ 
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg.what == 1)
				{
					_ProgressBar.setProgress(progress);			
					_TextView.setText(Common.context.getString(R.string.download_now)+progress + "%");	
				}
				else if (msg.what == 2)
				{
					_AlertDialog.dismiss();
					AlertDialogIsCloseBoolean =Boolean.TRUE;
					installApk();
				}
				else if (msg.what == 3)
				{
					_AlertDialog.dismiss();
					AlertDialogIsCloseBoolean =Boolean.TRUE;
					new MessageBox().Show(Common.context,Common.context.getString(R.string.update_soft), Common.context.getString(R.string.download_fail), "", Common.context.getString(R.string.ok));
				}
				else if (msg.what == 4)
				{
					new MessageBox().Show(Common.context, Common.context.getString(R.string.update_soft), Common.context.getString(R.string.install_fail), "",  Common.context.getString(R.string.ok));
				}								
			}
			catch (Exception e) { }
		}
	};	
	public UpdateCls(String downurl,String savepathdirname) 
	{
		DownUrl=downurl.toString();
		SavePathDirName =savepathdirname.toString();
		// The file name is the text after the last '/', with ".zip" turned into ".apk"; for
		// example a URL ending in "/files/app.zip" saves as "app.apk".
		String[] urls=DownUrl.split("\\/");
		_FileName =urls[urls.length-1].trim();
		_FileName =_FileName.replace(".zip", ".apk");
		savePath =Common.GetSDCardPath() + "/"+SavePathDirName+"/";
	} 
	public void Start()
	{ 
		// Without Common.context nothing is shown and no download starts.
		if(Common.context==null) return;
		LinearLayout hlinear = new LinearLayout(Common.context);
		hlinear.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hlinear.setOrientation(LinearLayout.VERTICAL);

		_ProgressBar = new ProgressBar( Common.context,null,android.R.attr.progressBarStyleHorizontal );					
		LinearLayout.LayoutParams pparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pparams.setMargins(10, 10, 10, 0); 
		hlinear.addView(_ProgressBar, pparams);  
		 
 		_TextView = new TextView(Common.context,null, android.R.attr.textAppearanceMedium);
		_TextView.setText(Common.context.getString(R.string.download_now));
		_TextView.setGravity(Gravity.CENTER_HORIZONTAL); 
		LinearLayout.LayoutParams t1params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		t1params.setMargins(10, 10, 10, 10); 
		hlinear.addView(_TextView, t1params);  

		// Cleared before the thread starts so the loop does not stop at its first check.
		AlertDialogIsCloseBoolean =false;
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(Common.context);
		alertdialog.setTitle(Common.context.getString(R.string.update_soft));		
		alertdialog.setView(hlinear); 
		alertdialog.setOnCancelListener(new OnCancelListener()
		{ 
			@Override
			public void onCancel(DialogInterface dialog)
			{  
				AlertDialogIsCloseBoolean =true;
			}
		});	
		alertdialog.setNegativeButton(Common.context.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{ 
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss(); 
				AlertDialogIsCloseBoolean =true;
			}
		});
		_AlertDialog =alertdialog.create() ;
		_AlertDialog.setCancelable(false);
		_AlertDialog.show();
		
		// Thread_Download is a single Thread, so Start can succeed only once per instance.
		Thread_Download.start();						
	} 	
	Thread Thread_Download = new Thread() 
	{
		public void run()
		{ 
			int _lenght=0;			 
			int progresschange=0;			
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try 
			{
				URL url = new URL(DownUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();  
				_lenght = conn.getContentLength();
				is = conn.getInputStream();  
				File file = new File(savePath);  
				// mkdir creates only the last folder level, so the SD card path itself must
				// already exist.
				if (!file.exists()) file.mkdir();  
				File ApkFile = new File(savePath + _FileName);
				fos = new FileOutputStream(ApkFile);				 
				byte buf[] = new byte[1024]; 
				int numread = 0;				
				do
				{					
					// Set when the user cancels; breaking here skips message 2, so nothing is
					// installed and the partial file stays on disk.
					if(AlertDialogIsCloseBoolean) break; 
					numread=is.read(buf);
					progresschange = progresschange + numread;  
					// Worked example: after 512000 of 1024000 bytes, progress is 50.
					progress =(int) (((float) progresschange / _lenght) * 100);												
					_Handler.sendEmptyMessage(1); 
					// A read of -1 means end of stream; message 2 then closes the dialog and
					// starts the install.
					if (numread <= 0)
					{
						_Handler.sendEmptyMessage(2); 
						break;
					} 
					fos.write(buf, 0, numread);
				} 
				while (true); 
				fos.close(); 
				is.close();
			}
			catch (Exception e) { _Handler.sendEmptyMessage(3);  }			
			finally
			{
				// Repeats the closes so that the streams and the connection are also released when
				// the loop ends early or throws.
				try { if (fos != null) fos.close(); } catch (Exception e) { }
				try { if (is != null) is.close(); } catch (Exception e) { }
				if (conn != null) conn.disconnect();
			}
		}		
	};

	void installApk() 
	{ 
		try
		{
			File file = new File(savePath + _FileName);
			// A missing file is skipped silently, with no message.
			if (!file.exists()) return;			 
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			Common.context.startActivity(i); 
		}
		catch (Exception ex) { _Handler.sendEmptyMessage(4);  }
	}  
}
