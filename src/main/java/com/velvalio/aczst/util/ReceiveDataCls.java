/*
 * Holds one received message: the command and sender header values, a receive time set at
 * construction, and the raw and body byte arrays.
 */
package com.velvalio.aczst.util;

import java.util.Date;

public class ReceiveDataCls
{
	public byte CmdID = 0x00;
	public byte MobileType = 0; //01安卓系统(Android) 、02苹果(IOS)、03塞班(symbole)、04其它、05 客户端、06 终端
	public long MobileID = 0;
	public int DataID = 0;
	
	public Date MessageReceiveTime = new Date(); //接收消息的时间
	
	public byte[] DataBytes ;
	public byte[] DataBody ;
	
	public ReceiveDataCls(byte CmdID_, byte MobileType_, long MobileID_, int DataID_ , byte[] DataBytes_ , byte[] DataBodyBytes_)
	{
		CmdID = CmdID_;
		MobileType = MobileType_;
		MobileID = MobileID_;
		DataID = DataID_;
		// The arrays are stored as passed, not copied.
		DataBytes = DataBytes_;
		DataBody = DataBodyBytes_;
	}

	
}
