/*
 * Creates the 0x16 dispatch-information request builder. It forwards the mobile id, date, bus id
 * and a setting-type byte to Create0x16, with the provider's head and bottom.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x16;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x16Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;
    private byte ParmType;//0x00:运营设置  0x01：特定车辆设置

    /**
     * 0x16 * 客户端请求调度信息
     *
     * @param inputMobileID  手机ID
     * @param inputNowDate   当前服务器时间
     * @param inputBusID     车辆id
     * @param inputParmType  类型 0x00:运营设置 0x01：特定车辆设置
     */
    public Create0x16Factory(long inputMobileID, Date inputNowDate, String inputBusID,byte inputParmType) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputNowDate;
        BusID = inputBusID;
        ParmType=inputParmType;
    }

    public Create0xImpl get0xData() {
        // Decimal 22 equals 0x16. The type byte is passed as the last argument, after the bus id.
        return new Create0x16(dhab.getDataHead((byte) 22, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID,ParmType);
    }
}
