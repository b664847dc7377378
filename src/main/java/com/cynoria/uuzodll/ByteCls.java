/*
 * Builds the byte frames of a request protocol, one static builder per packet type, each returning
 * the whole frame or an empty array if any step throws. Every frame starts with the ten-byte head
 * from CreateDataHead and ends with the single 0x7f byte from CreateDataBottom; between them sit a
 * two-byte body length, the body and one checksum byte. Bodyless frames carry a zero length and a
 * zero checksum. The account frames carry length-prefixed UTF-16LE strings, and the dated frames
 * encrypt their body with Common.SPYEncrypt under packagePwd before measuring and checksumming it.
 * CreateDataID hands out dataID values from one shared static counter.
 */
package com.cynoria.uuzodll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ByteCls {

	/**
	 * Last value handed out by CreateDataID; shared by every caller in the process and reset only
	 * by the wrap in that method.
	 */
	static int _DataID = 0;
	
	/**
	 * Increments then wraps, so successive calls return 1, 2, ... 10000 and then 0 (10000 + 1
	 * exceeds the limit and resets), after which the cycle restarts at 1.
	 */
	public static int CreateDataID() {
		_DataID++;
		if ( _DataID > 10000 ) {
			_DataID = 0;
		}
		return _DataID;
	}

	/**
	 * Lays out the ten-byte head: two marker bytes, the type byte, four bytes taken from
	 * packagePwd, a constant byte 3 and two bytes taken from packageLength. Every builder here
	 * passes its dataID as packageLength, so the last two head bytes carry two bytes of that ID,
	 * not the body size.
	 */
	public static byte[] CreateDataHead(byte packageType, long packagePwd, int packageLength) {
		byte[] ret = new byte[10];
		ret[0] = '~';
		ret[1] = '^';
		ret[2] = packageType;
		// Only indexes 7 down to 4 of the converted long are copied, in that reversed order, so
		// just half of packagePwd's eight bytes reach the head.
		byte[] tb = Common.LongToBytes(packagePwd);
		ret[3] = tb[7];
		ret[4] = tb[6];
		ret[5] = tb[5];
		ret[6] = tb[4];
		ret[7] = 3;
		// Indexes 3 and 2 of the converted int are copied, reversed, so packageLength contributes
		// two of its four bytes.
		tb = Common.IntToBytes(packageLength);
		ret[8] = tb[3];
		ret[9] = tb[2];
		return ret;
	}

	/**
	 * Tail byte closing every frame, written after the checksum.
	 */
	public static byte CreateDataBottom() {
		return 0x7f;
	}
	
	/**
	 * Bodyless frame of fourteen bytes: ten head bytes, a zero two-byte length, a zero checksum
	 * and the tail. CreatData_02, _04, _82 and _84 differ from this one only in the type byte.
	 */
	public static byte[] CreatData_00(long packagePwd, int dataID) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			// The two bytes from ShortToBytes are appended second-first; every length field in
			// this class uses that same swapped order.
			data = Common.ShortToBytes((short) 0);
			list.add(data[1]);
			list.add(data[0]);
			list.add((byte) 0);
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/**
	 * Frame whose unencrypted body is two length-prefixed UTF-16LE strings, with a FunXor checksum
	 * over that body. For account "ab" and pwd "c" the body is 2+4+2+2 = 10 bytes, so the frame is
	 * 10 + 2 + 10 + 1 + 1 = 24 bytes. A null account or pwd throws inside the try and yields an
	 * empty array.
	 */
	public static byte[] CreatData_01(long packagePwd, int dataID,String account, String pwd) {
		try
		{
		    List<Byte> _list = new ArrayList<Byte>();
		    byte[] data = CreateDataHead((byte)0x01, packagePwd, dataID);
		    for (byte b : data)
		    {
		        _list.add(b);
		    }
		    List<Byte> list = new ArrayList<Byte>();
		    // UTF-16LE gives two bytes per basic-plane character, so the prefix is twice the
		    // character count; the cast to short wraps for strings over 32767 bytes.
		    byte[] tmpData = (account).getBytes("UTF-16LE");
		    data = Common.ShortToBytes((short)tmpData.length);
		    list.add(data[1]);
		    list.add(data[0]);
		    for (byte b : tmpData)
		    {
		        list.add(b);
		    }
		    tmpData = (pwd).getBytes("UTF-16LE");
		    data = Common.ShortToBytes((short)tmpData.length);
		    list.add(data[1]);
		    list.add(data[0]);
		    for (byte b : tmpData)
		    {
		        list.add(b);
		    }

		    // The inner list is assembled first so its total size is known before the two-byte
		    // length is written ahead of it in the outer list.
		    data = Common.ListToBytes(list);
		    tmpData = Common.IntToBytes(data.length);
		    _list.add(tmpData[3]);
		    _list.add(tmpData[2]);
		    for (byte b : data)
		    {
		        _list.add(b);
		    }

		    // The checksum covers only the body bytes, not the head or the length field.
		    _list.add(Common.FunXor(data));
		    _list.add(CreateDataBottom());
		    return Common.ListToBytes(_list);
		}
		catch (Exception e)
		{
		    return new byte[0];
		}

	}

	public static byte[] CreatData_02(long packagePwd, int dataID) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x02, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			data = Common.ShortToBytes((short) 0);
			list.add(data[1]);
			list.add(data[0]);
			list.add((byte) 0);
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/**
	 * Like CreatData_01 with the account string alone, but the checksum slot is written as zero
	 * instead of being computed.
	 */
	public static byte[] CreatData_03(long packagePwd, int dataID,String account) {
		try
		{
			List<Byte> _list = new ArrayList<Byte>();
		    byte[] data = CreateDataHead((byte)0x03, packagePwd, dataID);
		    for (byte b : data)
		    {
		        _list.add(b);
		    }
		    List<Byte> list = new ArrayList<Byte>();
		    byte[] tmpData = (account).getBytes("UTF-16LE");
		    data = Common.ShortToBytes((short)tmpData.length);
		    list.add(data[1]);
		    list.add(data[0]);
		    for (byte b : tmpData)
		    {
		        list.add(b);
		    }
		    tmpData = Common.ListToBytes(list);
		    data = Common.IntToBytes(tmpData.length);
		    _list.add(data[3]);
		    _list.add(data[2]);
		    for (byte b : tmpData)
		    {
		    	_list.add(b);
		    }

		    _list.add((byte)0x00);// checksum fixed at 0
		    _list.add(CreateDataBottom());
		    return Common.ListToBytes(_list);
		}
		catch (Exception e)
		{
		    return new byte[0];
		}
	}

	public static byte[] CreatData_04(long packagePwd, int dataID) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x04, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			data = Common.ShortToBytes((short) 0);
			list.add(data[1]);
			list.add(data[0]);
			list.add((byte) 0);
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/**
	 * Dated frame: a plain body of six date bytes plus the length-prefixed UTF-16LE account is
	 * encrypted with Common.SPYEncrypt keyed by packagePwd, and the length and FunXor checksum are
	 * then taken from the encrypted bytes. CreatData_12 and _15 build this same layout under their
	 * own type bytes; _08, _09, _10, _16 and _19 follow the pattern with their own fields.
	 */
	public static byte[] CreatData_07(long packagePwd, int dataID, Date clientTime, String account) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x07, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			// Each date field is formatted with Common.DateToStr, parsed as an int and narrowed to
			// one byte, so a time of 14:05:09 adds 14, 5 and 9; a string parseInt rejects throws
			// and the method returns an empty array.
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			tmpData = Common.ListToBytes(tmpList);
			// Encryption happens before the length is read, so the length field and checksum
			// describe the encrypted bytes rather than the plain body.
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static byte[] CreatData_08(long packagePwd, int dataID, Date clientTime, String account, byte cancel) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x08, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			// The cancel byte follows the account and is encrypted along with it.
			tmpList.add(cancel);
			
			tmpData = Common.ListToBytes(tmpList);
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}
	
	/**
	 * Extends the CreatData_08 body with a one-byte count of allowControlClientIDs followed by
	 * those bytes.
	 */
	public static byte[] CreatData_09(long packagePwd, int dataID, Date clientTime, String account, byte cancel, byte[] allowControlClientIDs) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x09, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			tmpList.add(cancel);
			
			// The count is the array length narrowed to a byte, so 3 IDs write 3 but 256 would
			// write 0; a null array throws and yields an empty result.
			tmpList.add((byte) allowControlClientIDs.length);
			for (byte b : allowControlClientIDs) {
				tmpList.add(b);
			}
			
			tmpData = Common.ListToBytes(tmpList);
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/**
	 * Same encrypted layout as CreatData_07 with one extra byte after the account.
	 */
	public static byte[] CreatData_10(long packagePwd, int dataID, Date clientTime, String account, byte accountBindCount) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x10, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			// accountBindCount follows the account as one raw byte inside the encrypted body.
			tmpList.add(accountBindCount);
			
			tmpData = Common.ListToBytes(tmpList);
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}
	
	
	
	public static byte[] CreatData_12(long packagePwd, int dataID, Date clientTime, String account) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x12, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			tmpData = Common.ListToBytes(tmpList);
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}
	

	public static byte[] CreatData_15(long packagePwd, int dataID, Date clientTime, String account) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x15, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			tmpData = Common.ListToBytes(tmpList);
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static byte[] CreatData_16(long packagePwd, int dataID, Date clientTime, String account, byte agree) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x16, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
			
			byte[] tmpData = (account).getBytes("UTF-16LE");
			data = Common.ShortToBytes((short) tmpData.length);
			tmpList.add(data[1]);
			tmpList.add(data[0]);
			for (byte b : tmpData) {
				tmpList.add(b);
			}
			
			// agree is the last plain byte before encryption.
			tmpList.add(agree);
			
			tmpData = Common.ListToBytes(tmpList);
			tmpData = Common.SPYEncrypt(packagePwd, tmpData);
			data = Common.IntToBytes(tmpData.length);
			list.add(data[3]);
			list.add(data[2]);
			for (byte b : tmpData) {
				list.add(b);
			}
			
			list.add(Common.FunXor(tmpData));
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}
	
	/**
	 * Same dated, encrypted layout as CreatData_07, but the string after the date is password.
	 */
	public static byte[] CreatData_19(long packagePwd, int dataID,Date clientTime,String password) {
		try
		{
		    List<Byte> list = new ArrayList<Byte>();
		    byte[] data = CreateDataHead((byte)0x19, packagePwd, dataID);
		    for (byte b : data)
		    {
		    	list.add(b);
		    }
		
		    List<Byte> tmpList = new ArrayList<Byte>();
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"yy")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"MM")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"dd")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"HH")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"mm")));
			tmpList.add((byte) Integer.parseInt(Common.DateToStr(clientTime,"ss")));
		    
		    byte[] tmpData = password.getBytes("UTF-16LE");
		    data = Common.ShortToBytes((short)tmpData.length);
		    tmpList.add(data[1]);
		    tmpList.add(data[0]);
		    for (byte b : tmpData)
		    {
		    	tmpList.add(b);
		    }
			
		    tmpData = Common.ListToBytes(tmpList);
	        tmpData = Common.SPYEncrypt(packagePwd, tmpData);
	        data = Common.IntToBytes(tmpData.length);
	        list.add(data[3]);
	        list.add(data[2]);
	        for (byte b : tmpData)
	        {
	        	list.add(b);
	        }
	        list.add(Common.FunXor(tmpData));
		    list.add(CreateDataBottom());
		    return Common.ListToBytes(list);
		}
		catch (Exception e)
		{
		    return new byte[0];
		}

	}

	
	/**
	 * Bodyless fourteen-byte frame with type byte 0x82; the cast makes it negative as a Java byte,
	 * but its bit pattern is written unchanged.
	 */
	public static byte[] CreatData_82(long packagePwd, int dataID) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x82, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			data = Common.ShortToBytes((short) 0);
			list.add(data[1]);
			list.add(data[0]);
			list.add((byte) 0);
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}
	
	/**
	 * Bodyless frame for type 0x84, built exactly like CreatData_00 apart from the type byte.
	 */
	public static byte[] CreatData_84(long packagePwd, int dataID) {
		try {
			List<Byte> list = new ArrayList<Byte>();
			byte[] data = CreateDataHead((byte) 0x84, packagePwd, dataID);
			for (byte b : data) {
				list.add(b);
			}
			data = Common.ShortToBytes((short) 0);
			list.add(data[1]);
			list.add(data[0]);
			list.add((byte) 0);
			list.add(CreateDataBottom());
			return Common.ListToBytes(list);
		} catch (Exception e) {
			return new byte[0];
		}
	}

}
