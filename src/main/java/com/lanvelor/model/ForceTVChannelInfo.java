package com.lanvelor.model;

/**
 * Channel statistics reported by the ForceTV engine; download_flowkbps is the download rate in
 * kbit/s as text.
 */
public class ForceTVChannelInfo {
    /**
     * Text, not a number; parse before comparing, e.g. "512" is 512 kbit/s.
     */
    private String download_flowkbps;

    public String getDownload_flowkbps() {
        return download_flowkbps;
    }

    public void setDownload_flowkbps(String download_flowkbps) {
        this.download_flowkbps = download_flowkbps;
    }
}
