/*
 * Models one chat message and the rules for ordering, classifying and showing it. A message is
 * created locally for sending, from a server MessageInfo, or from stored values. resolveLocalId
 * and assignLocalId then write it to MessageDatabase and keep the row id in localId.
 * compareMessages orders messages by server sequence number, with unnumbered ones last. getType,
 * getDisplayText and localizeCallMessage work out what to show from the content, the translation
 * and the attachment.
 */
package com.torsano.model;

import android.content.Context;
import android.text.TextUtils;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.MessageInfo;
import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.util.database.MessageDatabase;

import java.text.DateFormat;
import java.util.Date;

public class Message implements Comparable {

	/**
	 * The sequence number of a message the server has not numbered yet; compareMessages puts such
	 * messages after numbered ones.
	 */
	public static final Long UNSET_SEQ_NO = -1L;

	@Override
	public int compareTo(Object obj) {

		return compareMessages((Message) obj);
	}

	public enum State {
		NOT_RESPONDED,
		ANSWERED,
		FINISHED,
		CANCELED,
		DECLINED
	}

	public enum MessageState {
		SENDING, // in process of sending
		SENT,
		RECEIVED, // received
		FAIL
	}

	public enum MessageSender {
		ME,
		PEER
	}

	public enum MessageType {
		UNDEFINED,
		RICHTEXT,
		TEXT,
		MEDIA_IMAGE
	}

	/**
	 * Immutable description of one attached file. originalWidth and originalHeight are boxed, so
	 * they can be null when no original size is given.
	 */
	public static class MediaAttachment {
		public final String type;
		public final String url;
		public final int width;
		public final int height;
		public final Integer originalWidth;
		public final Integer originalHeight;

		public MediaAttachment(String type, String url, int width, int height,
										Integer originalWidth, Integer originalHeight) {
			this.type = type;
			this.url = url;
			this.width = width;
			this.height = height;
			this.originalWidth = originalWidth;
			this.originalHeight = originalHeight;
		}

		public MediaAttachment(MediaInfo mediaInfo) {
			this(mediaInfo.getType(), mediaInfo.getUrl(), mediaInfo.getWidth(), mediaInfo
							.getHeight(),
					mediaInfo.getOriginalWidth(), mediaInfo.getOriginalHeight());
		}
	}

    public enum AsyncUploadState {
        UNDEFINED,
        INITIAL,
        PREPARED_TO_UPLOAD,
        UPLOADED_TO_S3,
        COMPLETED
    }

	private long localId;
	private long seqNo = 0;
	private String text;
	private boolean sentByMe;
	private Date sentDate;
	private String content;
	private String translatedText;
	private String title;
	private MediaAttachment media;
	private String buttonCaption;
	private String linkUrl;
	private MessageState state;
    private boolean deleted = false;
	private String extraInfo;
	private boolean synced = false;
	private boolean systemMessage;

	private MessageType type = MessageType.UNDEFINED;
	private AsyncUploadState uploadState = AsyncUploadState.UNDEFINED;

	/**
	 * Normal message
	 */
	public Message(String text, String content) {
		// A locally composed message. localId -1 and UNSET_SEQ_NO mark it as neither stored nor
		// numbered; it is sent by me, dated now, and starts in SENDING.
		this(-1, text, UNSET_SEQ_NO,
				true,
				new Date(),
				content,
				null,
				null,
                null,
                null,
                null,
				MessageState.SENDING, false, null, false, false);
	}

	/**
	 * Media message
	 */
	public Message(String text, MediaAttachment media) {
		this(-1, text, UNSET_SEQ_NO,
                  true,
                  new Date(),
                  null,
                  null,
                  null,
                  media,
                  null,
                  null,
                  MessageState.SENDING, false, null, false, false);
		// media must not be null, because its type is read here. The three image types get the
		// image marker as content, which getType later reports as MEDIA_IMAGE; other types keep
		// null content.
		if (media.type.equals("IMAGE_FULLSIZE") || media.type.equals("IMAGE_THUMBNAIL") ||
				media.type.equals("IMAGE_EMBEDDED")) {
			setContent("<<\uD83D\uDDBC>>");
		}
	}

