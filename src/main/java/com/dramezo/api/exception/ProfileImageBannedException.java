/*
 * Checked exception for ERROR_CODE_PROFILE_IMAGE_BANNED with no JSON members, because
 * JsonAutoDetect hides the message and stack trace. Jackson recreates it through the no-argument
 * @JsonCreator constructor.
 */
package com.dramezo.api.exception;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Error code ERROR_CODE_PROFILE_IMAGE_BANNED. Carries no fields, so nothing is written.
 */
@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_PROFILE_IMAGE_BANNED)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ProfileImageBannedException extends Exception {

    private static final long serialVersionUID = 1L;

    @JsonCreator
    public ProfileImageBannedException() {
    }

}
