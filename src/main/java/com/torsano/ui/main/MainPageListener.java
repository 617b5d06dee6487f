/*
 * Contract for switching main pages and toggling the tabs and loading indicator.
 */
package com.torsano.ui.main;

public interface MainPageListener {
    void showPage(MainPage page, boolean force);
    void setTabsVisible(boolean tabsVisible);
    void setLoading(boolean isLoading);
}
