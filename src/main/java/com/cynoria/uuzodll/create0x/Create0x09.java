package com.cynoria.uuzodll.create0x;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.Create0xImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Create0x09 implements Create0xImpl {
    //region 成员变量
    private byte[] dataHead = null;//帧头
    private byte dataBottom;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;
    private byte ParmType;
    private byte[] ParmBytes;
    //endregion

    //region 构造方法
    public Create0x09(byte[] dataHead, byte dataBottom, long MobileID, Date nowDate, String busId, byte parmType, byte[] parmBytes) {
        this.MobileID = MobileID;
        this.NowDate = nowDate;
        this.BusID = busId;
        this.ParmType = parmType;
        this.ParmBytes = parmBytes;
        this.dataHead = dataHead;
        this.dataBottom = dataBottom;
    }
    //endregion

    @Override
    public byte[] create0xInfo() {
        try {
            List<Byte> by = new ArrayList<Byte>();
            for (byte b : this.dataHead) {
                by.add(b);
            }

            List<Byte> dataBody = new ArrayList<Byte>();

            byte dataTemp;
            dataTemp = (byte) Integer.parseInt(Common.DateToStr(NowDate, "yy"));
            dataBody.add(dataTemp);
            dataTemp = (byte) Integer.parseInt(Common.DateToStr(NowDate, "MM"));
            dataBody.add(dataTemp);
            dataTemp = (byte) Integer.parseInt(Common.DateToStr(NowDate, "dd"));
            dataBody.add(dataTemp);
            dataTemp = (byte) Integer.parseInt(Common.DateToStr(NowDate, "HH"));
            dataBody.add(dataTemp);
            dataTemp = (byte) Integer.parseInt(Common.DateToStr(NowDate, "mm"));
            dataBody.add(dataTemp);
            dataTemp = (byte) Integer.parseInt(Common.DateToStr(NowDate, "ss"));
            dataBody.add(dataTemp);


            byte[] dataBusID = BusID.getBytes("UTF-16LE");
            byte[] dataBusIDHead = Common.ShortToBytes((short) dataBusID.length);
            dataBody.add(dataBusIDHead[1]);
            dataBody.add(dataBusIDHead[0]);
            for (byte b : dataBusID) {
                dataBody.add(b);
            }

            dataBody.add(ParmType);

            dataBody.add((byte) ParmBytes.length);
            for (byte b : ParmBytes) {
                dataBody.add(b);
            }

            byte[] dataEncrypt = Common.SPYEncrypt(MobileID, Common.ListToBytes(dataBody));
            byte[] dataLenTemp = Common.IntToBytes(dataEncrypt.length);
            by.add(dataLenTemp[3]);
            by.add(dataLenTemp[2]);

            for (byte b : dataEncrypt) {
                by.add(b);
            }

            byte dataSum = Common.FunXor(dataEncrypt);
            by.add(dataSum);

            by.add(dataBottom);
            return Common.ListToBytes(by);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
