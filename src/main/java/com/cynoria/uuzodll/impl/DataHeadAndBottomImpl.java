package com.cynoria.uuzodll.impl;

/**
 * 功  能：数据帧的帧头帧尾生成
 */
public interface DataHeadAndBottomImpl {

    /**
     * 功  能：获取数据帧的帧头
     * @param PackID 帧ID 一字节
     * @param DataLength 四字节，写入帧头第4到7字节（各工厂传入的是MobileID）
     * @return 十字节的帧头
     */
    byte[] getDataHead(byte PackID, long DataLength);

    /**
     * 功  能：获取数据帧的帧尾
     */
    byte getDataBottom();
}
