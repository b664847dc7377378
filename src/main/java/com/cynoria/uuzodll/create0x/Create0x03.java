/*
 * Builds a frame whose body is BusID as UTF-16LE bytes behind a two-byte count. Around the body go
 * the head bytes, a two-byte body length, a checksum byte and the tail byte. The body is assembled
 * in its own list first so that its total length is known before the outer length field is
 * written.
 */
package com.cynoria.uuzodll.create0x;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.Create0xImpl;

import java.util.ArrayList;
import java.util.List;

public class Create0x03 implements Create0xImpl {
    //region 成员变量
    private byte[] dataHead = null;//帧头
    private byte dataBottom;
    private String BusID;
    //endregion

    //region 构造方法
    public Create0x03(byte[] dataHead, byte dataBottom, String busId) {
        this.BusID = busId;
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
            // getBytes with a charset name throws the checked UnsupportedEncodingException; that,
            // or a null BusID, reaches the catch and yields an empty array.
            byte[] dataTemp = BusID.getBytes("UTF-16LE");
            byte[] dataTempHead = Common.ShortToBytes((short) dataTemp.length);
            dataBody.add(dataTempHead[1]);
            dataBody.add(dataTempHead[0]);
            for (byte b : dataTemp) {
                dataBody.add(b);
            }


            byte[] dataBodyTemp = Common.ListToBytes(dataBody);
            // For BusID "B1" the body is 2 + 4 = 6 bytes, and elements 3 and 2 of that 6 form the
            // two-byte length field.
            dataTemp = Common.IntToBytes(dataBodyTemp.length);
            by.add(dataTemp[3]);
            by.add(dataTemp[2]);
            for (byte b : dataBodyTemp) {
                by.add(b);
            }

            // In this frame the checksum slot is the constant 0 rather than a value computed from
            // the body.
            byte dataSum = 0x00;
            by.add(dataSum);

            by.add(dataBottom);
            return Common.ListToBytes(by);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
