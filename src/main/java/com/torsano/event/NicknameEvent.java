/*
 * Event carrying a nickname string set at construction and read through getNickname.
 */
package com.torsano.event;

public class NicknameEvent {

    private String nickname;

    public NicknameEvent(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
