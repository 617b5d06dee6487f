/*
 * Checked exception that reports a gem-purchase suspension under the account-suspended error code.
 * Its end time is held as a plain string rather than a Date, and Jackson reads it through the
 * annotated constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_ACCOUNT_SUSPENDED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class GemPurchaseSuspendedException extends Exception {
	private final String dateWillEnd;
	
    @JsonCreator
    public GemPurchaseSuspendedException(@JsonProperty("dateWillEnd") String dateWillEnd) {
    	this.dateWillEnd = dateWillEnd;
    }
    
    public String getDateWillEnd() {
    	return dateWillEnd;
    }

    /**
     * For example, a dateWillEnd of "x" gives GemPurchaseSuspendedException{dateWillEnd='x'}
     * followed by Throwable's text. Since no message is set, that text is just the fully qualified
     * class name.
     */
    @Override
    public String toString() {
        return "GemPurchaseSuspendedException{" +
                "dateWillEnd='" + dateWillEnd + '\'' +
                "} " + super.toString();
    }
}
