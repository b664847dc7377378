/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding under a fixed static key
 * and IV, carrying ciphertext as Android Base64 text; DesDecrypt reverses DesEncrypt. Both return
 * an empty input unchanged and swallow failures, returning an empty string.
 */
package com.cynoria.uuzodll;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESEncryptor {

	// 密钥 
    static byte[] UIKey = "CHANGEME".getBytes();
    // 向量
    static byte[] IV = { 0x02, (byte) 0x89, 0x71, 0x33, 0x19, -0x7a, 0x11, 0x25 };

    /**
     * DES加密
     */
    public static String DesEncrypt(String source) {
    	// The equals check sits outside the try, so a null source throws NullPointerException to
    	// the caller.
    	if(source.equals(""))
    		return source;
        String ret = "";
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UIKey, "DES"), new IvParameterSpec(IV));
            
            // getBytes uses the platform default charset, as does new String in DesDecrypt, so
            // round trips rely on both sides sharing it.
            byte[] bb = c.doFinal(source.getBytes());
            
            ret = Base64.encodeToString(bb, Base64.DEFAULT);

        } catch (Exception e) {
        	return "";
        }
        return ret;
    }

    /**
     * DES解密
     */
    public static String DesDecrypt(String source) {
    	if(source.equals(""))
    		return source;
    	
        String ret = "";
        try {
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UIKey, "DES"), new IvParameterSpec(IV));
            byte[] b = Base64.decode(source, Base64.DEFAULT);
            ret = new String(decryptCipher.doFinal(b));

        } catch (Exception e) {
        }
        
        return ret;
    }
}
