/*
 * Creates the 0x84 builder for requesting latitude and longitude online. Like 0x82, it uses the
 * provider variant that receives a caller-supplied data id. It then produces a bodyless Create0x84
 * from a head for command code 0x84.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x84;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x84Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;

    /**
     * 0x84 * 客户端请求在线取经纬度
     *
     * @param inputMobileID 手机ID
     * @param factdataid    dataid
     */
   public Create0x84Factory(long inputMobileID, int factdataid) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottomNotHaveDataID(factdataid);
       MobileID =inputMobileID;
    }


    public Create0xImpl get0xData() {
        // Casting 0x84 to byte gives -124, which keeps the same bit pattern on the wire.
        return new Create0x84(dhab.getDataHead((byte) 0x84, MobileID), dhab.getDataBottom());
    }
}