	public Message(long localId,
                   String text,
                   long seqNo,
                   boolean sentByMe,
                   Date sentDate,
                   String content,
                   String translatedText,
                   String title,
                   MediaAttachment media,
                   String buttonCaption,
                   String linkUrl,
                   MessageState state,
                   boolean deleted,
                   String extraInfo,
                   boolean synced,
                   boolean systemMessage) {
	    this.localId = localId;
	    this.text = text;
		this.seqNo = seqNo;
		this.sentByMe = sentByMe;
		this.sentDate = sentDate;
	    this.content = content;
        this.translatedText = translatedText;
        this.title = title;
        this.media = media;
        this.buttonCaption = buttonCaption;
        this.linkUrl = linkUrl;
        this.state = state;
	    this.deleted = deleted;
        this.extraInfo = extraInfo;
	    this.synced = synced;
	    this.systemMessage = systemMessage;
	}

	/**
	 * From server.
	 */
	public Message(long localId, String text, MessageInfo info, MessageState state, boolean deleted) {
		// Copies every server field. media becomes a MediaAttachment only when present, extraInfo
		// starts null, and synced starts false. systemMessage is true only when the server flag is
		// TRUE, so a null flag reads as false.
		this(localId, text, info.getMessageSeqNo(), info.isSentByMe(), info.getDateMessageSent(),
				info.getMessageContent(),
				info.getTranslatedMessage(),
				info.getTitle(),
				info.getMediaInfo() == null ? null : new MediaAttachment(info.getMediaInfo()),
				info.getButtonCaption(),
				info.getLinkUrl(),
				state, deleted, null, false, info.getSystemMessage() == Boolean.TRUE);
	}

	public static String localizeCallTextWithIcon(Context context, String text) {
		return localizeCallMessage(context, text, true);
	}

	public static String localizeCallText(Context context, String text) {
		return localizeCallMessage(context, text, false);
	}

	/**
	 * Returns text unchanged when it is null or lacks the call marker. Otherwise, when callIcon is
	 * true, the marker is replaced by its icon character plus a space; when false, the marker is
	 * removed. Each call state name becomes its localized string, and FINISHED is removed. Test
	 * devices get the alternative strings for CANCELED and ANSWERED. Example: the marker followed
	 * by DECLINED, with callIcon false, gives just the videocall_msg_declined string.
	 */
	public static String localizeCallMessage(Context context, String text, boolean callIcon) {
		String callMessageIcon = "<<\u260E>> ";

		if (text == null) return text;
		if (!text.contains(callMessageIcon)) return text;

		if (ApiManager.isTestDevice(context)) {
			text = text.replace(callMessageIcon, callIcon ? "\u260E " : "")
					.replace(State.CANCELED.name(), context.getString(R.string.videocall_msg_canceled_alt))
					.replace(State.ANSWERED.name(), context.getString(R.string.videocall_msg_started_alt))
					.replace(State.FINISHED.name(), "") // remove
					.replace(State.NOT_RESPONDED.name(), context.getString(R.string.videocall_no_response))
					.replace(State.DECLINED.name(), context.getString(R.string.videocall_msg_declined));
		} else {
			text = text.replace(callMessageIcon, callIcon ? "\u260E " : "")
					.replace(State.CANCELED.name(), context.getString(R.string.videocall_msg_canceled))
					.replace(State.ANSWERED.name(), context.getString(R.string.videocall_msg_started))
					.replace(State.FINISHED.name(), "") // remove
					.replace(State.NOT_RESPONDED.name(), context.getString(R.string.videocall_no_response))
					.replace(State.DECLINED.name(), context.getString(R.string.videocall_msg_declined));
		}

		return text;
	}

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public void setState(MessageState state) {
        this.state = state;

        // Leaving SENDING resets the upload state to UNDEFINED; setting SENDING leaves it as it
        // is.
        if (state != MessageState.SENDING) {
            setUploadState(AsyncUploadState.UNDEFINED);
        }
    }

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setSynced(boolean synced) {
	    this.synced = synced;
	}

	public void setSentDate(Date sentDate) {
	    this.sentDate = sentDate;
	}

    public void setUploadState(AsyncUploadState uploadState) {
        this.uploadState = uploadState;
    }

	public long getLocalId() {
		return localId;
	}

	public String getText() {
		return text;
	}

	public long getSeqNo() {
		return seqNo;
	}

