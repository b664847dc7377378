/*
 * Creates the 0x82 builder for fetching client user information. Its head and bottom come from the
 * provider variant that takes a caller-supplied data id. get0xData combines these with command
 * code 0x82 and the mobile id to make a bodyless Create0x82.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x82;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x82Factory implements Create0xFactoryImpl {

    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;

    /**
     * 0x82 客户端请求获取客户端用户信息
     *
     * @param inputMobileID 手机ID
     * @param factdataid    dataid
     */
    public Create0x82Factory(long inputMobileID, int factdataid) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottomNotHaveDataID(factdataid);
        MobileID = inputMobileID;
    }

    public Create0xImpl get0xData() {
        // (byte) 0x82 is -126 as a signed Java byte, but it keeps the bit pattern 0x82.
        return new Create0x82(dhab.getDataHead((byte) 0x82, MobileID), dhab.getDataBottom());
    }
}
