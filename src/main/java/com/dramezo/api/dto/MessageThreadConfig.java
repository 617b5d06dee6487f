/*
 * Immutable per-thread settings holding a single flag that enables notifications. Jackson
 * deserializes through the two-argument creator, which accepts both the misspelled legacy property
 * and the correct one. The other two constructors are for Java callers.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 대화 설정
 *
 */
public class MessageThreadConfig  implements Serializable {

	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final boolean notificationEnabled;


	/**
	 * Default configuration: notifications off.
	 */
	public MessageThreadConfig() {
		this.notificationEnabled = false;
	}

	@JsonCreator
	@Deprecated
	public MessageThreadConfig(@JsonProperty("notificationEnanbled") @Deprecated Boolean notificationEnanbled,
			@JsonProperty("notificationEnabled") Boolean notificationEnabled) {
		// Either property being true turns the flag on. For example, {"notificationEnanbled":true}
		// gives true, {"notificationEnabled":false} gives false, and {} gives false, because null
		// never equals Boolean.TRUE. The == compares against the Boolean.TRUE instance, which
		// Boolean.valueOf and autoboxing both return.
		this.notificationEnabled = Boolean.TRUE == notificationEnanbled || Boolean.TRUE == notificationEnabled;
	}

	public MessageThreadConfig(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}


	/**
	 * The field is a primitive, so the boxed result is never null.
	 */
	public Boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	/**
	 * JsonIgnore stops this misspelled alias from being treated as a property.
	 */
	@JsonIgnore
	@Deprecated
	public Boolean isNotificationEnanbled() {
		return notificationEnabled;
	}

	@Override
	public String toString() {
		return "MessageThreadConfig{"
				+ "notificationEnabled=" + notificationEnabled
				+ '}';
	}
}
