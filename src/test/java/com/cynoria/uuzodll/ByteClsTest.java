package com.cynoria.uuzodll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A TCP frame built by ByteCls decodes back field by field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library needs none of the app's start-up
public class ByteClsTest {

    @Test
    public void creatData07DecodesBack() throws Exception {
        long mobileId = 0xF1E2D3C4L;
        String busId = "123456789";
        Date time = Common.StrToDate("2024-03-05 14:07:09", "yyyy-MM-dd HH:mm:ss");

        byte[] frame = ByteCls.CreatData_07(mobileId, 0x0102, time, busId);

        assertArrayEquals(new byte[]{0x7E, 0x5E, 0x07, (byte) 0xC4, (byte) 0xD3, (byte) 0xE2, (byte) 0xF1, 0x03, 0x02, 0x01},
                Arrays.copyOf(frame, 10));
        int len = (frame[10] & 0xFF) | (frame[11] & 0xFF) << 8;
        assertEquals(len + 14, frame.length);
        byte[] body = Arrays.copyOfRange(frame, 12, 12 + len);
        byte xor = 0;
        for (byte b : body) {
            xor ^= b;
        }
        assertEquals(xor, frame[12 + len]);
        assertEquals(0x7F, frame[13 + len]);

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(new byte[]{24, 3, 5, 14, 7, 9});
        byte[] id = busId.getBytes("UTF-16LE");
        plain.write(id.length);
        plain.write(id.length >> 8);
        plain.write(id);
        assertFalse(Arrays.equals(plain.toByteArray(), body));
        assertArrayEquals(plain.toByteArray(), Common.SPYEncrypt(mobileId, body));
    }
}
