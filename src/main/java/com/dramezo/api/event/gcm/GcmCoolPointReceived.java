package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Notifies a user that his/her CoolPoint has increased.
 *
 */
public class GcmCoolPointReceived extends GcmEvent {

	private static final long serialVersionUID = 1L;
	
	/** ID of the user who has received the CoolPoint. */
	private final String userId;
	
	/** The simple name of the talker who has sent the CoolPoint */
	private final String simpleName;
	
	/** Number of other talkers who have sent the CoolPoint */
	private final int numOthers;
	
	/**
	 * The increase is currentCoolPoint minus beforeCoolPoint; for example, 100 and 130 give 30.
	 * Nothing here checks that current is the larger value.
	 */
	private final long beforeCoolPoint;
	
	private final long currentCoolPoint;
	
	/**
	 * numOthers and both point values are primitives, so a key missing from the JSON arrives as 0,
	 * not null.
	 */
	@JsonCreator
	public GcmCoolPointReceived(@JsonProperty("userId") String userId, @JsonProperty("simpleName") String simpleName,
			@JsonProperty("numOthers") int numOthers, @JsonProperty("beforeCoolPoint") long beforeCoolPoint,
			@JsonProperty("currentCoolPoint") long currentCoolPoint) {
		this.userId = userId;
		this.simpleName = simpleName;
		this.numOthers = numOthers;
		this.beforeCoolPoint = beforeCoolPoint;
		this.currentCoolPoint = currentCoolPoint;
	}

	public String getUserId() {
		return userId;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public int getNumOthers() {
		return numOthers;
	}

	public long getBeforeCoolPoint() {
		return beforeCoolPoint;
	}

	public long getCurrentCoolPoint() {
		return currentCoolPoint;
	}

	@Override
	public String toString() {
		// GcmEvent does not override toString, so super.toString() is Object's and appends the
		// class name and hash code.
		return "GcmCoolPointReceived{" +
				"userId='" + userId + '\'' +
				", simpleName='" + simpleName + '\'' +
				", numOthers=" + numOthers +
				", beforeCoolPoint=" + beforeCoolPoint +
				", currentCoolPoint=" + currentCoolPoint +
				"} " + super.toString();
	}

	@Override
	public String getType() {
		return GcmCoolPointReceived.class.getSimpleName();
	}
}
