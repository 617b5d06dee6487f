/*
 * Holds the display data of one purchasable item: product id, price text, new and old
 * descriptions, a selected flag, icon and overlay icon ids and a badge URL. Every field is final
 * except price, which is protected and so can be reassigned by a subclass.
 */
package com.torsano.model;

/**
 * 아이템의 정보를 저장하는 클래스. 
 * 
 * 가격 : price<br>
 * 설명 : newDescription<br>
 * 아이콘 : iconId<br>
 */
public class ItemInfo {
    private final String productId;
    /**
     * Not final, unlike the other fields, so its value can change after construction.
     */
    protected String price;
    private final String newDescription;
    private final String oldDescription;
    /**
     * Boxed and may be null; it has no getter and only appears in toString.
     */
    private final Boolean selected;
    private final String iconId;
    private final String overlayIconId;
	private final String badgeUrl;

    public ItemInfo(String productId, String price, String newDescription, String oldDescription,
            Boolean selected, String iconId, String overlayIconId, String badgeUrl) {
        this.productId = productId;
        this.price = price;
        this.newDescription = newDescription;
        this.oldDescription = oldDescription;
        this.selected = selected;
        this.iconId = iconId;
        this.overlayIconId = overlayIconId;
		this.badgeUrl = badgeUrl;
    }

    /**
     * @return Product id of the item.
     */
    public String getProductId() {
        return productId;
    }

    /**
     * In-app price string.
     * 
     * @return Price string.
     */
    public String getPrice() {
        return price;
    }

    public String getNewDescription () {
        return newDescription;
    }

    public String getOldDescription () {
        return oldDescription;
    }

    public String getIconId() {
        return iconId;
    }

	public String getBadgeUrl() {
		return badgeUrl;
	}

	@Override
	public String toString() {
		// Prints every field, including selected and overlayIconId, which have no getters.
		return "ItemInfo{" + "productId='" + productId + '\'' + ", price='" + price + '\'' + ", newDescription='" + newDescription + '\'' + ", oldDescription='" + oldDescription + '\'' + ", seledcted=" + selected + ", iconId='" + iconId + '\'' + ", overlayIconId='" + overlayIconId + '\'' + ", badgeUrl='" + badgeUrl + '\'' + '}';
	}
}
