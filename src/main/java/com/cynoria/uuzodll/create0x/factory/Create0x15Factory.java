/*
 * Creates the 0x15 firmware-upgrade request builder. get0xData hands a head for the command code,
 * the bottom byte, the mobile id, the date and the bus id to a new Create0x15.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x15;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x15Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;

    /**
     * 0x15 * 客户端请求升级固件版本
     *
     * @param inputMobileID 手机ID
     * @param inputNowDate  当前服务器时间
     * @param inputBusID    车辆id
     */
    public Create0x15Factory(long inputMobileID, Date inputNowDate, String inputBusID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputNowDate;
        BusID = inputBusID;
    }

    public Create0xImpl get0xData() {
        // Decimal 21 equals 0x15, keeping the head's command code in step with the class.
        return new Create0x15(dhab.getDataHead((byte) 21, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID);
    }
}
