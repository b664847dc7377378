/*
 * Builds the frame for request 0x82, which has no body. The frame is the head bytes, a two-byte
 * length of zero, a zero check byte and the bottom byte. Unless an exception occurs, the result is
 * four bytes longer than the head.
 */
package com.cynoria.uuzodll.create0x;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.Create0xImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x82 * 客户端请求获取客户端用户信息
 */
public class Create0x82 implements Create0xImpl {

    private byte[] dataHead;
    private byte dataBottom;

    public Create0x82(byte[] inputDataHead, byte inputDataBottom) {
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
            // On failure the caller gets a zero-length array.
            redata = new byte[0];
        }
        return redata;
    }
}
