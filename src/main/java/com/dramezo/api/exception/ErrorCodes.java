/*
 * Holds the integer error codes that the @JsonRpcErrorCode annotation attaches to exception
 * classes in this package. The private constructor keeps the class from being instantiated.
 */
package com.dramezo.api.exception;

public class ErrorCodes {

    /**
     * -32000 lies in the range that JSON-RPC 2.0 reserves for implementation-defined server
     * errors. The other codes are positive and grouped by leading digits: 101-102, 201-210,
     * 301-309, 2001-2002 and 10001-10002.
     */
    public static final int ERROR_CODE_INTERNAL_SERVER_ERROR = -32000;
    public static final int ERROR_CODE_AUTHENTICATION_ERROR = 101;
    public static final int ERROR_CODE_PRIVILEGED_ACTION_ERROR = 102;
    public static final int ERROR_CODE_ILLEGAL_ARGUMENT_ERROR = 10001;
    public static final int ERROR_CODE_ILLEGAL_STATE_ERROR = 10002;
    public static final int ERROR_CODE_ACCOUNT_ALREADY_EXIST = 201;
    public static final int ERROR_CODE_DEVICE_BLOCKED = 202;
    public static final int ERROR_CODE_ACCOUNT_BANNED = 203;
    public static final int ERROR_CODE_ACCOUNT_LOCKED = 204;
    /**
     * A code may tag more than one exception class. This one marks both account suspension and
     * gem-purchase suspension, so a client cannot tell those two apart by code alone.
     */
    public static final int ERROR_CODE_ACCOUNT_SUSPENDED = 205;
    public static final int ERROR_CODE_BAD_CREDENTIALS = 206;
    public static final int ERROR_CODE_SERVICE_IN_MAINTENANCE = 207;
    public static final int ERROR_CODE_INSUFFICIENT_INFORMATION = 208;
    public static final int ERROR_CODE_LOGIN_NOT_SUPPORTED_COUNTRY = 209;
    public static final int ERROR_CODE_ACCOUNT_KIT_BLOCKED = 210;
    public static final int ERROR_CODE_ABUSE_WARNING = 301;
    public static final int ERROR_CODE_FILE_NOT_FOUND = 302;
    public static final int ERROR_CODE_FRIEND_REJECTED = 303;
    public static final int ERROR_CODE_NOT_FRIEND = 304;
    public static final int ERROR_CODE_PEER_VERSION_ERROR = 305;
    public static final int ERROR_CODE_AZAR_ID_POLICY = 306;
    public static final int ERROR_CODE_ACCOUNT_MISMATCH = 307;
    public static final int ERROR_CODE_TRANSACTION_NOT_FOUND = 308;
    public static final int ERROR_CODE_PROFILE_IMAGE_BANNED = 309;
    public static final int ERROR_CODE_INSTAGRAM_ACCOUNT_ALREDAY_EXIST = 2001;
    public static final int ERROR_CODE_NOT_VERIFIED = 2002;

    private ErrorCodes() {
    }

}
