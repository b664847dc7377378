/*
 * Builds the bodyless frame for request 0x84, requesting latitude and longitude online. It copies
 * the head, then writes a zero length, a zero check byte and the bottom byte, giving four bytes
 * more than the head.
 */
package com.cynoria.uuzodll.create0x;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.Create0xImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x84 * 客户端请求在线取经纬度
 */
public class Create0x84 implements Create0xImpl {

    private byte[] dataHead;
    private byte dataBottom;

    public Create0x84(byte[] inputDataHead, byte inputDataBottom) {
        dataHead = inputDataHead;
        dataBottom = inputDataBottom;
    }

    public byte[] create0xInfo() {
        byte[] redata;
        try {
            List<Byte> data0xList = new ArrayList<Byte>();
            for (byte b : dataHead) {
                data0xList.add(b);
            }
            //useContent 长度
            byte[] dcBytes = Common.ShortToBytes((short) 0);
            data0xList.add(dcBytes[1]);
            data0xList.add(dcBytes[0]);
            //异或
            data0xList.add((byte) 0);
            data0xList.add(dataBottom);
            redata = Common.ListToBytes(data0xList);
        } catch (Exception e) {
            // A failure while building gives an empty array.
            redata = new byte[0];
        }
        return redata;
    }
}
