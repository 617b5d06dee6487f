/*
 * Immutable record of one change to a gem inventory, built by Jackson. It holds a log id, a
 * transaction type, the balance after the change, the change amount and the creation time. The
 * constants fall into a DEPOSIT_ group and a WITHDRAW_ group of transaction type names, but the
 * constructor accepts any type string.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The information about a single gem transaction.
 */
public class GemTransactionInfo {
	
	/*
	 * DEPOSIT
	 */
	public static final String TYPE_DEPOSIT_PURCHASE = "DEPOSIT_PURCHASE";
	public static final String TYPE_DEPOSIT_INVITE_FRIEND = "DEPOSIT_INVITE_FRIEND";
	public static final String TYPE_DEPOSIT_ABUSE_REPORTING = "DEPOSIT_ABUSE_REPORTING";
	public static final String TYPE_DEPOSIT_ADMIN = "DEPOSIT_ADMIN";
	public static final String TYPE_DEPOSIT_CARRY_OVER = "DEPOSIT_CARRY_OVER";
	public static final String TYPE_DEPOSIT_ETC = "DEPOSIT_ETC";
	public static final String TYPE_DEPOSIT_PRIVILEGED_ACTION = "DEPOSIT_PRIVILEGED_ACTION";

	/*
	 * WITHDRAW
	 */
	public static final String TYPE_WITHDRAW_USER_CANCEL = "WITHDRAW_USER_CANCEL";
	public static final String TYPE_WITHDRAW_ADMIN = "WITHDRAW_ADMIN";
	public static final String TYPE_WITHDRAW_ETC = "WITHDRAW_ETC";
	public static final String TYPE_WITHDRAW_PRIVILEGED_ACTION = "WITHDRAW_PRIVILEGED_ACTION";
	public static final String TYPE_WITHDRAW_PURCHASE_ITEM = "WITHDRAW_PURCHASE_ITEM";
	
	private final String gemInventoryLogId;
	/**
	 * The DEPOSIT_ or WITHDRAW_ prefix is what separates the two groups of constants. Nothing here
	 * checks the sign of balanceDelta against that prefix.
	 */
	private final String type;
	// Balance right after this transaction.
	private final long balanceAfter;
	// Amount the balance changed by this transaction.
	private final long balanceDelta;
	private final Date dateCreated;
	
	/**
	 * Jackson binds each argument by property name. Under default settings a missing balanceAfter
	 * or balanceDelta becomes 0, and a missing string or dateCreated becomes null.
	 */
	@JsonCreator
	public GemTransactionInfo(@JsonProperty(value = "gemInventoryLogId") String gemInventoryLogId,
			@JsonProperty(value = "type") String type,
			@JsonProperty(value = "balanceAfter") long balanceAfter,
			@JsonProperty(value = "balanceDelta") long balanceDelta, 
			@JsonProperty(value = "dateCreated") Date dateCreated) {
		this.gemInventoryLogId = gemInventoryLogId;
		this.type = type;
		this.balanceAfter = balanceAfter;
		this.balanceDelta = balanceDelta;
		this.dateCreated = dateCreated;
	}
	
	/**
	 * Get the id of this gem transaction log.
	 */
	public String getGemInventoryLogId() {
		return gemInventoryLogId;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * The balance before the change is balanceAfter minus balanceDelta. For example, balanceAfter
	 * 50 with balanceDelta -20 means the balance was 70 before.
	 */
	public long getBalanceAfter() {
		return balanceAfter;
	}
	
	/**
	 * Get how much the balance changed by this transaction.
	 */
	public long getBalanceDelta() {		
		return balanceDelta;
	}
	
	public Date getDateCreated() {
		return dateCreated;
	}

	@Override
	public String toString() {
		// dateCreated is printed with Date.toString, which formats it in the JVM's default time
		// zone.
		return "GemTransactionInfo{" +
				"gemInventoryLogId='" + gemInventoryLogId + '\'' +
				", type='" + type + '\'' +
				", balanceAfter=" + balanceAfter +
				", balanceDelta=" + balanceDelta +
				", dateCreated=" + dateCreated +
				'}';
	}

}
