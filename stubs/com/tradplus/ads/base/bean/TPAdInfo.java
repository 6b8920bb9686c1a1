/*
 * Stand-in for the TradPlus SDK's ad info: the public fields that the service reads.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adUnitId;
    public String adSourceName;
    public String adSourceId;
    public String ecpm;
    public long loadTime;
    public String currencyName;
    public int amount;
    public String isoCode;

    /** An ad filled by the stand-in's placeholder source. */
    public TPAdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
        this.adSourceName = "Placeholder";
    }
}
