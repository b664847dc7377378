/*
 * Downloads a file from a URL into a folder under Common.GetSDCardPath while a modal dialog shows
 * a horizontal progress bar, then opens the package installer on the saved file. Start builds the
 * dialog and starts Thread_Download, which copies the response in 1 KB chunks and posts what-codes
 * to _Handler: 1 for progress, 2 for finished, 3 for failure. The handler updates the views,
 * closes the dialog, then calls installApk, which posts 4 if launching fails. The worker and UI
 * thread share progress and AlertDialogIsCloseBoolean, and Start can succeed only once per
 * instance because a Thread starts once.
 */
package com.cynoria.uuzodll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateCls2
{
	AlertDialog _AlertDialog = null;
	ProgressBar _ProgressBar = null;
	TextView _TextView = null;
	int progress = 0;
	/**
	 * True means the download loop must stop; Start sets it false just before the thread begins,
	 * and Cancel or finishing sets it back.
	 */
	Boolean AlertDialogIsCloseBoolean = true;
	String DownUrl = ""; //下载地址
	String _FileName = ""; //文件名
	String SavePathDirName = "Uuzo"; //保存文件夹名 
	Activity _ThisActivity;
	String savePath = "";
	
	public UpdateCls2(Activity Activity1,String DownUrl, String SavePathDirName)
	{
		//传递当前Activity
		this._ThisActivity = Activity1;
		
		//传递 DownUrl 下载地址
		this.DownUrl = DownUrl.toString();
		
		//传递 SavePathDirName 保存文件夹名
		this.SavePathDirName = SavePathDirName.toString();
		
		//获取文件名
		String[] _fileName = this.DownUrl.split("\\/");
		// Takes the text after the last '/', e.g. ".../pkg/app.zip" gives "app.zip", which the
		// next line turns into "app.apk".
		this._FileName = _fileName[_fileName.length-1].trim();
		this._FileName = _FileName.replace(".zip", ".apk"); //不支持压缩包类型
		
		// Ends with "/" so Thread_Download and installApk can append _FileName directly.
		savePath = Common.GetSDCardPath( _ThisActivity) + "/" + this.SavePathDirName + "/";

	}
	
	
	
	public void Start()
	{
		
		// Without an activity no dialog can be built, so the download is never started.
		if (this._ThisActivity==null)
		{
			return; 
		}
		
		
		//加载进度条布局
		LinearLayout layout = new LinearLayout(this._ThisActivity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		//进度条
		this._ProgressBar = new ProgressBar(this._ThisActivity, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams _LinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_LinearLayout.setMargins(10, 10, 10, 0); 	
		layout.addView(this._ProgressBar, _LinearLayout);
        
		//显示标题
		this._TextView = new TextView(this._ThisActivity, null, android.R.attr.textAppearanceMedium);
		this._TextView.setText("正在下载...");
		this._TextView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams _LinearLayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _LinearLayout1.setMargins(10, 10, 10, 10);
        layout.addView(this._TextView, _LinearLayout1); 
        
        //判断是否可以关闭窗口
        this.AlertDialogIsCloseBoolean = false;
         
        //定义提示框
        AlertDialog.Builder _AlertDialogBuilder = new AlertDialog.Builder(this._ThisActivity); 
        _AlertDialogBuilder.setTitle("软件更新");
        _AlertDialogBuilder.setView(layout);
        _AlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				AlertDialogIsCloseBoolean = true;
			}
		});
        _AlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// dismiss does not fire the OnCancelListener, so the flag is set here as well.
				arg0.dismiss();
				AlertDialogIsCloseBoolean = true;
			}
        });
        
        _AlertDialog = _AlertDialogBuilder.create();
        // Back-key cancelling is disabled, leaving the Cancel button or a handler message as the
        // only ways to close the dialog.
        _AlertDialog.setCancelable(false); 
        _AlertDialog.show();

        //开始下载
        this.Thread_Download.start();
        
	} 
	
	/**
	 * Built with no Looper, so it posts to the thread that constructs this object; construct on
	 * the UI thread so the view updates run there.
	 */
	Handler _Handler = new Handler()
	{
		public void handleMessage (Message msg)
		{
			try
			{
				if (msg.what ==1)
				{
					_ProgressBar.setProgress(progress);
					_TextView.setText("正在下载... " + progress + "%");
				}
				else if (msg.what ==2)
				{
					_AlertDialog.dismiss();
					AlertDialogIsCloseBoolean = true;
					
					// Runs only after the dialog is gone and the stop flag is set.
					installApk();
				}
				else if (msg.what ==3)
				{
					_AlertDialog.dismiss();
					AlertDialogIsCloseBoolean = true;
					MessageBox _MessageBox = new MessageBox(); 
					_MessageBox.Show(_ThisActivity, "软件更新", "下载失败", "", "确定");
				}
				else if (msg.what ==4)
				{
					MessageBox _MessageBox = new MessageBox(); 
					_MessageBox.Show(_ThisActivity, "软件更新", "安装失败", "", "确定");
				}
				
			}
			catch (Exception e)
			{
			}
		}
	};
	
	Thread Thread_Download = new Thread()
	{
		public void run()
		{

			InputStream is = null;
			FileOutputStream fos = null;
			try
			{
				URL url = new URL(DownUrl);
				
				HttpURLConnection _HttpURLConnection = (HttpURLConnection)url.openConnection(); 
				_HttpURLConnection.connect();
				int length = _HttpURLConnection.getContentLength();
				
				is = _HttpURLConnection.getInputStream();  
				
				File file = new File(savePath);
				if (!file.exists()) 
				{
					// mkdir creates only the last folder of savePath.
					file.mkdir();
				}
				final File ApkFile = new File(savePath + _FileName);
				
				
				fos = new FileOutputStream(ApkFile);  
				
				int count = 0;
				byte[] buf = new byte[1024];  
				do
				{
			    	// Checked before each read, so Cancel stops within one chunk, keeps the
			    	// partial file and sends no message, so nothing is installed.
			    	if (AlertDialogIsCloseBoolean==true)
					{
						break;
					}
					
					int numread = is.read(buf);
					count += numread;
					// Percentage of bytes received, e.g. count 51200 of length 204800 gives 0.25 *
					// 100 = 25.
					progress =(int)(((float)count / length) * 100);
										
					_Handler.sendEmptyMessage(1);
					// read returns -1 at end of stream, which is treated as a finished download.
					if(numread <= 0)
					{	
						_Handler.sendEmptyMessage(2);
						break;
					}else{
						fos.write(buf, 0, numread);
					} 
				} while ( true );
				fos.close();
				is.close(); 
			}
			catch (Exception ex)
			{
				// Any failure from the URL, connection, folder, file or writes ends here as
				// what-code 3.
				_Handler.sendEmptyMessage(3);
			}
			finally
			{
				try { if (fos != null) fos.close(); } catch (Exception e) { }
				try { if (is != null) is.close(); } catch (Exception e) { }
			}

		}
	};
	
	void installApk()
	{
		try
		{
			final File ApkFile = new File(savePath + _FileName);
			// A missing file returns without showing any message.
			if (!ApkFile.exists()) return;
			Intent _Intent = new Intent(Intent.ACTION_VIEW);
			_Intent.setDataAndType(Uri.parse("file://" + ApkFile.toString()), "application/vnd.android.package-archive");
	        _ThisActivity.startActivity(_Intent);
		}
		catch(Exception ex)
		{
			_Handler.sendEmptyMessage(4);
		}
    }
	
	
	
	
}
