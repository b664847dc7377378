/*
 * Creates the 0x07 GPS status upload builder. The mobile id reaches Create0x07 twice: once inside
 * the head built for command code 7, and once as its own argument alongside the date and bus id.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x07;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x07Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;

    /**
     * 0x07 * 客户端请求上传gps状态
     *
     * @param inputMobileID 计费器的手机ID
     * @param inputNowDate  当前服务器时间
     * @param inputBusID    车辆id
     */
    public Create0x07Factory(long inputMobileID, Date inputNowDate, String inputBusID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputNowDate;
        BusID = inputBusID;
    }

    public Create0xImpl get0xData() {
        // The date is passed as stored, so every call reuses the time given to the constructor.
        return new Create0x07(dhab.getDataHead((byte) 7, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID);
    }
}
