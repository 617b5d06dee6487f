/*
 * Integer ids for data binding properties, passed to notifyPropertyChanged and compared as plain
 * ints in binding callbacks. A value must never change on its own, because binding code and
 * delegates that use the same number would stop matching.
 */
package com.torsano.android;

/**
 * Data binding property ids. The binding classes, view models and property delegates use these
 * numbers directly; they are kept as the code has them. Where the code gives one number to two
 * properties (12, 38, 53, 54) the name is the first one's; "expanded" is 7 in the profile popup
 * and 19 in the daily reward dialog, so 19 is named dailyRewardExpanded.
 */
public class BR {
    /**
     * Passing 0 to notifyPropertyChanged means every bindable property changed at once, so a
     * callback checking for a specific id should also accept 0.
     */
    public static final int _all = 0;
    public static final int viewModelAdapter = 2;
    public static final int peerAge = 3;
    public static final int assessTarget = 4;
    public static final int muted = 5;
    public static final int year = 6;
    public static final int expanded = 7;
    public static final int connecting = 9;
    public static final int decoration = 10;
    public static final int decorationHelper = 11;
    public static final int empty = 12;
    public static final int friendNotificationEnabled = 13;
    public static final int friend = 14;
    public static final int friendState = 15;
    public static final int gemAmount = 16;
    public static final int gender = 17;
    public static final int genderFilterPopupVisible = 18;
    public static final int dailyRewardExpanded = 19;
    public static final int hasNewAttractedUser = 20;
    public static final int hasNewMessages = 21;
    public static final int insets = 24;
    public static final int history = 25;
    public static final int latestAttractedUserInfo = 27;
    public static final int matchInstance = 28;
    public static final int me = 29;
    public static final int meBlind = 30;
    public static final int messageThreadInfo = 31;
    public static final int nextEnabled = 32;
    public static final int notificationType = 33;
    /**
     * The id stays at 34 whatever the name.
     */
    public static final int messageRoomField34 = 34;
    public static final int onboardingPlaying = 35;
    public static final int peerBlind = 36;
    public static final int peerProfile = 37;
    public static final int profileImageBlurred = 38;
    public static final int profileContext = 39;
    public static final int showEmptyView = 40;
    public static final int room = 41;
    public static final int selectedGender = 43;
    public static final int showWelcomeMessage = 45;
    public static final int skipButtonVisible = 46;
    public static final int state = 47;
    public static final int uploadCompleted = 48;
    public static final int user = 49;
    public static final int attractedUser = 50;
    public static final int username = 52;
    public static final int viewModel = 53;
    /**
     * viewModel and handler are separate ids, 53 and 54, so notifying one never triggers a
     * callback that only checks the other.
     */
    public static final int handler = 54;
    public static final int waitingProgress = 55;
}
