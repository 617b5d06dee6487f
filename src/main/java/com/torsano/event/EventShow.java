/*
 * Event naming one ShowComponent constant, fixed at construction and read through getComponent;
 * the nested enum lists the twelve components an event can name.
 */
package com.torsano.event;

public class EventShow {

    private final ShowComponent component;

    public EventShow(ShowComponent component) {
        this.component = component;
    }

    public ShowComponent getComponent() {
        return component;
    }

    public enum ShowComponent {
        GENDER_POPUP,
        ITEMSHOP,
        HISTORY,
        CHATLIST,
        REVIEW,
        SHARE,
        ABOUT,
        DISCOVER,
        MY_PROFILE,
        START_MATCH,
        NOTI_LIST,
        REWARD
    }
}
