/*
 * Holds the int string resource ids that AppRater and FeedbackSender pass to getString for dialog,
 * toast and email text. The values are fixed literals, so they must match the ids in the app's
 * resource table, or lookups resolve to other strings or fail.
 */
package com.solnorio;

/**
 * String resource ids used by the rating dialogs.
 */
public final class ResourceIds
{
    public static final class StringIds
    {
        public static final int app_name = 2131689530;
        public static final int application_name_unknown = 2131689532;

        /**
         * The rate dialog title and message take the application name as a format argument, and
         * the three buttons feed the positive, neutral and negative cases of rateClickListener.
         */
        public static final int dialog_message = 2131689685;
        public static final int dialog_title = 2131689690;
        public static final int dialog_positive_button = 2131689689;
        public static final int dialog_neutral_button = 2131689688;
        public static final int dialog_negative_button = 2131689687;

        /**
         * Each heading takes one argument: the device name, the OS release and the app version
         * name, in that order.
         */
        public static final int email_heading_android_device = 2131689697;
        public static final int email_heading_android_version = 2131689698;
        public static final int email_heading_app_version = 2131689699;

        public static final int feedback_email_subject_line = 2131689735;
        public static final int feedback_email_header = 2131689734;

        public static final int send_email = 2131689967;

        public static final int toast_play_store_missing_error = 2131690033;

        public static final int like_app_dialog_title = 2131689852;
        public static final int like_app_dialog_message = 2131689849;
        public static final int like_app_dialog_positive_button = 2131689851;
        public static final int like_app_dialog_negative_button = 2131689850;

        public static final int send_feedback_dialog_title = 2131689971;
        public static final int send_feedback_dialog_message = 2131689968;
        public static final int send_feedback_dialog_positive_button = 2131689970;
        public static final int send_feedback_dialog_negative_button = 2131689969;
    }
}
