/*
 * Creates the 0x04 request builder. It keeps only the mobile id, and on each get0xData call it
 * pairs a head built for command code 4 with the provider's bottom byte in a new Create0x04.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x04;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x04Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;

    /**
     * 0x04
     *
     * @param inputMobileID 手机ID
     */
    public Create0x04Factory(long inputMobileID) {
        // The provider is fetched once here and reused by every later get0xData call.
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
    }

    public Create0xImpl get0xData() {
        return new Create0x04(dhab.getDataHead((byte) 4, MobileID), dhab.getDataBottom());
    }
}
