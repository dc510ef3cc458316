/*
 * Wraps Android's Base64 encoder behind a lazily created shared instance.
 */
package com.lanvelor.util;

import android.util.Base64;

public class Base64Util {
    private static Base64Util instance;
    public static Base64Util getInstance(){

        if(instance == null){
            instance = new Base64Util();
        }
        return instance;
    }

    public byte[] encodeBase64(byte[] source){

        // The DEFAULT flag wraps long output and ends it with a newline.
        return Base64.encode(source, Base64.DEFAULT);

    }

}
