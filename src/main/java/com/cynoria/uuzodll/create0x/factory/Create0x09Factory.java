/*
 * Creates the 0x09 builder for sending a string to be recharged. It forwards the mobile id, date,
 * bus id, a parameter-type byte and a content array to Create0x09, with a head for command code 9.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x09;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x09Factory implements Create0xFactoryImpl {

    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;
    private byte ParmType;
    /**
     * The array reference is kept as given, so any changes the caller makes before get0xData runs
     * reach the built request.
     */
    private byte[] ParmBytes;

    /**
     * 0x09 * 客户端请求发送将要充值字符
     *
     * @param inputMobileID  手机ID
     * @param inputNowDate   当前服务器时间
     * @param inputBusID     车辆id
     * @param inputParmType  类型 0x01 字符串 0x02 短信内容
     * @param inputParmBytes 内容
     */
    public Create0x09Factory(long inputMobileID, Date inputNowDate, String inputBusID, byte inputParmType, byte[] inputParmBytes) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputNowDate;
        BusID = inputBusID;
        // Per the doc, 0x01 means a plain string and 0x02 means SMS content; nothing here checks
        // the value.
        ParmType = inputParmType;
        ParmBytes = inputParmBytes;
    }

    public Create0xImpl get0xData() {
        return new Create0x09(dhab.getDataHead((byte) 9, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID, ParmType, ParmBytes);
    }
}
