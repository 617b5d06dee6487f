package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Lightweight event sent via GCM (a.k.a. Google Push Notifications).
 *
 */
public abstract class GcmEvent implements Serializable {
	
	/**
	 * Each subclass declares its own serialVersionUID. Keeping it at 1 lets Java serialization
	 * treat changed versions of the class as compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Get the actual type of this event (in simple, human-readable text).<br>
	 * Note that this value should be same as the simple class name of this class.
	 */
	@JsonIgnore
	public abstract String getType();
	
	/**
	 * <p>Returns a copy of this event with its content shortened to fit into the GCM content size limit.</p>
	 * @param sizeToShrink number of characters this event needs to lose in order to fit the GCM content size limit
	 * @return a shortened copy of this event
	 * (or <code>null</code> if the content size cannot be reduced)
	 */
	public GcmEvent shrink(int sizeToShrink) {
		// A null return means the content cannot be reduced, so callers must handle null from any
		// event that does not override this.
		return null; // Override in subclass if necessary
	}
}
