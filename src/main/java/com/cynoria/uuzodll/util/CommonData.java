package com.cynoria.uuzodll.util;

/**
 * 功  能：整个项目的公共数据
 */

public class CommonData {

    /**
     * Holds the last ID issued, always 0…10000. Starts at 0, so the first frame gets 1.
     */
    public static int Create0x_DataID = 0;//0x所占用的生成帧ID器，递增计算

}
