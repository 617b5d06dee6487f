/*
 * Immutable holder for a notice's content, filled by Jackson through the annotated constructor and
 * read through plain getters. No field is parsed, so imageUrl and link stay raw strings and are
 * not checked as URLs.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A notice shown after login. All six fields are strings from the server and may be null.
 */
public class LoginNotice implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String title;
    private final String text;
    private final String imageUrl;
    private final String link;
    private final String buttonText;

    @JsonCreator
    public LoginNotice(
            @JsonProperty("id") String id,
            @JsonProperty("title") String title,
            @JsonProperty("text") String text,
            @JsonProperty("imageUrl") String imageUrl,
            @JsonProperty("link") String link,
            @JsonProperty("buttonText") String buttonText) {
        // All constructor arguments are Strings, in the same order as the fields. Positional calls
        // from code must keep title, text, imageUrl, link and buttonText in that order, or values
        // land in the wrong fields with no compile error.
        this.id = id;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.link = link;
        this.buttonText = buttonText;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getButtonText() {
        return buttonText;
    }
}
