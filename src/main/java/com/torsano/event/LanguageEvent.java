/*
 * Event carrying a language code string, set at construction and read through getLanguageCode.
 */
package com.torsano.event;

public class LanguageEvent {

    private final String languageCode;

    public LanguageEvent(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
