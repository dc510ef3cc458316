/*
 * Exposes string encrypt and decrypt routines implemented in the native encrypt library, loaded
 * when the class is first used.
 */
package com.common.util;

public class CryptUtil {
    static {
        System.loadLibrary("encrypt");
    }

    public native String ifc_decrypt(String str);

    public native String ifc_decrypt_ex(String str);

    public native String ifc_encrypt(String str);

    public native String ifc_encrypt_ex(String str);
}
