/*
 * Builds a frame with no body: the caller's head bytes, a two-byte length field holding zero, a
 * zero checksum byte and the caller's tail byte. The result is dataHead.length + 4 bytes.
 */
package com.cynoria.uuzodll.create0x;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.Create0xImpl;

import java.util.ArrayList;
import java.util.List;

public class Create0x00 implements Create0xImpl {
    //region 成员变量
    private byte[] dataHead = null;//帧头
    private byte dataBottom;
    //endregion

    //region 构造方法
    public Create0x00(byte[] dataHead, byte dataBottom) {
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

            // Index 1 of the converted value is written before index 0, the same order every
            // length field in these frames uses.
            byte[] dataLenBytes = (Common.ShortToBytes((short) 0));
            by.add(dataLenBytes[1]);
            by.add(dataLenBytes[0]);

            byte dataSum = 0;
            by.add(dataSum);

            by.add(dataBottom);
            return Common.ListToBytes(by);
        } catch (Exception e) {
            // Any exception, such as a null dataHead, yields an empty array rather than a frame.
            return new byte[0];
        }
    }
}
