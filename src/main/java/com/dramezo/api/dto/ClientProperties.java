/*
 * Carries a client device's description (platform, build flavor, capabilities, hardware, OS
 * version, country codes and network) as an immutable value that Jackson builds through the
 * annotated constructor and that Java serialization can also carry. Every field is final and set
 * once in the constructor, and the getters return the stored values, including the capabilities
 * list reference itself. The public constants name string values for platform, flavor, network
 * type and capability, but the fields are plain strings and nothing here checks them against those
 * constants.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class ClientProperties implements Serializable {

	/**
	 * Fixed at 1; Java serialization rejects previously serialized instances if this value
	 * changes, so change it only when the serialized form is meant to break.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Values for the platform field, one per client type; the three use different casing, so
	 * compare them exactly as written.
	 */
	public static final String PLATFORM_WEBCLIENT = "WEBCLIENT";
	public static final String PLATFORM_IOS = "iOS";
	public static final String PLATFORM_ANDROID = "Android";

	/**
	 * Flavor values grouped by platform: one for iOS and two for Android.
	 */
	public static final String FLAVOR_IOS_DEFAULT = "default";
	public static final String FLAVOR_ANDROID_DEFAULT = "playstore";
	public static final String FLAVOR_ANDROID_CHINA = "china";

	/**
	 * Values for the networkType field.
	 */
	public static final String NETWORK_TYPE_WIFI = "WIFI";
	public static final String NETWORK_TYPE_CELLULAR = "CELLULAR";
	public static final String NETWORK_TYPE_ETC = "ETC";

	/**
	 * A capability string that may appear in the capabilities list.
	 */
	public static final String CAPABILITY_CODEC_H264 = "CODEC_H264";

	private final String platform;
	private final String flavor;
	private final List<String> capabilities;
	private final String brand;
	private final String model;
	/**
	 * Deprecated but still bound from JSON, stored and printed; platformVersion sits beside it, so
	 * both may arrive and neither replaces the other here.
	 */
	@Deprecated
	private final String androidVersion;
	private final String platformVersion;
	/**
	 * apiLevel and numOfCores are primitive ints, so when the JSON omits them Jackson passes 0 by
	 * default rather than null, and that 0 cannot be told apart from a real zero.
	 */
	private final int apiLevel;
	private final int numOfCores;
	private final String simCountryCode;
	private final String networkCountryCode;

	private final String networkType;
	private final String carrierName;
	/**
	 * The size and capacity fields from here down are boxed Long, so an absent JSON property stays
	 * null and a reader must check for null before unboxing.
	 */
	private final Long ramCapacity;
	private final Long screenWidth;
	private final Long screenHeight;
	private final Long frontCameraWidth;
	private final Long frontCameraHeight;
	private final Long backCameraWidth;
	private final Long backCameraHeight;

	@JsonCreator
	public ClientProperties(
			@JsonProperty("platform") String platform,
			@JsonProperty("flavor") String flavor,
			@JsonProperty("capabilities") List<String> capabilities,
			@JsonProperty("brand") String brand,
			@JsonProperty("model") String model,
			@Deprecated @JsonProperty("androidVersion") String androidVersion,
			@JsonProperty("platformVersion") String platformVersion,
			@JsonProperty("apiLevel") int apiLevel,
			@JsonProperty("numOfCores") int numOfCores,
			@JsonProperty("simCountryCode") String simCountryCode,
			@JsonProperty("networkCountryCode") String networkCountryCode,
			@JsonProperty("networkType") String networkType,
			@JsonProperty("carrierName") String carrierName,
			@JsonProperty("ramCapacity") Long ramCapacity,
			@JsonProperty("screenWidth") Long screenWidth,
			@JsonProperty("screenHeight") Long screenHeight,
			@JsonProperty("frontCameraWidth") Long frontCameraWidth,
			@JsonProperty("frontCameraHeight") Long frontCameraHeight,
			@JsonProperty("backCameraWidth") Long backCameraWidth,
			@JsonProperty("backCameraHeight") Long backCameraHeight) {
		this.platform = platform;
		this.flavor = flavor;
		// The list is stored as given, not copied; a caller that later changes its list changes
		// this object too, and a null list stays null.
		this.capabilities = capabilities;
		this.brand = brand;
		this.model = model;
		this.androidVersion = androidVersion;
		this.platformVersion = platformVersion;
		this.apiLevel = apiLevel;
		this.numOfCores = numOfCores;
		this.simCountryCode = simCountryCode;
		this.networkCountryCode = networkCountryCode;
		this.networkType = networkType;
		this.carrierName = carrierName;
		this.ramCapacity = ramCapacity;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.frontCameraWidth = frontCameraWidth;
		this.frontCameraHeight = frontCameraHeight;
		this.backCameraWidth = backCameraWidth;
		this.backCameraHeight = backCameraHeight;
	}

	public String getPlatform() {
		return platform;
	}

	public String getFlavor() {
		return flavor;
	}

	public List<String> getCapabilities() {
		return capabilities;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public int getApiLevel() {
		return apiLevel;
	}

	public int getNumOfCores() {
		return numOfCores;
	}

	public String getSimCountryCode() {
		return simCountryCode;
	}

	public String getNetworkCountryCode() {
		return networkCountryCode;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public Long getRamCapacity() {
		return ramCapacity;
	}

	public Long getScreenWidth() {
		return screenWidth;
	}

	public Long getScreenHeight() {
		return screenHeight;
	}

	public Long getFrontCameraWidth() {
		return frontCameraWidth;
	}

	public Long getFrontCameraHeight() {
		return frontCameraHeight;
	}

	public Long getBackCameraWidth() {
		return backCameraWidth;
	}

	public Long getBackCameraHeight() {
		return backCameraHeight;
	}

	@Override
	public String toString() {
		// Prints every field and quotes the string ones, so a null string field prints as 'null'
		// inside the quotes.
		return "ClientProperties{" +
				"platform='" + platform + '\'' +
				", flavor='" + flavor + '\'' +
				", capabilities=" + capabilities +
				", brand='" + brand + '\'' +
				", model='" + model + '\'' +
				", androidVersion='" + androidVersion + '\'' +
				", platformVersion='" + platformVersion + '\'' +
				", apiLevel=" + apiLevel +
				", numOfCores=" + numOfCores +
				", simCountryCode='" + simCountryCode + '\'' +
				", networkCountryCode='" + networkCountryCode + '\'' +
				", networkType='" + networkType + '\'' +
				", carrierName='" + carrierName + '\'' +
				", ramCapacity=" + ramCapacity +
				", screenWidth=" + screenWidth +
				", screenHeight=" + screenHeight +
				", frontCameraWidth=" + frontCameraWidth +
				", frontCameraHeight=" + frontCameraHeight +
				", backCameraWidth=" + backCameraWidth +
				", backCameraHeight=" + backCameraHeight +
				'}';
	}
}
