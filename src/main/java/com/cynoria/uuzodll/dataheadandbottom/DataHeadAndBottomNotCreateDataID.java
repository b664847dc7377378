package com.cynoria.uuzodll.dataheadandbottom;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

/**
 * 功  能：数据帧的帧头帧尾生成，不加数据帧ID（用给定的数据ID，例如应答时回传服务器的数据ID）
 */

public class DataHeadAndBottomNotCreateDataID implements DataHeadAndBottomImpl {

    private int DataID = 0;

    public DataHeadAndBottomNotCreateDataID(int dataId) {
        this.DataID = dataId;
    }

    /**
     * 功  能：获取数据帧的帧头，与DataHeadAndBottom相同，只是第9、10字节是给定的数据ID
     * @param PackID 帧ID 一字节
     * @param DataLength 数据长度 四字节
     * @return 十字节的帧头
     */
    @Override
    public byte[] getDataHead(byte PackID, long DataLength) {
        byte[] bytes = new byte[10];
        //固定帧头
        bytes[0] = 0x7E;
        bytes[1] = 0x5E;
        //帧ID
        bytes[2] = PackID;
        //数据长度 四个字节
        byte[] lenByte = Common.LongToBytes(DataLength);
        bytes[3] = lenByte[7];
        bytes[4] = lenByte[6];
        bytes[5] = lenByte[5];
        bytes[6] = lenByte[4];
        //数据类型枚举ID
        bytes[7] = 0x03;
        //数据ID
        byte[] DataIDByteStream = Common.IntToBytes(DataID);
        bytes[8] = DataIDByteStream[3];
        bytes[9] = DataIDByteStream[2];
        return bytes;
    }

    @Override
    public byte getDataBottom() {
        return 0x7F;
    }
}
