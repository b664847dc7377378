package com.cynoria.uuzodll.impl;

/**
 * 功  能：0x数据帧的生成
 */
public interface Create0xImpl {

    /**
     * 功  能：生成整个数据帧（帧头、数据长度、数据体、异或校验、帧尾）
     */
    byte[] create0xInfo();
}
