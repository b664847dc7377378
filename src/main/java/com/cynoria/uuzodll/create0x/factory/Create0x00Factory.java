/*
 * Creates the 0x00 login builder. The constructor obtains a head/bottom provider from
 * DataHeadAndBottomFactory and keeps the mobile id. get0xData asks that provider for a head built
 * from command code 0 and the id, plus the bottom byte, and wraps both in a new Create0x00.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x00;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x00Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;

    /**
     * 0x00 登录设备
     *
     * @param inputMobileID 手机ID
     */
    public Create0x00Factory(long inputMobileID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
    }

    public Create0xImpl get0xData() {
        return new Create0x00(dhab.getDataHead((byte) 0, MobileID), dhab.getDataBottom());
    }
}
