/*
 * Static factory for frame header/trailer generators: one method returns a new DataHeadAndBottom
 * on each call, sharing the static ID counter, and the other builds a variant from a given frame
 * ID.
 */
package com.cynoria.uuzodll.dataheadandbottom;

import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

/**
 * 功  能：数据帧的帧头帧尾生成的工厂
 */

public class DataHeadAndBottomFactory {

    /**
     * 功  能：获取协议0x的帧头生成器
     */
    public static DataHeadAndBottomImpl getCreate0xDataHeadAndBottom(){
        return new DataHeadAndBottom();
    }

    /**
     * 功  能：获取协议0x的帧头生成器，不加数据帧ID
     */
    public static DataHeadAndBottomImpl getCreate0xDataHeadAndBottomNotHaveDataID(int PackID){
        return new DataHeadAndBottomNotCreateDataID(PackID);
    }
}
