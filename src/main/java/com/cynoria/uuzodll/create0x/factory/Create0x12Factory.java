/*
 * Creates the 0x12 builder for requesting client settings. It forwards the mobile id, date and bus
 * id to Create0x12, with a head for command code 18 and the provider's bottom byte.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x12;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

import java.util.Date;

public class Create0x12Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;

    /**
     * 0x12 * 客户端请求客户端设置信息
     *
     * @param inputDataHead   未使用
     * @param inputDataBottom 未使用
     * @param inputMobileID   手机ID
     * @param inputDate       当前服务器时间
     * @param inputBusID      车辆id
     */
    public Create0x12Factory(byte[] inputDataHead, byte inputDataBottom, long inputMobileID, Date inputDate, String inputBusID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        NowDate = inputDate;
        BusID = inputBusID;
    }

    public Create0xImpl get0xData() {
        // Decimal 18 equals 0x12. The head is requested anew on each call using the stored mobile
        // id.
        return new Create0x12(dhab.getDataHead((byte) 18, MobileID), dhab.getDataBottom(), MobileID, NowDate, BusID);
    }
}
