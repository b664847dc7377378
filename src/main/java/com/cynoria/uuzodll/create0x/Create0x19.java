/*
 * Builds the byte frame for request 0x19. The frame is the supplied head bytes, a two-byte length,
 * an encrypted body holding the date/time fields and the bus id, a one-byte XOR check of that
 * body, and the bottom byte. The constructor only stores its inputs. create0xInfo does all the
 * work and rebuilds the frame from the same fields on every call.
 */
package com.cynoria.uuzodll.create0x;

import com.cynoria.uuzodll.Common;
import com.cynoria.uuzodll.impl.Create0xImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 0x19 * 客户端请求录音上传
 */
public class Create0x19 implements Create0xImpl {

    /**
     * Passed as the first argument to Common.SPYEncrypt, together with the plain body.
     */
    private long MobileID = 0;
    private Date NowDate;
    private String BusID;
    private byte[] dataHead;
    private byte dataBottom;

    public Create0x19(byte[] inputDataHead, byte inputDataBottom, long inputMobileID, Date inputDate, String inputBusID) {
        MobileID = inputMobileID;
        NowDate = inputDate;
        BusID = inputBusID;
        dataHead = inputDataHead;
        dataBottom = inputDataBottom;
    }

    public byte[] create0xInfo() {
        byte[] redata;
        try {
            List<Byte> data0xList = new ArrayList<Byte>();
            for (byte b : dataHead) {
                data0xList.add(b);
            }
            // The plain body is six date/time bytes, then a two-byte id length, then the id bytes.
            // Each date field is parsed from its two-digit text, so a minute of 45 is stored as
            // byte 45.
            List<Byte> contentList = new ArrayList<Byte>();
            //年
            contentList.add((byte) Integer.parseInt(Common.DateToStr(NowDate, "yy")));
            //月
            contentList.add((byte) Integer.parseInt(Common.DateToStr(NowDate, "MM")));
            //日
            contentList.add((byte) Integer.parseInt(Common.DateToStr(NowDate, "dd")));
            //时
            contentList.add((byte) Integer.parseInt(Common.DateToStr(NowDate, "HH")));
            //分
            contentList.add((byte) Integer.parseInt(Common.DateToStr(NowDate, "mm")));
            //秒
            contentList.add((byte) Integer.parseInt(Common.DateToStr(NowDate, "ss")));
            //取得buid转码bytes
            byte[] Tbuid = BusID.getBytes("UTF-16LE");
            //Tbuid buid长度
            byte[] bBytes = Common.ShortToBytes((short) Tbuid.length);
            // Indices 1 and then 0 of the ShortToBytes result are written. A five-character BusID
            // encodes to 10 UTF-16LE bytes, so this field carries 10.
            contentList.add(bBytes[1]);
            contentList.add(bBytes[0]);
            //buid
            for (byte b : Tbuid) {
                contentList.add(b);
            }
            //加密内容
            byte[] useContent = Common.SPYEncrypt(MobileID, Common.ListToBytes(contentList));
            //UseContent 长度
            byte[] dcBytes = Common.IntToBytes(useContent.length);
            // Only indices 3 and 2 of the four-byte IntToBytes result are written, so this length
            // field is two bytes wide. It measures the encrypted body, not the plain one.
            data0xList.add(dcBytes[3]);
            data0xList.add(dcBytes[2]);
            //contents
            for (byte b : useContent) {
                data0xList.add(b);
            }
            //异或
            data0xList.add(Common.FunXor(useContent));
            data0xList.add(dataBottom);
            redata = Common.ListToBytes(data0xList);
        } catch (Exception e) {
            // Any exception, including one from a null dataHead or BusID, returns an empty array
            // rather than a partial frame.
            redata = new byte[0];
        }
        return redata;
    }
}
