/*
 * Creates the 0x02 request builder. get0xData requests a head for command code 2 and the stored
 * mobile id from the shared provider, then passes it and the bottom byte to a new Create0x02.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x02;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x02Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;

    public Create0x02Factory(long inputMobileID) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
    }

    public Create0xImpl get0xData() {
        return new Create0x02(dhab.getDataHead((byte) 2, MobileID), dhab.getDataBottom());
    }


}
