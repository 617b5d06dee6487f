/*
 * Stores an account restriction: reason code, issue, expiry and resolve dates, a permanent flag
 * and a nullable banned flag. Two static helpers turn reason codes into localized text and dates
 * into locale-based strings, and the date getters use the date helper.
 */
package com.torsano.model;

import android.content.Context;

import com.torsano.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 계정 제한 상태를 저장하고 있는 클래스.
 */
public class SuspensionInfo {
    final String reasonCode; 
    final Date issuedDate;
    final Date expiryDate;
    final boolean permanent;
    final Boolean banned;
    final Date resolvedDate;

    public SuspensionInfo(String reasonCode, Boolean banned, Date issuedDate, Date expiryDate, Date resolvedDate, boolean permanent) {
        this.reasonCode = reasonCode;
        this.issuedDate = issuedDate;
        this.expiryDate = expiryDate;
        this.permanent = permanent;
        this.banned = banned;
        this.resolvedDate = resolvedDate;
    }
    
    /**
     * Returns null for a null reason, for "default_suspended_reason" and for any code not matched
     * below, so callers need their own fallback text. TOPLESS_ABUSE and VISUAL_ABUSE share one
     * string.
     */
    public static String localizeReason(Context context, String reason) {
        String localized = null;
        if (reason == null || reason.equals("default_suspended_reason")) {
            
        } else if (reason.equals("TOPLESS_ABUSE") || reason.equals("VISUAL_ABUSE")) {
            localized = context.getString(R.string.abuse_reason_visual);
        } else if (reason.equals("VERBAL_ABUSE")) {
            localized = context.getString(R.string.abuse_reason_verbal);
        }
        
        return localized;
    }

    public static String formatDateTime(Date dateTime) {
        // Takes the default locale's long date pattern and appends " H:mm:ss", which gives 24-hour
        // time. The cast throws ClassCastException if the returned format is not a
        // SimpleDateFormat.
        String datePattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())).toPattern();
        return new SimpleDateFormat(datePattern + " H:mm:ss", Locale.getDefault()).format(dateTime);
    }

    public boolean isBanned() {
        // A null banned value counts as not banned.
        return banned == null ? false : banned;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getResolvedDateText() {
        // Returns null when there is no resolve date, while the issued and expiry getters return
        // an empty string.
        return resolvedDate != null ? SuspensionInfo.formatDateTime(resolvedDate) : null;
    }

    public String getIssuedDateText() {
        return issuedDate != null ? SuspensionInfo.formatDateTime(issuedDate) : "";
    }

    public String getExpiryDateText() {
        return expiryDate != null ? SuspensionInfo.formatDateTime(expiryDate) : "";
    }
    
}
