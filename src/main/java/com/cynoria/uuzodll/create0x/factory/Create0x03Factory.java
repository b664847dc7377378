/*
 * Creates the 0x03 login request builder. The head comes from command code 3 and the mobile id,
 * and the bottom byte comes from the same provider. The bus id is passed on to Create0x03.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x03;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x03Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private String BusID;

    /**
     * 0x03 * 客户端请求登录
     *
     * @param inputMobileID 手机ID
     * @param inputBusID    车辆id
     */
    public Create0x03Factory(long inputMobileID, String inputBusID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        BusID = inputBusID;
    }

    public Create0xImpl get0xData() {
        // Here the mobile id is used only for the head: Create0x03 receives the bus id but not the
        // mobile id.
        return new Create0x03(dhab.getDataHead((byte) 3, MobileID), dhab.getDataBottom(), BusID);
    }
}
