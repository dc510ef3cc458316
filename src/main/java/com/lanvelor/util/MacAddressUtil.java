package com.lanvelor.util;

/**
 * The wired (eth0) MAC address, which identifies the box to the services.
 */
public class MacAddressUtil {

    /**
     * As the system reports it, e.g. "00:11:22:aa:bb:cc"; "" when there is no eth0.
     */
    public static String getEth0MacAddress() {
        return DeviceInfo.getEthMac();
    }

    /**
     * The same address without the colons.
     */
    public static String getEth0MacAddressClean() {
        // "00:11:22:aa:bb:cc" becomes "001122aabbcc"; letter case is kept and "" stays "".
        return getEth0MacAddress().replace(":", "");
    }
}
