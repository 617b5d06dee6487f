/*
 * Immutable snapshot of one gem inventory, read from JSON by Jackson through the annotated
 * constructor. It holds an id, a kind, how the gems were obtained, a state, the starting and
 * current balances, and the creation and last-update times. The TYPE_, PURCHASE_TYPE_ and STATE_
 * constants name the values of those three string fields, but nothing here checks that incoming
 * values are among them. toString prints every field for logs.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The information about a single gem inventory.
 */
public class GemInventoryInfo {
	
	/**
	 * TYPE_NORMAL and STATE_NORMAL are the same string "NORMAL", so a raw value alone does not
	 * tell which field it came from.
	 */
	public static final String TYPE_NORMAL 				= "NORMAL";
	public static final String TYPE_BONUS 				= "BONUS";
	
	public static final String PURCHASE_TYPE_APPLE 					= "APPLE";
	public static final String PURCHASE_TYPE_GOOGLE 				= "GOOGLE";
	public static final String PURCHASE_TYPE_INVITE_FRIEND 			= "INVITE_FRIEND";
	public static final String PURCHASE_TYPE_ABUSE_REPORT 			= "ABUSE_REPORT";
	public static final String PURCHASE_TYPE_CARRY_OVER 			= "CARRY_OVER";
	public static final String PURCHASE_TYPE_ADMIN 					= "ADMIN";
	public static final String PURCHASE_TYPE_ETC 					= "ETC";

	public static final String STATE_NORMAL 				= "NORMAL";
	public static final String STATE_CANCELED 				= "CANCELED";
	
	private final String gemInventoryId;
	private final String type;
	private final long initialBalance;
	private final long balance;
	private final String purchaseType;
	private final String state;
	/**
	 * Both dates are mutable java.util.Date objects, and the getters hand out the stored instances
	 * rather than copies.
	 */
	private final Date dateCreated;
	private final Date dateLastUpdated;
	
	/**
	 * Jackson maps each JSON property by name. Under default settings a missing numeric property
	 * becomes 0 and a missing string or date becomes null.
	 */
	@JsonCreator
	public GemInventoryInfo(
			@JsonProperty(value = "gemInventoryId") String gemInventoryId,
			@JsonProperty(value = "type") String type,
			@JsonProperty(value = "initialBalance") long initialBalance,
			@JsonProperty(value = "balance") long balance,
			@JsonProperty(value = "purchaseType") String purchaseType,
			@JsonProperty(value = "state") String state,
			@JsonProperty(value = "dateCreated") Date dateCreated,
			@JsonProperty(value = "dateLastUpdated") Date dateLastUpdated
			) {
		this.gemInventoryId = gemInventoryId;
		this.type = type;
		this.initialBalance = initialBalance;
		this.balance = balance;
		this.purchaseType = purchaseType;
		this.state = state;
		this.dateCreated = dateCreated;
		this.dateLastUpdated = dateLastUpdated;
	}

	public String getGemInventoryId() {
		return gemInventoryId;
	}
	
	public String getType() {
		return type;
	}
	
	public long getInitialBalance() {
		return initialBalance;
	}
	
	public long getBalance() {
		return balance;
	}
	
	public Date getDateCreated() {
		return dateCreated;
	}
	
	public Date getDateLastUpdated() {
		return dateLastUpdated;
	}
	
	public String getPurchaseType() {
		return purchaseType;
	}
	
	public String getState() {
		return state;
	}

	@Override
	public String toString() {
		return "GemInventoryInfo{" +
				"gemInventoryId='" + gemInventoryId + '\'' +
				", type='" + type + '\'' +
				", initialBalance=" + initialBalance +
				", balance=" + balance +
				", purchaseType='" + purchaseType + '\'' +
				", state='" + state + '\'' +
				", dateCreated=" + dateCreated +
				", dateLastUpdated=" + dateLastUpdated +
				'}';
	}

}
