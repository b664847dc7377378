/*
 * Creates the 0x19 recording-upload builder. get0xData builds a head for command code 25 (0x19)
 * with the mobile id. It hands that head, the bottom byte, the mobile id, the date and the bus id
 * to Create0x19, whose create0xInfo encrypts the date and bus id using the mobile id and frames
 * them.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x19;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x19Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;

    /**
     * 0x19 * 客户端请求录音上传
     *
     * @param inputMobileID 手机ID
     * @param inputNowDate  当前服务器时间
     * @param inputBusID    车辆id
     */
    public Create0x19Factory(long inputMobileID, Date inputNowDate, String inputBusID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputNowDate;
        BusID = inputBusID;
    }

    public Create0xImpl get0xData() {
        return new Create0x19(dhab.getDataHead((byte) 25, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID);
    }
}