	public boolean isSentByMe() {
		return sentByMe;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public String getContent() {
		return content;
	}

	public String getTranslatedText() {
		return translatedText;
	}

	/**
	 * When translation fails, the translation holds a fixed failure string instead of text.
	 * hasTranslation excludes that case, so getDisplayText falls back to the content.
	 */
	public boolean isTranslationFailed() {
		return "__TRANSLATION_FAILED__".equals(translatedText);
	}

	public boolean hasTranslation() {
		return translatedText != null && !isTranslationFailed();
	}

	public String getTitle() {
		return title;
	}

	public MediaAttachment getMedia() {
		return media;
	}

	public boolean hasMedia() {
		// An attachment with a null or empty URL counts as no media.
		return media != null && !TextUtils.isEmpty(media.url);
	}

	public String getButtonCaption() {
		return buttonCaption;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public MessageState getState() {
		return state;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public boolean isSynced() {
		return synced;
	}

	public MessageType getType() {
		// The type is worked out on the first call and cached, so later setContent calls do not
		// change it. Content equal to the image marker or a single space is MEDIA_IMAGE. Plain
		// content with no title, media, button or link is TEXT. Anything else, including null
		// content, is RICHTEXT.
		if (type == MessageType.UNDEFINED) {
			if ("<<\uD83D\uDDBC>>".equals(content) || " ".equals(content)) {
				type = MessageType.MEDIA_IMAGE;
			} else if (content != null && title == null && media == null && buttonCaption == null && linkUrl == null) {
				type = MessageType.TEXT;
			} else {
				type = MessageType.RICHTEXT;
			}
		}

		return type;
	}

    public AsyncUploadState getUploadState() {
        return uploadState;
    }

	public boolean isSending() {
		return getState() == Message.MessageState.SENDING;
	}

	public MessageSender getSender() {
		return (isSentByMe() ? MessageSender.ME : MessageSender.PEER);
	}

	public String getTimeText() {
		return sentDate == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(sentDate);
	}

	public String getDisplayText(Context context) {
		// Shows the translation when a usable one exists, otherwise the untranslated content, with
		// call markers localized and the icon kept.
		return hasTranslation() ? localizeCallTextWithIcon(context, translatedText) : localizeCallTextWithIcon(context, content);
	}

	public String getPlainText(Context context) {
		return localizeCallText(context, content);
	}

	public boolean isCallMessage() {
		return content != null && content.contains("<<\u260E>> ");
	}

	public boolean isSystemMessage() {
		return this.systemMessage;
	}

	/**
	 * Inserts this message into the DB if it has no {@code localId} yet.
	 *
	 * @return the {@code localId} of this message
	 */
	public long resolveLocalId(Context context) {
		MessageDatabase db = MessageDatabase.getInstance(context);
		// Only an unsaved message (localId -1) is inserted; a stored one returns its id without
		// touching the database. If the insert itself returns -1, the message stays unsaved and -1
		// is returned.
		if (localId == -1) {
			localId = db.insert(this);
		}

		return localId;
	}

	/**
	 * Inserts this Message to the local storage, or updates it when it already has a {@code localId}.
	 *
	 * @return this Message
	 */
	public Message assignLocalId(Context context) {
		MessageDatabase db = MessageDatabase.getInstance(context);
		// A new message is inserted and a stored one is updated. In both paths localId takes the
		// database call's return value, and the method returns this so calls can be chained.
		if (localId == -1) {
			localId = db.insert(this);

			if (localId == -1) {
				// Insert failed, fall back to an update.
				localId = db.update(this);
			}
		} else {
			localId = db.update(this);
		}

		return this;
	}

	public int compareMessages(Message another) {

		long seqNoA = this.getSeqNo();
		long seqNoB = another.getSeqNo();

		// When the sequence numbers differ, an unnumbered message sorts after any numbered one;
		// otherwise the order is ascending, e.g. 5 before 9 and 9 before -1.
		if (seqNoA != seqNoB) {
			return (seqNoA == UNSET_SEQ_NO) ? 1 :
					((seqNoB == UNSET_SEQ_NO) ? -1 : Long.valueOf(seqNoA).compareTo(Long.valueOf(seqNoB)));
		}

		// Two messages with the same sequence number compare as 0 whatever their localId. Only two
		// unnumbered messages go on to be ordered by localId, e.g. local 3 before local 7.
		if (seqNoA != UNSET_SEQ_NO) {
			return 0;
		}

		long localA = this.getLocalId();
		long localB = another.getLocalId();

		return Long.valueOf(localA).compareTo(Long.valueOf(localB));
	}
}
