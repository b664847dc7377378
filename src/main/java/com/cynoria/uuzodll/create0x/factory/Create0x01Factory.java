/*
 * Creates the 0x01 session request builder. It passes the user name and password to Create0x01
 * unchanged, alongside a head made from command code 1 and the mobile id.
 */
package com.cynoria.uuzodll.create0x.factory;

import com.cynoria.uuzodll.create0x.Create0x01;
import com.cynoria.uuzodll.dataheadandbottom.DataHeadAndBottomFactory;
import com.cynoria.uuzodll.impl.Create0xFactoryImpl;
import com.cynoria.uuzodll.impl.Create0xImpl;
import com.cynoria.uuzodll.impl.DataHeadAndBottomImpl;

public class Create0x01Factory implements Create0xFactoryImpl {
    private DataHeadAndBottomImpl dhab = null;
    private long MobileID = 0;
    private String UserName;
    private String UserPwd;

    /**
     * 0x01 * 客户端请求会话
     *
     * @param inputMobileID 手机ID
     * @param inputUser     用户名
     * @param inputPwd      用户密码
     */
    public Create0x01Factory(long inputMobileID, String inputUser, String inputPwd) {
        dhab = DataHeadAndBottomFactory.getCreate0xDataHeadAndBottom();
        MobileID = inputMobileID;
        UserName = inputUser;
        UserPwd = inputPwd;
    }

    public Create0xImpl get0xData() {
        // Each call requests a fresh head and returns a new Create0x01. The stored credentials are
        // passed as given, with no null or empty checks here.
        return new Create0x01(dhab.getDataHead((byte) 1, MobileID), dhab.getDataBottom(), UserName, UserPwd);
    }

}
