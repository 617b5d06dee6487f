/*
 * Plain holder for one regional in-app item: item id, days of use, price and an optional
 * gem-per-week amount, exposed through getters and toString.
 */
package com.torsano.model;

public class RegionInappItemInfo {
    private String itemId;
    private int useDays;
    private long price;
    /**
     * Boxed so it can be absent; unboxing a null here into a long throws NullPointerException, and
     * toString prints it as null.
     */
    private Long gemPerWeek; // maybe null

    public RegionInappItemInfo(String itemId, int useDays, long price, Long gemPerWeek) {
        this.itemId = itemId;
        this.useDays = useDays;
        this.price = price;
        this.gemPerWeek = gemPerWeek;
    }

    public String getItemId() {
        return itemId;
    }

    public int getUseDays() {
        return useDays;
    }

    public long getPrice() {
        return price;
    }

    public Long getGemPerWeek() {
        return gemPerWeek;
    }

    @Override
    public String toString() {
        return "RegionInappItemInfo{" + "itemId='" + itemId + '\'' + ", useDays=" + useDays
                + ", price=" + price + ", gemPerWeek=" + gemPerWeek + '}';
    }
}
