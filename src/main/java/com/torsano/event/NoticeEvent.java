/*
 * Event carrying notice text fixed at construction and read through getNoticeText.
 */
package com.torsano.event;

public class NoticeEvent {

    private final String noticeText;

    public NoticeEvent(String noticeText) {
        this.noticeText = noticeText;
    }

    public String getNoticeText() {
        return noticeText;
    }
}
