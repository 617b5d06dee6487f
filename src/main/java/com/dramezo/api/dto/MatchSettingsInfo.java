/*
 * Immutable match settings: flags for group selection, global paid mode and balance, plus an array
 * of MatchGroupInfo entries. Jackson builds it through the annotated constructor, and the getters
 * return the stored values unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class MatchSettingsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The three flags are primitives, so any that are missing from the JSON become false under
	 * Jackson's defaults rather than null.
	 */
	private final boolean groupSelectionEnabled;
	
	private final boolean globalPaid;

	private final boolean balanceEnabled;

	/**
	 * The array is kept as passed and is null if the key is absent. toString prints each group
	 * through Arrays.toString.
	 */
	private final MatchGroupInfo[] matchGroupInfos;

	@JsonCreator
	public MatchSettingsInfo(
			@JsonProperty("groupSelectionEnabled") boolean groupSelectionEnabled,
			@JsonProperty("globalPaid") boolean globalPaid,
			@JsonProperty("balanceEnabled") boolean balanceEnabled,
			@JsonProperty("matchGroupInfos") MatchGroupInfo[] matchGroupInfos) {
		this.groupSelectionEnabled = groupSelectionEnabled;
		this.globalPaid = globalPaid;
		this.balanceEnabled = balanceEnabled;
		this.matchGroupInfos = matchGroupInfos;
	}
	
	public boolean isGroupSelectionEnabled() {
		return groupSelectionEnabled;
	}
	
	public boolean isGlobalPaid() {
		return globalPaid;
	}

	public boolean isBalanceEnabled() {
		return balanceEnabled;
	}

	public MatchGroupInfo[] getMatchGroupInfos() {
		return matchGroupInfos;
	}

	@Override
	public String toString() {
		return "MatchSettingsInfo{" +
				"groupSelectionEnabled=" + groupSelectionEnabled +
				", globalPaid=" + globalPaid +
				", balanceEnabled=" + balanceEnabled +
				", matchGroupInfos=" + Arrays.toString(matchGroupInfos) +
				'}';
	}
}
