/*
 * Keeps one TCP connection to ServerIP:ServerPort alive using four background polling threads that
 * share the socket, the IsConnect flag and the outgoing byte queue. A connect thread rebuilds the
 * socket whenever IsConnect is false. The receive, send and offline-check threads clear IsConnect
 * on any error or silence, which hands control back to the connect thread. Connection changes go
 * to ConnectHandler as message 1 (connected) or 0 (lost or failed), and each received chunk goes
 * to ReceiveHandler. Callers construct the client, call Start or Service_Start exactly once, queue
 * data with SendBytesList_Add, and stop everything with Destroy.
 */
package com.cynoria.uuzodll;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Socket_TCPClient
{
	/**
	 * Checked by every thread loop; once true, each loop exits after its current sleep.
	 */
	public volatile Boolean IsDestroy = false;	
	public Socket _Socket =new Socket();	
	public String ServerIP = "";	
	public int ServerPort = 0;	
	/**
	 * Central handshake flag: only the connect threads set it true, while receive, send and
	 * offline-check set it false to force a reconnect.
	 */
	public Boolean IsConnect = false;
	/**
	 * Refreshed only on connect and on received data, not on sends, so a link that only sends
	 * still counts as silent.
	 */
	public Date LastActivitiesTime = new Date();		
	/**
	 * Silence limit used by the offline checker; only the three-argument constructor changes the
	 * default of 30.
	 */
	public long CheckOfflineTime = 30;			
	/**
	 * FIFO of pending packets; every access from the send thread, SendBytesList_Add and Destroy
	 * locks on the list itself.
	 */
	public List<byte[]> SendBytesList = new ArrayList<byte[]>();	
	public Handler ConnectHandler = null;		
	public Handler ReceiveHandler = null;		

	public Socket_TCPClient(String serverip, int serverport)
	{
		ServerIP = serverip.toString();
		ServerPort = Integer.valueOf(serverport);
	}

	public Socket_TCPClient(String serverip, int serverport, long checkofflinetime)
	{		
		ServerIP = serverip.trim();
		ServerPort = serverport;
		CheckOfflineTime = checkofflinetime;
	}

	/**
	 * Shuts down and closes the socket's streams but not the socket, and only while not destroyed
	 * and not connected.
	 */
	public void closeStream()
	{
		if (!IsDestroy)
		{
			if (!IsConnect)
			{
				if (_Socket != null)
				{
					try { _Socket.shutdownInput(); _Socket.shutdownOutput(); } catch (Exception e) { }
					try { _Socket.getInputStream().close(); _Socket.getOutputStream().close(); } catch (Exception e) { }						
				}
			}
		}
	}

	/**
	 * Runs the same reconnect loop as Thread_Socket_Connect; Service_Start uses this one instead.
	 */
	Thread Thread_Socket_Service_Connect = new Thread()
    { 
        public void run()
        { 
        	while (!IsDestroy)
			{ 
				if (!IsConnect)
				{
					// Tears down the old socket before replacing it; each step has its own try
					// because any of them may throw on a half-open socket.
					if (_Socket != null)
					{
						try { _Socket.shutdownInput(); _Socket.shutdownOutput(); } catch (Exception e) { }
						try { _Socket.getInputStream().close(); _Socket.getOutputStream().close(); } catch (Exception e) { }
						try { _Socket.close(); } catch (Exception e) { }
					}
				    
					try { Thread.sleep(1000); } catch (Exception ex) { }	
					
					try
					{
						// Blocks until connected or failed; on failure the loop retries about
						// every 4 seconds (1 s here plus 3 s below).
						_Socket = new Socket(ServerIP, ServerPort);
						LastActivitiesTime = new Date();
						IsConnect = true;
						if (ConnectHandler != null) ConnectHandler.sendMessage(ConnectHandler.obtainMessage(1));
				    }
					catch (Exception e)
					{
						IsConnect = false;
						if (ConnectHandler != null) ConnectHandler.sendMessage(ConnectHandler.obtainMessage(0));
					}
				}				
				try { Thread.sleep(3000); } catch (Exception ex) { }
			}
        } 
    };

	Thread Thread_Socket_Connect = new Thread()
    { 
        public void run()
        { 
        	while (!IsDestroy)
			{ 
				if (!IsConnect)
				{
					if (_Socket != null)
					{
						try { _Socket.shutdownInput(); _Socket.shutdownOutput(); } catch (Exception e) { }
						try { _Socket.getInputStream().close(); _Socket.getOutputStream().close(); } catch (Exception e) { }
						try { _Socket.close(); } catch (Exception e) { }
					}
				    
					try { Thread.sleep(1000); } catch (Exception ex) { }	
					
					try
					{
						_Socket = new Socket(ServerIP, ServerPort);
						LastActivitiesTime = new Date();
						IsConnect = true;
						if (ConnectHandler != null) ConnectHandler.sendMessage(ConnectHandler.obtainMessage(1));
				    }
					catch (Exception e)
					{
						IsConnect = false;
						if (ConnectHandler != null) ConnectHandler.sendMessage(ConnectHandler.obtainMessage(0));
					}
				}				
				try { Thread.sleep(3000); } catch (Exception ex) { }
			}
        } 
    };

	Thread Thread_Socket_Receive = new Thread()
	{ 
	    public void run()
	    { 
	    	byte[] databuffer;	    	
	    	while (!IsDestroy)
			{  
	    		if (IsConnect)
	    		{
	    			try
	    			{
	    				// Reads only what available() reports, so the thread never blocks and
	    				// still sees IsDestroy; data is handed over in chunks of whatever has
	    				// arrived within each 500 ms poll.
	    				InputStream _InputStream = _Socket.getInputStream();
	    				int avilablebt = _InputStream.available();
	    				if (avilablebt > 0)
	    				{
	    					databuffer = new byte[avilablebt];
	    					_InputStream.read(databuffer);
	    					if (ReceiveHandler != null) ReceiveHandler.sendMessage(ReceiveHandler.obtainMessage(0, databuffer));
	    					LastActivitiesTime = new Date();
	    				}								
					}
					catch (Exception e)
					{
						IsConnect = false;
						if (ConnectHandler != null) ConnectHandler.sendMessage(ConnectHandler.obtainMessage(0));
					}
				}
	    		try { Thread.sleep(500); } catch (Exception ex) { }
			} 
		} 
	};

	Thread Thread_Socket_Send = new Thread()
	{ 
	    public void run()
	    { 
	    	byte[] senddata;
	    	while (!IsDestroy)
			{	 
	    		try
				{
					if (SendBytesList.size() > 0)
					{
						if (IsConnect)
						{
							// Only peeks at the head under the lock and writes outside it; the
							// packet is removed only after a successful flush, so a failed write
							// leaves it queued for resending after reconnect.
							synchronized (SendBytesList)
							{
								senddata = SendBytesList.get(0);
							}
							 
							try
							{
								OutputStream oss = _Socket.getOutputStream();
								oss.write(senddata);
								oss.flush();
								synchronized (SendBytesList)
								{
									SendBytesList.remove(0);
								}
							}
							catch (Exception sex)
							{
								IsConnect = false;
								if (ConnectHandler != null) ConnectHandler.sendMessage(ConnectHandler.obtainMessage(0));
							}
						}
					}
				}
				catch (Exception ex) { }
	    		try { Thread.sleep(500); } catch (Exception ex) { }
			} 
		} 
	};

	Thread Thread_Socket_CheckOffline = new Thread()
	{ 
	    public void run()
	    { 
	    	while (!IsDestroy)
			{ 
	    		try
				{  
					if (IsConnect)
					{
						// Drops the connection once the time that Common.DateAddSeconds derives
						// from LastActivitiesTime and CheckOfflineTime is already past.
						if (Common.DateAddSeconds(LastActivitiesTime, CheckOfflineTime).before(new Date()))
						{
							IsConnect = false;
							if (ConnectHandler != null) 
							{
								ConnectHandler.sendMessage(ConnectHandler.obtainMessage(0));
							}
						}
					} 
				}
				catch (Exception ex) { }
				
	    		try { Thread.sleep(1000); } catch (Exception ex) { }
			} 
		} 
	};	

	/**
	 * Java threads can be started only once, so a second call to Start or Service_Start, or either
	 * call after Destroy, throws IllegalThreadStateException.
	 */
	public void Start()
	{  
		Thread_Socket_Connect.start();
		Thread_Socket_Receive.start();
		Thread_Socket_Send.start(); 		
		Thread_Socket_CheckOffline.start();
	} 

	public void Service_Start()
	{  
		Thread_Socket_Service_Connect.start();
		Thread_Socket_Receive.start();
		Thread_Socket_Send.start(); 		
		Thread_Socket_CheckOffline.start();
	} 

	public void Destroy()
	{ 
		// Set first so that every loop stops before the socket is torn down and nulled.
		IsDestroy = true;			    
		if (_Socket != null)
		{
			try { _Socket.shutdownInput(); _Socket.shutdownOutput(); } catch (Exception e) { }
			try { _Socket.getInputStream().close(); _Socket.getOutputStream().close(); } catch (Exception e) { }
			try { _Socket.close(); } catch (Exception e) { }
			_Socket = null;
		}
		IsConnect = false;
		synchronized (SendBytesList)
		{
			SendBytesList.clear();
		}
	} 

	public void SendBytesList_Add(byte[] senddata)
	{ 
		// Null and zero-length arrays are ignored; the array itself is queued, so later changes to
		// it by the caller affect what is sent.
		if (senddata ==null ||senddata.length<=0) return;
		synchronized (SendBytesList)
		{
			SendBytesList.add(senddata);
		} 
	} 	 
}
