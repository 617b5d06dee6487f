/*
 * App Store product description with title, HTML description, icon URL and id. It also has an
 * optional overlay icon, gem amount and badge, which are omitted from JSON when null. No
 * constructor or setters are declared, so fields stay null unless something sets them
 * reflectively.
 */
package com.dramezo.api.dto.ios;

import com.dramezo.api.dto.MediaInfo;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class AppStoreProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String productId;
	private String title;
	private String descriptionHtml;
	private String iconUrl;
	private String iconId;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private String overlayIconId;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private Long gemAmount;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private MediaInfo badgeInfo;

	@Override
	public String toString() {
		return "AppStoreProductInfo{" +
				"productId='" + productId + '\'' +
				", title='" + title + '\'' +
				", descriptionHtml='" + descriptionHtml + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", iconId='" + iconId + '\'' +
				", overlayIconId='" + overlayIconId + '\'' +
				", gemAmount=" + gemAmount +
				", badgeInfo='" + badgeInfo + '\'' +
				'}';
	}
}
