/*
 * Builds signed, and optionally encrypted, request payloads. A cached map of device and app fields
 * is merged with caller data. computeSign makes an MD5 over the sorted non-blank fields plus a key
 * taken from DeviceInfo.extraInfo, and adds it as "sign". The map is then serialized to JSON, and
 * for query strings it is encrypted through CryptUtil and URL-encoded. Callers must get the object
 * from getInstance, which also creates the CryptUtil the encrypt and decrypt methods use.
 */
package com.lanvelor.util;

import android.os.Build;
import android.text.TextUtils;

import com.common.util.CryptUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class RequestSigner {
    private static RequestSigner instance;

    /**
     * Created only in getInstance, together with the singleton.
     */
    private static CryptUtil cryptUtil;

    private RequestSigner(){
        AppLogger.getInstance();
    }

    /**
     * Built once and reused. On reuse only "launcher" is refreshed, so the other values keep what
     * they read first. Signing adds "sign" to this same map, and computeSign removes any old sign
     * before hashing.
     */
    private static Map<String, String> commonParams;

    public static Map<String, String> getCommonParams(){
        if(commonParams != null && commonParams.size() > 0){
            commonParams.put("launcher", DeviceInfo.extraInfo);
            return commonParams;
        }
        commonParams = new HashMap<>();
        commonParams.put("brand", Build.BRAND);
        commonParams.put("system", Build.VERSION.RELEASE);
        commonParams.put("model", Build.MODEL);
        commonParams.put("launcher", DeviceInfo.extraInfo);
        commonParams.put("launches", LauncherUtil.getLauncherPackages());
        commonParams.put("serial", DeviceInfo.getSerialNumber());
        commonParams.put("mac", DeviceInfo.getEthMac());
        commonParams.put("wifimac", DeviceInfo.getWifiMac());
        commonParams.put("versioncode", DeviceInfo.getVersionCode());
        commonParams.put("versionname", DeviceInfo.getVersionName());
        commonParams.put("pkgname", DeviceInfo.getPackageName());
        commonParams.put("clienttype", "1");
        return commonParams;
    }

    /**
     * Adds the sign into the given map, so the caller's map is changed.
     */
    private String signAndSerializeJson(Map<String, String> dataMap){
        String sign = computeSign(dataMap);
        dataMap.put("sign", sign);
        return serializeParams(dataMap, 2);
    }

    public static synchronized RequestSigner getInstance() {
        if (instance == null) {
            instance = new RequestSigner();
            cryptUtil = new CryptUtil();
        }
        return instance;
    }

    /**
     * Empty input, or any failure inside CryptUtil, gives "".
     */
    public String decrypt(String ct) {
        if(TextUtils.isEmpty(ct)) return "";
        String pt = "";
        try {
            pt =  cryptUtil.ifc_decrypt_ex(ct);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pt;
    }

    public String encrypt(String pt) {
        if(TextUtils.isEmpty(pt)) return "";
        String ct = "";
        try {
            ct = cryptUtil.ifc_encrypt_ex(pt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ct;
    }

    /**
     * Steps: sign the map (the caller's map gains "sign"), serialize it to JSON, encrypt, then
     * URL-encode. If UTF-8 is reported unsupported, the raw ciphertext is returned instead.
     */
    public String buildEncodedSignedQuery (final Map<String, String> dataMap) {
        String serializedQueryStr;
        String encodedQueryStr;
        String sign = computeSign(dataMap);
        dataMap.put("sign", sign);
        serializedQueryStr = serializeParams(dataMap, 2);
        try {
            encodedQueryStr = URLEncoder.encode(encrypt(serializedQueryStr), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedQueryStr = encrypt(serializedQueryStr);
        }
        return encodedQueryStr;
    }

    public String getEncodedCommonParams() {
        return buildEncodedSignedQuery(getCommonParams());
    }

    /**
     * Common fields are copied over the caller's map, so they replace caller values with the same
     * keys. The result is signed JSON, not encrypted.
     */
    public String buildRequestBody(Map<String, String> dataMap){
        if(dataMap == null || dataMap.size() == 0){
            dataMap = getCommonParams();
        }else{
            dataMap.putAll(getCommonParams());
        }
        return signAndSerializeJson(dataMap);
    }


    /**
     * Type 0 gives CDATA-wrapped XML, type 1 gives key=value pairs joined by "&", type 2 gives
     * JSON, and any other type gives null. Field order follows the map's iteration order. Type 1
     * on an empty map throws StringIndexOutOfBoundsException, because lastIndexOf returns -1.
     */
    public String serializeParams(Map<String, String> params, int serializerType){
        String serialized = null;

        // Removes "md5" from the caller's map, not only from the output.
        params.remove("md5");

        Set<String> keys = params.keySet();
        StringBuilder sb = new StringBuilder();
        switch(serializerType) {
            case 0:
                // XML
                sb.append("<xml version=\"1.0\" encoding=\"UTF-8\">");
                for (String key : keys) {
                    sb.append("<");
                    sb.append(key);
                    sb.append("><![CDATA[");
                    sb.append(params.get(key));
                    sb.append("]]></");
                    sb.append(key);
                    sb.append(">");
                }
                sb.append("</xml>");
                serialized = sb.toString();
                break;
            case 1:
                // Formdata param string
                for (String key : keys) {
                    sb.append(key);
                    sb.append("=");
                    sb.append(params.get(key));
                    sb.append("&");
                }
                serialized = sb.toString().substring(0, sb.toString().lastIndexOf("&"));
                break;
            case 2:
                // JSON
               serialized = new JSONObject(params).toString();
                break;
        }
        return serialized;
    }

    /**
     * Removes any existing "sign", sorts the keys and skips null or blank values. {b:"2", a:"1",
     * c:" "} hashes "a=1&b=2&key=" followed by DeviceInfo.extraInfo. Any failure, such as a null
     * key in the TreeMap, gives "".
     */
    public String computeSign(Map<String, String> params){
        String sign = null;
        params.remove("sign");
        try {
            TreeMap<String, String> has = new TreeMap<>();
            has.putAll(params);

            Set<Map.Entry<String, String>> set = has.entrySet();
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, String > entry : set)
            {
                if(entry.getValue() == null || entry.getValue().trim().isEmpty()){
                    continue;
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            sb.append("key=").append(DeviceInfo.extraInfo);
            MessageDigest messageDigest;
            byte[] array;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                array = messageDigest.digest(sb.toString().getBytes("UTF-8"));
            } catch (GeneralSecurityException gse) {
                throw new IOException(gse);
            }
            sign = toHexString(array);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sign;
    }

    /**
     * Masking with 0xff stops negative bytes from widening to ffffffxx: byte -1 becomes "ff", and
     * 10 is padded to "0a". Each byte gives two characters, so an MD5 digest gives 32.
     */
    public String toHexString(byte[] array) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            int n = array[i] & 0xff;
            String hv = Integer.toHexString(n);
            if (hv.length() == 1) {
                s.append("0");
            }
            s.append(hv);
        }
        return s.toString().toLowerCase();
    }

}
