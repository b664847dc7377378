/*
 * Creates the 0x08 device-control request builder. It passes the mobile id, date, bus id and a
 * control-type byte to Create0x08, with a head for command code 8.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x08;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x08Factory implements Create0xFactoryImpl {

    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;
    /**
     * Stored as a raw byte with no range check. Per the constructor's doc, 0x00 to 0x04 select
     * recharge, upgrade, interconnect, online parameter setting and online parameter reading.
     */
    private byte CtrlType;

    /**
     * 0x08 *客户端请求控制车辆终端设备，如：充值，升级等等
     *
     * @param inputMobileID  手机ID
     * @param inputNowDate   当前服务器时间
     * @param inputBusID     车辆id
     * @param inputCtrlType  类型 0x00:充值 0x01 设备升级 0x02 互联互通（只用于功能了解，用于正常业务将被忽略）0x03 在线参数设置 0x04 在线取参数功能
     */
    public Create0x08Factory(long inputMobileID, Date inputNowDate, String inputBusID, byte inputCtrlType) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputNowDate;
        BusID = inputBusID;
        CtrlType = inputCtrlType;
    }

    public Create0xImpl get0xData() {
        // A new head is requested and a new Create0x08 built on each call. The stored values
        // themselves are not changed.
        return new Create0x08(dhab.getDataHead((byte) 8, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID, CtrlType);
    }
}
