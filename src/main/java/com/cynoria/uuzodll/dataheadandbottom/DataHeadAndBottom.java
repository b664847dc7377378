/*
 * Builds the 10-byte header and one-byte trailer (0x7F) of an outgoing data frame: two fixed
 * marker bytes, the caller's frame ID, four length bytes, a fixed type byte and a two-byte rolling
 * data ID. The ID comes from a static counter in CommonData that all instances share, and each
 * getDataHead call advances it.
 */
package com.cynoria.uuzodll.dataheadandbottom;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;
import com.cynoria.uuzodll.util.CommonData;

/**
 * 功  能：数据帧的帧头帧尾生成
 */

public class DataHeadAndBottom implements DataHeadAndBottomImpl {

    /**
     * 功  能：生成0x帧的ID，递增到10000以上后归0
     */
    private int CreateDataID(){
        CommonData.Create0x_DataID ++;
        // Past 10000 the counter wraps to 0, so IDs run 1..10000, then 0, 1 and on; e.g. 10000
        // becomes 10001, is reset and 0 is returned.
        if(CommonData.Create0x_DataID > 10000)
            CommonData.Create0x_DataID = 0;
        return CommonData.Create0x_DataID;
    }

    /**
     * 功  能：获取数据帧的帧头
     * @param PackID 帧ID 一字节
     * @param DataLength 数据长度 四字节
     * @return 十字节的帧头
     */
    @Override
    public byte[] getDataHead(byte PackID, long DataLength) {
        byte[] bytes = new byte[10];
        //固定帧头
        bytes[0] = 0x7E;//1
        bytes[1] = 0x5E;//2
        // 1 帧ID
        bytes[2] = PackID;//3
        //数据长度 四个字节
        byte[] lenByte = Common.LongToBytes(DataLength);
        // Copies indices 7 down to 4 of the eight-byte array in reverse order, keeping four of its
        // eight bytes.
        bytes[3] = lenByte[7];//4
        bytes[4] = lenByte[6];//5
        bytes[5] = lenByte[5];//6
        bytes[6] = lenByte[4];//7
        //数据类型枚举ID
        bytes[7] = 0x03;//8
        //数据ID
        byte[] DataIDByteStream = Common.IntToBytes(CreateDataID());
        // Only indices 3 and 2 are kept; the wrapped ID never exceeds 10000, which fits in two
        // bytes.
        bytes[8] = DataIDByteStream[3];   //  9
        bytes[9] = DataIDByteStream[2];   //  10
        return bytes;
    }

    @Override
    public byte getDataBottom() {
        return 0x7F;
    }
}
