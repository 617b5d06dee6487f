/*
 * Immutable holder for a message id, a peer id, and the image's position and count, with a fixed
 * serialVersionUID so it can be serialized and read back.
 */
package com.torsano;

import com.torsano.base.AzarSerializable;

/**
 * Extra of ImageFullScreenActivity (key KEY_IMAGEFULLSCREEN_INFO): the image message to show, the
 * peer of the chat room (used to report and block), and the image's position among the room's
 * images, shown as "currentIndex/totalCount".
 */
public class ImageFullScreenInfo implements AzarSerializable {
    private static final long serialVersionUID = 1L;

    private final long messageId;
    private final String friendId;
    /**
     * currentIndex and totalCount are boxed and may be null, so readers must check them before
     * unboxing or formatting them as numbers.
     */
    private final Integer currentIndex;
    private final Integer totalCount;

    public ImageFullScreenInfo(long messageId, String friendId, Integer currentIndex, Integer totalCount) {
        this.messageId = messageId;
        this.friendId = friendId;
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getFriendId() {
        return friendId;
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
