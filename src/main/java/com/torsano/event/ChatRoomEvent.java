/*
 * Event carrying a room identifier, fixed at construction and read through getRoomId.
 */
package com.torsano.event;

public class ChatRoomEvent {

    final String roomId;

    public ChatRoomEvent(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
