/*
 * Converts Java values into Jackson JsonNode trees and back, using fixed dispatch chains.
 * toJsonNode tests the runtime class of its argument with a series of instanceof checks and hands
 * each match to a JsonFields helper or a per-type serializer singleton, recursing into arrays and
 * Lists. fromJsonNode compares a requested Type against known Class objects and hands the node to
 * a per-type deserializer singleton, with a separate path for List<T>. Both methods are static and
 * keep no state; the caller's factory and options objects are passed on to every helper they call.
 * A type missing from a chain ends in a Jackson exception, except that a null or JSON-null node
 * always reads as null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.AttributionInfo;
import com.dramezo.api.dto.AwsAccessInfo;
import com.dramezo.api.dto.AzarIdFriendRequest;
import com.dramezo.api.dto.BlockingFriendsResult;
import com.dramezo.api.dto.BlockingInfo;
import com.dramezo.api.dto.CancelVideoCallRequest;
import com.dramezo.api.dto.ClientInfo;
import com.dramezo.api.dto.ClientProperties;
import com.dramezo.api.dto.ClientSideUserSettings;
import com.dramezo.api.dto.CoolFriendRequest;
import com.dramezo.api.dto.CoolListResponse;
import com.dramezo.api.dto.CoolPointResult;
import com.dramezo.api.dto.CreateInviteIdRequest;
import com.dramezo.api.dto.CreateInviteIdResponse;
import com.dramezo.api.dto.DownloadableContentInfo;
import com.dramezo.api.dto.EffectItemInfo;
import com.dramezo.api.dto.EmailLoginRequest;
import com.dramezo.api.dto.EmailSignUpRequest;
import com.dramezo.api.dto.EmergencyNoticeInfo;
import com.dramezo.api.dto.EmergencyNoticeInfoEntry;
import com.dramezo.api.dto.FacebookLoginRequest;
import com.dramezo.api.dto.FacebookLoginRequest2;
import com.dramezo.api.dto.FacebookRequest;
import com.dramezo.api.dto.FacebookSignUpRequest;
import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.FriendCandidateInfo;
import com.dramezo.api.dto.FriendCandidateLookupResponse;
import com.dramezo.api.dto.FriendImageRequest;
import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.GiftInfo;
import com.dramezo.api.dto.GoogleLoginRequest;
import com.dramezo.api.dto.GoogleSignUpRequest;
import com.dramezo.api.dto.GoogleSpeechApiTokenInfo;
import com.dramezo.api.dto.IabItemProductInfo;
import com.dramezo.api.dto.ImageMessageSendRequest;
import com.dramezo.api.dto.InMatchFriendRequest;
import com.dramezo.api.dto.InstagramImageInfo;
import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.dramezo.api.dto.InstagramIntegrationLookupResponse;
import com.dramezo.api.dto.InstagramRegistrationRequest;
import com.dramezo.api.dto.InterestInfo;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.InventoryItemLookupResponse;
import com.dramezo.api.dto.InviteFriendsInfo;
import com.dramezo.api.dto.KakaoLoginRequest;
import com.dramezo.api.dto.KakaoSignUpRequest;
import com.dramezo.api.dto.LineLoginRequest;
import com.dramezo.api.dto.LineSignUpRequest;
import com.dramezo.api.dto.ListFriendsResponse;
import com.dramezo.api.dto.ListGemInventoryResponse;
import com.dramezo.api.dto.ListGemTransactionResponse;
import com.dramezo.api.dto.ListGemTransactionRequest;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.LocationUpdateRequest;
import com.dramezo.api.dto.LocationUpdateResponse;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.LoginRewardResponse;
import com.dramezo.api.dto.LoginRewardState;
import com.dramezo.api.dto.MatchAbortionRequest;
import com.dramezo.api.dto.MatchAbortionResponse;
import com.dramezo.api.dto.MatchCancelResponse;
import com.dramezo.api.dto.MatchEffect;
import com.dramezo.api.dto.MatchMetricsInfo;
import com.dramezo.api.dto.MatchReportRequest;
import com.dramezo.api.dto.MatchResponse;
import com.dramezo.api.dto.MatchStartInfo;
import com.dramezo.api.dto.MatchStartResponse;
import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.MessageAckRequest;
import com.dramezo.api.dto.MessageGetRequest;
import com.dramezo.api.dto.MessageGetResponse;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.MessageReportRequest;
import com.dramezo.api.dto.MessageThreadConfig;
import com.dramezo.api.dto.MessageThreadInfo;
import com.dramezo.api.dto.MultiImageMatchReportRequest;
import com.dramezo.api.dto.NotifyInvitesRequest;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.dto.PollSendImageResultResponse;
import com.dramezo.api.dto.ProfileImage;
import com.dramezo.api.dto.PurchasableItem;
import com.dramezo.api.dto.PurchaseResponse;
import com.dramezo.api.dto.QqLoginRequest;
import com.dramezo.api.dto.QqSignUpRequest;
import com.dramezo.api.dto.RandomMatchRequest;
import com.dramezo.api.dto.RatingHistoryResponse;
import com.dramezo.api.dto.RatingListRequest;
import com.dramezo.api.dto.RatingRequest;
import com.dramezo.api.dto.S3UploadInfo;
import com.dramezo.api.dto.SendCoolRequest;
import com.dramezo.api.dto.SendGiftRequest;
import com.dramezo.api.dto.SendGiftResponse;
import com.dramezo.api.dto.ServerSideUserSettings;
import com.dramezo.api.dto.ServersInfo;
import com.dramezo.api.dto.StickerUsageInfo;
import com.dramezo.api.dto.TextChatRequest;
import com.dramezo.api.dto.TextChatResponse;
import com.dramezo.api.dto.TextMessageGetRequest;
import com.dramezo.api.dto.TextMessageGetResponse;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.dto.TimeMachineFriendRequest;
import com.dramezo.api.dto.TokenLoginRequest;
import com.dramezo.api.dto.TwitterLoginRequest;
import com.dramezo.api.dto.TwitterSignUpRequest;
import com.dramezo.api.dto.UnblockResult;
import com.dramezo.api.dto.UserAttractionHistoryResponse;
import com.dramezo.api.dto.UserProfile;
import com.dramezo.api.dto.UserSettings;
import com.dramezo.api.dto.VersionResponse;
import com.dramezo.api.dto.VideoCallFinishRequest;
import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.VideoCallReportRequest;
import com.dramezo.api.dto.VideoCallStartRequest;
import com.dramezo.api.dto.VideoCallStartRequest2;
import com.dramezo.api.dto.VideoCallStatusQueryRequest;
import com.dramezo.api.dto.VideoCallStatusQueryResponse;
import com.dramezo.api.dto.VideoCallTextChatRequest;
import com.dramezo.api.dto.VirtualLocationInfo;
import com.dramezo.api.dto.WeiboLoginRequest;
import com.dramezo.api.dto.WeiboSignUpRequest;
import com.dramezo.api.dto.ApiConnectionInfo;
import com.dramezo.api.dto.android.GooglePlayProductInfo;
import com.dramezo.api.dto.android.GooglePlayPurchase;
import com.dramezo.api.dto.android.GooglePlaySubscriptionProductInfo;
import com.dramezo.api.dto.android.PayssionCreateResponse;
import com.dramezo.api.dto.android.PayssionProductInfo;
import com.dramezo.api.dto.android.PayssionTransactionResponse;
import com.dramezo.api.event.broker.CoolPointReceived;
import com.dramezo.api.event.broker.CueTopicQuestionAnswered;
import com.dramezo.api.event.broker.CueTopicQuestionChanged;
import com.dramezo.api.event.broker.CueTopicQuestionFinished;
import com.dramezo.api.event.broker.CueTopicStartRequested;
import com.dramezo.api.event.broker.CueTopicStarted;
import com.dramezo.api.event.broker.FaceDetection;
import com.dramezo.api.event.broker.FriendAccepted;
import com.dramezo.api.event.broker.FriendRequested;
import com.dramezo.api.event.broker.GiftReceived;
import com.dramezo.api.event.broker.GoodRatingReceived;
import com.dramezo.api.event.broker.MatchAccepted;
import com.dramezo.api.event.broker.MatchInfoEvent;
import com.dramezo.api.event.broker.MessageAckedEvent;
import com.dramezo.api.event.broker.MessageReceivedEvent;
import com.dramezo.api.event.broker.PeerProfile;
import com.dramezo.api.event.broker.PeerSpeechRecognized;
import com.dramezo.api.event.broker.PushMessage;
import com.dramezo.api.event.broker.TextChatReceived;
import com.dramezo.api.event.broker.TypingStateChangedEvent;
import com.dramezo.api.event.broker.VideoCallCanceledEvent;
import com.dramezo.api.event.broker.VideoCallCreatedEvent;
import com.dramezo.api.event.broker.VideoCallTextChatReceived;
import com.dramezo.api.event.gcm.GcmAttractionNotification;
import com.dramezo.api.event.gcm.GcmCoolPointReceived;
import com.dramezo.api.event.gcm.GcmFriendAdded;
import com.dramezo.api.event.gcm.GcmFriendListUpdated;
import com.dramezo.api.event.gcm.GcmInventoryUpdated;
import com.dramezo.api.event.gcm.GcmMessageAcked;
import com.dramezo.api.event.gcm.GcmMessageSent;
import com.dramezo.api.event.gcm.GcmNotification;
import com.dramezo.api.event.gcm.GcmPing;
import com.dramezo.api.event.gcm.GcmPong;
import com.dramezo.api.event.gcm.GcmTextMessage;
import com.dramezo.api.event.gcm.GcmVideoCall;
import com.dramezo.api.event.gcm.GcmVideoCallCancel;
import com.dramezo.api.exception.AbuseWarningException;
import com.dramezo.api.exception.AccountAlreadyExistException;
import com.dramezo.api.exception.AccountBannedException;
import com.dramezo.api.exception.AccountKitBlockedException;
import com.dramezo.api.exception.AccountLockedException;
import com.dramezo.api.exception.AccountMismatchException;
import com.dramezo.api.exception.AccountSuspendedException;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.BadCredentialsException;
import com.dramezo.api.exception.DeviceBlockedException;
import com.dramezo.api.exception.FileNotFoundException;
import com.dramezo.api.exception.FriendRejectedException;
import com.dramezo.api.exception.GemPurchaseSuspendedException;
import com.dramezo.api.exception.LoginNotSupportedCountryException;
import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.exception.NotVerifiedException;
import com.dramezo.api.exception.PeerVersionException;
import com.dramezo.api.exception.PrivilegedActionException;
import com.dramezo.api.exception.ProfileImageBannedException;
import com.dramezo.api.exception.ServiceMaintenanceException;
import com.dramezo.api.exception.TransactionNotFoundException;
import com.dramezo.api.dto.json.Deserializer.DeserializeOptions;
import com.dramezo.api.dto.json.Serializer.SerializeOptions;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Has only static methods and no fields, so it needs no instance and carries nothing between
 * calls. The two methods are independent and may be called in any order.
 */
public class JsonNodeConverter {

    // Unknown object arrays and lists are converted element by element.
    @SuppressWarnings("unchecked")
    public static JsonNode toJsonNode(Object src, JsonNodeFactory factory, SerializeOptions options) throws JsonProcessingException {
        // Builds the result in node through one long if/else chain in which the first matching
        // branch wins. The checks are instanceof tests, so subclasses of a listed type also match.
        // An object that is an instance of two listed types is written by whichever branch comes
        // first, so reordering branches can change the output. Every branch either assigns node or
        // throws.
        JsonNode node;

        // Tested first so that every later instanceof check, and the getClass() call in the
        // fallback branches, runs on a non-null object. A null argument, including a null element
        // reached through the array or List recursion, becomes a JSON null node instead of an
        // error.
        if (src == null) {
            node = factory.nullNode();
        } else if (src instanceof Boolean) {
            // Boolean, Integer, Long and Double map straight to the factory's own node kinds.
            // Other numeric classes such as Short, Float or BigDecimal have no branch here and are
            // neither arrays nor Lists, so they reach the exception at the end. For example, a
            // Float holding 1.5f throws with the message 'cannot create json node from type:
            // Float'.
            node = factory.booleanNode((Boolean) src);
        } else if (src instanceof boolean[]) {
            // Each primitive and wrapper array type has its own JsonFields helper that receives
            // the options. These branches sit above the generic array branch for two reasons: a
            // primitive array such as boolean[] cannot pass the Object[] cast used there, and a
            // Boolean[] would otherwise be converted one element at a time without the helper.
            node = JsonFields.serializeBooleans((boolean[]) src, factory, options);
        } else if (src instanceof Boolean[]) {
            node = JsonFields.serializeBooleanObjects((Boolean[]) src, factory, options);
        } else if (src instanceof Integer) {
            // Integer and Long stay separate, with numberNode(Integer) for one and
            // numberNode(Long) for the other. The node kind therefore follows the Java type rather
            // than the size of the value: an Integer 5 and a Long 5 give nodes of different
            // classes that print alike.
            node = factory.numberNode((Integer) src);
        } else if (src instanceof int[]) {
            node = JsonFields.serializeInts((int[]) src, factory, options);
        } else if (src instanceof Integer[]) {
            node = JsonFields.serializeIntegerObjects((Integer[]) src, factory, options);
        } else if (src instanceof Long) {
            node = factory.numberNode((Long) src);
        } else if (src instanceof long[]) {
            node = JsonFields.serializeLongs((long[]) src, factory, options);
        } else if (src instanceof Long[]) {
            node = JsonFields.serializeLongObjects((Long[]) src, factory, options);
        } else if (src instanceof Double) {
            node = factory.numberNode((Double) src);
        } else if (src instanceof double[]) {
            node = JsonFields.serializeDoubles((double[]) src, factory, options);
        } else if (src instanceof Double[]) {
            node = JsonFields.serializeDoubleObjects((Double[]) src, factory, options);
        } else if (src instanceof String) {
            // Strings become text nodes unchanged. src is known to be non-null here, so no
            // null-to-empty handling is needed.
            node = factory.textNode((String) src);
        } else if (src instanceof String[]) {
            node = JsonFields.serializeStrings((String[]) src, factory, options);
        } else if (src instanceof Date) {
            // A Date is written as a plain number, its getTime() value in milliseconds since the
            // epoch. A Date whose getTime() returns 1500 becomes the JSON number 1500, with no
            // text formatting or time-zone handling.
            node = factory.numberNode(Long.valueOf(((Date) src).getTime()));
        } else if (src instanceof Date[]) {
            // Date arrays go to JsonFields.serializeDates rather than the generic array branch, so
            // the per-element form of an array of dates is decided in that helper and not by the
            // single-Date branch above.
            node = JsonFields.serializeDates((Date[]) src, factory, options);
        }
        else if (src instanceof TwitterLoginRequest) {
            // From here on, each DTO, request or broker event class is handed to the singleton
            // serializer for that class. The cast always matches the instanceof test just above
            // it, so a serializer never receives an object of another type. Only the helper's name
            // differs between branches, some ending in Serializer and some in Encoder, and a few
            // singletons are reached through a lowercase instance field instead of INSTANCE.
            node = TwitterLoginRequestSerializer.INSTANCE.serialize((TwitterLoginRequest) src, factory, options);
        } else if (src instanceof MessageThreadConfig) {
            node = MessageThreadConfigEncoder.INSTANCE.serialize((MessageThreadConfig) src, factory, options);
        } else if (src instanceof TwitterSignUpRequest) {
            node = TwitterSignUpRequestSerializer.INSTANCE.serialize((TwitterSignUpRequest) src, factory, options);
        } else if (src instanceof MultiImageMatchReportRequest) {
            node = MultiImageMatchReportRequestEncoder.INSTANCE.serialize((MultiImageMatchReportRequest) src, factory, options);
        } else if (src instanceof TokenLoginRequest) {
            node = TokenLoginRequestSerializer.INSTANCE.serialize((TokenLoginRequest) src, factory, options);
        } else if (src instanceof MessageAckRequest) {
            node = MessageAckRequestEncoder.INSTANCE.serialize((MessageAckRequest) src, factory, options);
        } else if (src instanceof SendGiftRequest) {
            node = SendGiftRequestSerializer.INSTANCE.serialize((SendGiftRequest) src, factory, options);
        } else if (src instanceof MessageReportRequest) {
            node = MessageReportRequestEncoder.INSTANCE.serialize((MessageReportRequest) src, factory, options);
        } else if (src instanceof NotifyInvitesRequest) {
            node = NotifyInvitesRequestEncoder.INSTANCE.serialize((NotifyInvitesRequest) src, factory, options);
        } else if (src instanceof CueTopicStarted) {
            // Broker event types such as CueTopicStarted are written here too. The same event
            // classes also have branches in fromJsonNode, so they can go out and come back in
            // through this class.
            node = CueTopicStartedSerializer.INSTANCE.serialize((CueTopicStarted) src, factory, options);
        } else if (src instanceof ServerSideUserSettings) {
            // ServerSideUserSettings has a branch in both directions, so a settings object
            // produced by fromJsonNode can be passed back through toJsonNode.
            node = ServerSideUserSettingsSerializer.INSTANCE.serialize((ServerSideUserSettings) src, factory, options);
        } else if (src instanceof CueTopicQuestionFinished) {
            node = CueTopicQuestionFinishedSerializer.INSTANCE.serialize((CueTopicQuestionFinished) src, factory, options);
        } else if (src instanceof FacebookLoginRequest) {
            node = FacebookLoginRequestSerializer.INSTANCE.serialize((FacebookLoginRequest) src, factory, options);
        } else if (src instanceof SendCoolRequest) {
            node = SendCoolRequestSerializer.INSTANCE.serialize((SendCoolRequest) src, factory, options);
        } else if (src instanceof FileInfo) {
            node = FileInfoSerializer.INSTANCE.serialize((FileInfo) src, factory, options);
        } else if (src instanceof ClientSideUserSettings) {
            node = ClientSideUserSettingsSerializer.INSTANCE.serialize((ClientSideUserSettings) src, factory, options);
        } else if (src instanceof InstagramRegistrationRequest) {
            node = InstagramRegistrationRequestSerializer.INSTANCE.serialize((InstagramRegistrationRequest) src, factory, options);
        } else if (src instanceof MessageGetRequest) {
            node = MessageGetRequestEncoder.INSTANCE.serialize((MessageGetRequest) src, factory, options);
        } else if (src instanceof VideoCallStartRequest) {
            node = FreeQuotaRequestSerializer.INSTANCE.serialize((VideoCallStartRequest) src, factory, options);
        } else if (src instanceof LineLoginRequest) {
            node = LineLoginRequestSerializer.INSTANCE.serialize((LineLoginRequest) src, factory, options);
        } else if (src instanceof CueTopicQuestionFinished) {
            node = CueTopicQuestionFinishedSerializer.INSTANCE.serialize((CueTopicQuestionFinished) src, factory, options);
        } else if (src instanceof QqSignUpRequest) {
            node = QqSignUpRequestSerializer.INSTANCE.serialize((QqSignUpRequest) src, factory, options);
        } else if (src instanceof RandomMatchRequest) {
            node = RandomMatchRequestSerializer.INSTANCE.serialize((RandomMatchRequest) src, factory, options);
        } else if (src instanceof LocaleInfo) {
            node = LocaleInfoSerializer.INSTANCE.serialize((LocaleInfo) src, factory, options);
        } else if (src instanceof EmailLoginRequest) {
            node = EmailLoginRequestSerializer.INSTANCE.serialize((EmailLoginRequest) src, factory, options);
        } else if (src instanceof GoogleSignUpRequest) {
            node = GoogleSignUpRequestSerializer.INSTANCE.serialize((GoogleSignUpRequest) src, factory, options);
        } else if (src instanceof GooglePlayPurchase) {
            // GooglePlayPurchase comes from the android DTO package but goes through the same
            // dispatch; nothing in the chain depends on a type's package.
            node = GooglePlayPurchaseSerializer.INSTANCE.serialize((GooglePlayPurchase) src, factory, options);
        } else if (src instanceof CueTopicStartRequested) {
            node = CueTopicStartRequestedSerializer.INSTANCE.serialize((CueTopicStartRequested) src, factory, options);
        } else if (src instanceof MatchAbortionRequest) {
            node = MatchAbortionRequestSerializer.INSTANCE.serialize((MatchAbortionRequest) src, factory, options);
        } else if (src instanceof CancelVideoCallRequest) {
            node = MessageThreadSerializer.INSTANCE.serialize((CancelVideoCallRequest) src, factory, options);
        } else if (src instanceof ListGemTransactionRequest) {
            node = ListGemTransactionRequestSerializer.INSTANCE.serialize((ListGemTransactionRequest) src, factory, options);
        } else if (src instanceof TextChatRequest) {
            node = TextChatRequestSerializer.INSTANCE.serialize((TextChatRequest) src, factory, options);
        } else if (src instanceof FriendImageRequest) {
            node = FriendImageRequestSerializer.INSTANCE.serialize((FriendImageRequest) src, factory, options);
        } else if (src instanceof AttractedFriendRequest) {
            node = AttractedFriendRequestSerializer.INSTANCE.serialize((AttractedFriendRequest) src, factory, options);
        } else if (src instanceof Location) {
            // Location is written by LocationSerializer and read back in fromJsonNode by
            // LocationDeserializer. These are separate singletons, so a change to the field layout
            // in one must be matched in the other for a round trip to keep working.
            node = LocationSerializer.INSTANCE.serialize((Location) src, factory, options);
        } else if (src instanceof EmailSignUpRequest) {
            node = EmailSignUpRequestSerializer.INSTANCE.serialize((EmailSignUpRequest) src, factory, options);
        } else if (src instanceof MatchReportRequest) {
            node = MatchReportRequestSerializer.INSTANCE.serialize((MatchReportRequest) src, factory, options);
        } else if (src instanceof WeiboSignUpRequest) {
            node = WeiboSignUpRequestSerializer.INSTANCE.serialize((WeiboSignUpRequest) src, factory, options);
        } else if (src instanceof FacebookLoginRequest2) {
            node = FacebookLoginRequest2Serializer.INSTANCE.serialize((FacebookLoginRequest2) src, factory, options);
        } else if (src instanceof RatingListRequest) {
            node = RatingHistoryRequestSerializer.INSTANCE.serialize((RatingListRequest) src, factory, options);
        } else if (src instanceof LineSignUpRequest) {
            node = LineSignUpRequestSerializer.INSTANCE.serialize((LineSignUpRequest) src, factory, options);
        } else if (src instanceof VideoCallTextChatRequest) {
            node = VideoCallTextChatRequestSerializer.INSTANCE.serialize((VideoCallTextChatRequest) src, factory, options);
        } else if (src instanceof KakaoSignUpRequest) {
            node = KakaoSignUpRequestSerializer.INSTANCE.serialize((KakaoSignUpRequest) src, factory, options);
        } else if (src instanceof CueTopicQuestionAnswered) {
            node = CueTopicQuestionAnsweredSerializer.INSTANCE.serialize((CueTopicQuestionAnswered) src, factory, options);
        } else if (src instanceof MatchMetricsInfo) {
            node = MatchMetricsInfoSerializer.INSTANCE.serialize((MatchMetricsInfo) src, factory, options);
        } else if (src instanceof RatingRequest) {
            node = RatingRequestSerializer.INSTANCE.serialize((RatingRequest) src, factory, options);
        } else if (src instanceof TextMessageSendRequest) {
            node = TextMessageSendRequestSerializer.INSTANCE.serialize((TextMessageSendRequest) src, factory, options);
        } else if (src instanceof WeiboLoginRequest) {
            node = WeiboLoginRequestSerializer.INSTANCE.serialize((WeiboLoginRequest) src, factory, options);
        } else if (src instanceof PagedListRequest) {
            node = PagedListRequestSerializer.INSTANCE.serialize((PagedListRequest) src, factory, options);
        } else if (src instanceof InMatchFriendRequest) {
            node = InMatchFriendRequestSerializer.INSTANCE.serialize((InMatchFriendRequest) src, factory, options);
        } else if (src instanceof TextMessageGetRequest) {
            node = TextMessageGetRequestSerializer.INSTANCE.serialize((TextMessageGetRequest) src, factory, options);
        } else if (src instanceof VideoCallFinishRequest) {
            node = AcceptRequestSerializer.INSTANCE.serialize((VideoCallFinishRequest) src, factory, options);
        } else if (src instanceof VideoCallStartRequest2) {
            node = VideoCallStatusRequestSerializer.INSTANCE.serialize((VideoCallStartRequest2) src, factory, options);
        } else if (src instanceof CueTopicQuestionChanged) {
            node = CueTopicQuestionChangedSerializer.INSTANCE.serialize((CueTopicQuestionChanged) src, factory, options);
        } else if (src instanceof VideoCallReportRequest) {
            node = VideoCallReportRequestSerializer.INSTANCE.serialize((VideoCallReportRequest) src, factory, options);
        } else if (src instanceof LocationUpdateRequest) {
            node = LocationUpdateRequestSerializer.INSTANCE.serialize((LocationUpdateRequest) src, factory, options);
        } else if (src instanceof FacebookSignUpRequest) {
            node = FacebookSignUpRequestSerializer.INSTANCE.serialize((FacebookSignUpRequest) src, factory, options);
        } else if (src instanceof KakaoLoginRequest) {
        	node = KakaoLoginRequestSerializer.INSTANCE.serialize((KakaoLoginRequest) src, factory, options);
        } else if (src instanceof ClientInfo) {
            node = ClientInfoSerializer.INSTANCE.serialize((ClientInfo) src, factory, options);
        } else if (src instanceof ClientProperties) {
            node = ClientPropertiesSerializer.INSTANCE.serialize((ClientProperties) src, factory, options);
        } else if (src instanceof GoogleLoginRequest) {
            node = GoogleLoginRequestSerializer.INSTANCE.serialize((GoogleLoginRequest) src, factory, options);
        } else if (src instanceof StickerUsageInfo) {
            node = StickerUsageInfoSerializer.INSTANCE.serialize((StickerUsageInfo) src, factory, options);
        } else if (src instanceof UserProfile) {
            // UserProfile likewise pairs UserProfileSerializer here with UserProfileDeserializer
            // in fromJsonNode, and the two must agree on field names for a round trip.
            node = UserProfileSerializer.INSTANCE.serialize((UserProfile) src, factory, options);
        } else if (src instanceof ImageMessageSendRequest) {
            node = ImageMessageSendRequestSerializer.INSTANCE.serialize((ImageMessageSendRequest) src, factory, options);
        } else if (src instanceof FacebookRequest) {
            node = FacebookRequestSerializer.INSTANCE.serialize((FacebookRequest) src, factory, options);
        } else if (src instanceof QqLoginRequest) {
            node = QqLoginRequestSerializer.INSTANCE.serialize((QqLoginRequest) src, factory, options);
        } else if (src instanceof AttributionInfo) {
            node = AdInfoSerializer.INSTANCE.serialize((AttributionInfo) src, factory, options);
        } else if (src instanceof MatchStartInfo) {
            node = MatchStartInfoEncoder.INSTANCE.serialize((MatchStartInfo) src, factory, options);
        } else if (src instanceof VideoCallStatusQueryRequest) {
            node = VideoCallHangupRequestSerializer.INSTANCE.serialize((VideoCallStatusQueryRequest) src, factory, options);
        } else if (src instanceof AzarIdFriendRequest) {
            // These two singletons are read from a field named instance rather than INSTANCE.
            // Renaming either field means changing the reference here.
            node = AzarIdFriendRequestSerializer.instance.serialize((AzarIdFriendRequest) src, factory, options);
        } else if (src instanceof CoolFriendRequest) {
            node = CoolFriendRequestSerializer.instance.serialize((CoolFriendRequest) src, factory, options);
        } else if (src instanceof UserSettings) {
            node = UserSettingsSerializer.INSTANCE.serialize((UserSettings) src, factory, options);
        } else if (src instanceof CreateInviteIdRequest) {
            node = CreateInviteIdRequestSerializer.INSTANCE.serialize((CreateInviteIdRequest) src, factory, options);
        } else if (src instanceof TimeMachineFriendRequest) {
            // TimeMachineFriendRequest is the last specific type. A new DTO needs its branch above
            // the generic array and List checks; otherwise an instance of it falls through to the
            // exception.
            node = TimeMachineFriendRequestSerializer.INSTANCE.serialize((TimeMachineFriendRequest) src, factory, options);
        } else if (src.getClass().isArray()) {
            ArrayNode arrayNode = factory.arrayNode();
            // An empty array gives an empty JSON array, and elements keep their order.
            for (Object e : (Object[]) src) {
                // Recursion lets arrays hold mixed or nested content. An Object[] of {"a", null,
                // 7} becomes ["a", null, 7]: the String goes through textNode, the null through
                // nullNode and the Integer through numberNode. A failure on any element aborts the
                // whole call.
                arrayNode.add(toJsonNode(e, factory, options));
            }
            node = arrayNode;
        } else if (src instanceof List) {
            ArrayNode arrayNode = factory.arrayNode();
            // Walks the List in its own iteration order, so elements are written in list order. An
            // empty list gives [], and null elements become JSON nulls through the recursive call.
            for (Object e : (List<?>) src) {
                arrayNode.add(toJsonNode(e, factory, options));
            }
            node = arrayNode;
        } else {
            // An unsupported runtime class stops conversion with a JsonGenerationException, a
            // JsonProcessingException subtype, whose message names only the simple class name. For
            // a HashMap the message reads 'cannot create json node from type: HashMap'. When
            // thrown from inside the recursion, it propagates out of the top-level call, so no
            // partly built array is returned.
            throw new JsonGenerationException("cannot create json node from type: " + src.getClass().getSimpleName());
        }
        return node;
    }


    // A null or JSON-null node yields null; List<T> is supported only for the element types listed below.
    @SuppressWarnings("unchecked")
    public static Object fromJsonNode(JsonNode jsonNode, Type type, DeserializeOptions options) throws JsonProcessingException {
        // Works in the reverse direction from toJsonNode: the requested type, not the node's
        // content, picks the reader. Each branch assigns o except those in the List block, which
        // return directly. Types are compared with ==, so only the exact Class matches; asking for
        // a subclass or superclass of a listed type, such as Object.class, ends in the exception.
        Object o;
        // This check runs before the type is looked at, so a JSON null yields Java null even when
        // type is a primitive such as int.class, or is not supported at all. A caller that unboxes
        // the result for a primitive must allow for null.
        if(jsonNode == null || jsonNode.isNull()) {
            o = null;
        }
        else if (type == boolean.class) {
            // Primitive types use the JsonFields parse methods, and their results are boxed when
            // stored in o; a request for int.class therefore returns an Integer object.
            o = JsonFields.parseBoolean(jsonNode, options);
        } else if (type == boolean[].class) {
            o = JsonFields.parseBooleanArray(jsonNode, options);
        } else if (type == Boolean.class) {
            // Boxed types use the shared deserializer objects from JsonFields. These same objects
            // are passed to parseArray and parseList further down, so Boolean, Boolean[] and
            // List<Boolean> all read each value the same way.
            o = JsonFields.BOOLEAN_DESERIALIZER.deserialize(jsonNode, options);
        } else if (type == Boolean[].class) {
            // Wrapper arrays go through the generic JsonFields.parseArray, given both the target
            // array class and the element deserializer. DTO arrays such as BlockingInfo[] or
            // FriendInfo[] use the same call pattern further down.
            o = JsonFields.parseArray(jsonNode, Boolean[].class, JsonFields.BOOLEAN_DESERIALIZER, options);
        } else if (type == int.class) {
            o = JsonFields.parseInt(jsonNode, options);
        } else if (type == int[].class) {
            o = JsonFields.parseIntArray(jsonNode, options);
        } else if (type == Integer.class) {
            o = JsonFields.INTEGER_DESERIALIZER.deserialize(jsonNode, options);
        } else if (type == Integer[].class) {
            o = JsonFields.parseArray(jsonNode, Integer[].class, JsonFields.INTEGER_DESERIALIZER, options);
        } else if (type == long.class) {
            o = JsonFields.parseLong(jsonNode, options);
        } else if (type == long[].class) {
            o = JsonFields.parseLongArray(jsonNode, options);
        } else if (type == Long.class) {
            o = JsonFields.LONG_DESERIALIZER.deserialize(jsonNode, options);
        } else if (type == Long[].class) {
            o = JsonFields.parseArray(jsonNode, Long[].class, JsonFields.LONG_DESERIALIZER, options);
        } else if (type == double.class) {
            o = JsonFields.parseDouble(jsonNode, options);
        } else if (type == double[].class) {
            o = JsonFields.parseDoubleArray(jsonNode, options);
        } else if (type == Double.class) {
            o = JsonFields.DOUBLE_DESERIALIZER.deserialize(jsonNode, options);
        } else if (type == Double[].class) {
            o = JsonFields.parseArray(jsonNode, Double[].class, JsonFields.DOUBLE_DESERIALIZER, options);
        } else if (type == String.class) {
            // String, String[] and List<String> all go through STRING_DESERIALIZER, so how a
            // non-text node is read as a String is decided in one place in JsonFields.
            o = JsonFields.STRING_DESERIALIZER.deserialize(jsonNode, options);
        } else if (type == String[].class) {
            o = JsonFields.parseArray(jsonNode, String[].class, JsonFields.STRING_DESERIALIZER, options);
        } else if (type == Date.class) {
            // Date, Date[] and List<Date> share DATE_DESERIALIZER. The JSON form it accepts is
            // decided in JsonFields, not in this method.
            o = JsonFields.DATE_DESERIALIZER.deserialize(jsonNode, options);
        } else if (type == Date[].class) {
            o = JsonFields.parseArray(jsonNode, Date[].class, JsonFields.DATE_DESERIALIZER, options);
        }
        else if (type == VideoCallTextChatReceived.class) {
            // From here, each known DTO, broker event, gcm event or exception class is read by its
            // own deserializer singleton. The read method's name varies by helper (parseX, readX,
            // decodeX, fromJson, read or parse), so a new branch must call whatever its helper
            // exposes. The result is returned typed only as Object.
            o = VideoCallTextChatReceivedDeserializer.INSTANCE.parseVideoCallTextChatReceived(jsonNode, options);
        } else if (type == ApiConnectionInfo.class) {
            o = ApiConnectionInfoDeserializer.INSTANCE.parseApiConnectionInfo(jsonNode, options);
        } else if (type == FriendCandidateInfo.class) {
            o = FriendCandidateInfoDeserializer.INSTANCE.parseFriendCandidateInfo(jsonNode, options);
        } else if (type == MessageGetResponse.class) {
            o = MessageGetResponseDecoder.INSTANCE.decodeMessageGetResponse(jsonNode, options);
        } else if (type == PeerSpeechRecognized.class) {
            o = PeerSpeechRecognizedDeserializer.INSTANCE.readPeerSpeechRecognized(jsonNode, options);
        } else if (type == TextMessageGetResponse.class) {
            o = TextMessageGetResponseDeserializer.INSTANCE.readTextMessageGetResponse(jsonNode, options);
        } else if (type == FaceDetection.class) {
            o = FaceDetectedDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == EmergencyNoticeInfo.class) {
            o = EmergencyNoticeInfoDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == GcmTextMessage.class) {
            o = GcmTextMessageDeserializer.INSTANCE.parseGcmTextMessage(jsonNode, options);
        } else if (type == AbuseWarningException.class) {
            // Exception classes come back as ordinary return values. This method builds the
            // exception object from the node and does not throw it, leaving the decision to throw
            // to the caller.
            o = AbuseWarningExceptionDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == GcmNotification.class) {
            o = GcmNotificationDeserializer.INSTANCE.parseGcmNotification(jsonNode, options);
        } else if (type == GcmPing.class) {
            o = GcmPingDeserializer.INSTANCE.parseGcmPing(jsonNode, options);
        } else if (type == MatchAbortionResponse.class) {
            o = MatchAbortionResponseDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == ServerSideUserSettings.class) {
            o = ServerSideUserSettingsDeserializer.INSTANCE.readServerSideUserSettings(jsonNode, options);
        } else if (type == S3UploadInfo.class) {
            o = S3UploadInfoDeserializer.INSTANCE.readS3UploadInfo(jsonNode, options);
        } else if (type == AccountBannedException.class) {
            o = AccountBannedExceptionDeserializer.INSTANCE.parseAccountBannedException(jsonNode, options);
        } else if (type == GcmMessageAcked.class) {
            o = GcmMessageAckedDeserializer.INSTANCE.parseGcmMessageAcked(jsonNode, options);
        } else if (type == MatchResponse.class) {
            o = MatchResponseDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == ListFriendsResponse.class) {
            o = ListFriendsResponseDeserializer.INSTANCE.readListFriendsResponse(jsonNode, options);
        } else if (type == InstagramIntegrationInfo.class) {
            o = InstagramIntegrationInfoDeserializer.INSTANCE.parse(jsonNode, options);
        } else if (type == FriendCandidateLookupResponse.class) {
            o = FriendCandidateResponseDeserializer.INSTANCE.parseFriendCandidateResponse(jsonNode, options);
        } else if (type == LoginRewardResponse.class) {
            o = LoginRewardResponseDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == InstagramIntegrationLookupResponse.class) {
            o = InstagramIntegrationResponseDeserializer.INSTANCE.parse(jsonNode, options);
        } else if (type == PollSendImageResultResponse.class) {
            o = SendImageResultDeserializer.INSTANCE.readSendImageResult(jsonNode, options);
        } else if (type == GcmAttractionNotification.class) {
            o = GcmAttractionNotificationDeserializer.INSTANCE.parseGcmAttractionNotification(jsonNode, options);
        } else if (type == Location.class) {
            o = LocationDeserializer.INSTANCE.readLocation(jsonNode, options);
        } else if (type == EffectItemInfo.class) {
            o = EffectItemInfoDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == GemPurchaseSuspendedException.class) {
            o = GemPurchaseSuspendedExceptionDeserializer.INSTANCE.parseGemPurchaseSuspendedException(jsonNode, options);
        } else if (type == ServiceMaintenanceException.class) {
            o = ServiceMaintenanceExceptionDeserializer.INSTANCE.readServiceMaintenanceException(jsonNode, options);
        } else if (type == VideoCallCreatedEvent.class) {
            o = VideoCallCreatedDeserializer.INSTANCE.parseVideoCallCreated(jsonNode, options);
        } else if (type == CreateInviteIdResponse.class) {
            o = CreateInviteIdResponseDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == ServersInfo.class) {
            o = ServersInfoDeserializer.INSTANCE.readServersInfo(jsonNode, options);
        } else if (type == VideoCallInfo.class) {
            o = VideoCallInfoDeserializer.INSTANCE.parseVideoCallInfo(jsonNode, options);
        } else if (type == PayssionCreateResponse.class) {
            o = PayssionCreateResponseDeserializer.INSTANCE.readPayssionCreateResponse(jsonNode, options);
        } else if (type == MatchCancelResponse.class) {
            o = MatchCancelResponseDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == BlockingInfo[].class) {
            // Some element types are listed only in array form, as with BlockingInfo[] here. Array
            // and single-object branches are separate, so a type listed only as an array cannot be
            // requested as its plain class, and the reverse also holds.
            o = JsonFields.parseArray(jsonNode, BlockingInfo[].class, BlockingInfoDeserializer.instance, options);
        } else if (type == CueTopicQuestionAnswered.class) {
            o = CueTopicQuestionAnsweredDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == PayssionTransactionResponse.class) {
            o = PayssionTransactionResponseDeserializer.INSTANCE.readPayssionTransactionResponse(jsonNode, options);
        } else if (type == GcmInventoryUpdated.class) {
            o = GcmInventoryUpdatedDeserializer.INSTANCE.parseGcmInventoryUpdated(jsonNode, options);
        } else if (type == InstagramImageInfo[].class) {
            o = JsonFields.parseArray(jsonNode, InstagramImageInfo[].class, InstagramImageInfoDeserializer.INSTANCE, options);
        } else if (type == ProfileImageBannedException.class) {
            o = ProfileImageBannedExceptionDeserializer.INSTANCE.readProfileImageBannedException(jsonNode, options);
        } else if (type == CueTopicQuestionChanged.class) {
            o = CueTopicQuestionChangedDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == VersionResponse.class) {
            o = VersionResponseDeserializer.INSTANCE.readVersionResponse(jsonNode, options);
        } else if (type == LoginRewardState.class) {
            o = LoginRewardStateDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == UnblockResult.class) {
            o = UnblockResponseDeserializer.INSTANCE.readUnblockResponse(jsonNode, options);
        } else if (type == MessageInfo.class) {
            o = MessageInfoDecoder.INSTANCE.decodeMessageInfo(jsonNode, options);
        } else if (type == MatchAccepted.class) {
            o = MatchAcceptedDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == GcmVideoCallCancel.class) {
            o = GcmVideoCallCancelDeserializer.INSTANCE.parseGcmVideoCallCancel(jsonNode, options);
        } else if (type == LoginResponse.class) {
            o = LoginResponseDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == GoodRatingReceived.class) {
            o = GoodRatingReceivedDeserializer.INSTANCE.parseGoodRatingReceived(jsonNode, options);
        } else if (type == GiftReceived.class) {
            o = GiftReceivedDeserializer.INSTANCE.parseGiftReceived(jsonNode, options);
        } else if (type == InterestInfo[].class) {
            o = JsonFields.parseArray(jsonNode, InterestInfo[].class, InterestInfoDeserializer.INSTANCE, options);
        } else if (type == FriendRequestResponse.class) {
            o = FriendRequestResponseDeserializer.INSTANCE.parseFriendRequestResponse(jsonNode, options);
        } else if (type == LocationUpdateResponse.class) {
            o = UpdateLocationResponseDeserializer.INSTANCE.readUpdateLocationResponse(jsonNode, options);
        } else if (type == PayssionProductInfo[].class) {
            o = JsonFields.parseArray(jsonNode, PayssionProductInfo[].class, PayssionProductInfoDeserializer.INSTANCE, options);
        } else if (type == NotFriendException.class) {
            o = NotFriendExceptionDecoder.INSTANCE.decodeNotFriendException(jsonNode, options);
        } else if (type == CoolPointReceived.class) {
            o = CoolPointReceivedDeserializer.instance.fromJson(jsonNode, options);
        } else if (type == FriendAccepted.class) {
            o = FriendAcceptedDeserializer.INSTANCE.parseFriendAccepted(jsonNode, options);
        } else if (type == ListGemInventoryResponse.class) {
            o = ListGemInventoryResponseDeserializer.INSTANCE.readListGemInventoryResponse(jsonNode, options);
        } else if (type == ListGemTransactionResponse.class) {
            o = ListGemTransactionResponseDeserializer.INSTANCE.readListGemTransactionResponse(jsonNode, options);
        } else if (type == InventoryItem[].class) {
            // InventoryItem is listed both as InventoryItem[] and as InventoryItem, and both
            // branches use the same InventoryItemDeserializer singleton: once as the element
            // reader handed to parseArray and once directly through parseInventoryItem.
            o = JsonFields.parseArray(jsonNode, InventoryItem[].class, InventoryItemDeserializer.INSTANCE, options);
        } else if (type == InventoryItem.class) {
            o = InventoryItemDeserializer.INSTANCE.parseInventoryItem(jsonNode, options);
        } else if (type == DownloadableContentInfo.class) {
            o = DownloadableContentInfoDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == CoolPointResult.class) {
            o = LongChangeDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == UserAttractionHistoryResponse.class) {
            o = UserAttractionHistoryResponseDeserializer.INSTANCE.readUserAttractionHistoryResponse(jsonNode, options);
        } else if (type == AccountKitBlockedException.class) {
            o = AccountKitBlockedExceptionDeserializer.INSTANCE.parse(jsonNode, options);
        } else if (type == PeerVersionException.class) {
            o = PeerVersionExceptionDeserializer.INSTANCE.readPeerVersionException(jsonNode, options);
        } else if (type == MatchEffect[].class) {
            o = JsonFields.parseArray(jsonNode, MatchEffect[].class, MatchEffectDeserializer.INSTANCE, options);
        } else if (type == VideoCallCanceledEvent.class) {
            o = VideoCallCanceledDeserializer.INSTANCE.readVideoCallCanceled(jsonNode, options);
        } else if (type == AccountLockedException.class) {
            o = AccountLockedExceptionDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == CueTopicStarted.class) {
            o = CueTopicStartedDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == FriendInfo[].class) {
            o = JsonFields.parseArray(jsonNode, FriendInfo[].class, FriendInfoDeserializer.INSTANCE, options);
        } else if (type == FriendInfo.class) {
            o = FriendInfoDeserializer.INSTANCE.parseFriendInfo(jsonNode, options);
        } else if (type == PurchasableItem[].class) {
            // PurchasableItem can be requested either as PurchasableItem[] here or as
            // List<PurchasableItem> in the parameterized block below. Both use
            // PurchasableItemDeserializer, one through parseArray and the other through parseList.
            o = JsonFields.parseArray(jsonNode, PurchasableItem[].class, PurchasableItemDeserializer.INSTANCE, options);
        } else if (type == AwsAccessInfo.class) {
            o = AwsAccessInfoDeserializer.instance.fromJson(jsonNode, options);
        } else if (type == MatchInfoEvent.class) {
            o = MatchInfoDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == RatingHistoryResponse.class) {
            o = RatingHistoryResponseDeserializer.INSTANCE.readRatingHistoryResponse(jsonNode, options);
        } else if (type == CueTopicQuestionFinished.class) {
            o = CueTopicQuestionFinishedDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == PeerProfile.class) {
            o = PeerProfileDeserializer.INSTANCE.readPeerProfile(jsonNode, options);
        } else if (type == MediaInfo.class) {
            o = MediaInfoDecoder.INSTANCE.decodeMediaInfo(jsonNode, options);
        } else if (type == GooglePlaySubscriptionProductInfo[].class) {
            o = JsonFields.parseArray(jsonNode, GooglePlaySubscriptionProductInfo[].class, GooglePlaySubscriptionProductInfoDeserializer.INSTANCE, options);
        } else if (type == CueTopicStartRequested.class) {
            o = CueTopicStartRequestedDeserializer.INSTANCE.read(jsonNode, options);
        } else if (type == BlockingFriendsResult.class) {
            o = BlockingFriendsResultDeserializer.instance.fromJson(jsonNode, options);
        } else if (type == FriendRequested.class) {
            o = FriendRequestedDeserializer.INSTANCE.parseFriendRequested(jsonNode, options);
        } else if (type == AccountSuspendedException.class) {
            o = AccountSuspendedExceptionDeserializer.INSTANCE.readAccountSuspendedException(jsonNode, options);
        } else if (type == GcmFriendListUpdated.class) {
            o = GcmFriendListUpdatedDeserializer.INSTANCE.parseGcmFriendListUpdated(jsonNode, options);
        } else if (type == AccountMismatchException.class) {
            o = AccountMismatchExceptionDecoder.INSTANCE.decodeAccountMismatchException(jsonNode, options);
        } else if (type == InventoryItemLookupResponse.class) {
            o = InventoryItemResponseDeserializer.INSTANCE.parseInventoryItemResponse(jsonNode, options);
        } else if (type == MatchStartResponse.class) {
            o = MatchStartResponseDecoder.INSTANCE.decodeMatchStartResponse(jsonNode, options);
        } else if (type == PushMessage.class) {
            o = PushMessageDeserializer.INSTANCE.readPushMessage(jsonNode, options);
        } else if (type == SendGiftResponse.class) {
            o = SendGiftResponseDeserializer.INSTANCE.readSendGiftResponse(jsonNode, options);
        } else if (type == GcmVideoCall.class) {
            o = GcmVideoCallDeserializer.INSTANCE.parseGcmVideoCall(jsonNode, options);
        } else if (type == InviteFriendsInfo.class) {
            o = InviteFriendsInfoDeserializer.INSTANCE.parseInviteFriendsInfo(jsonNode, options);
        } else if (type == TextChatReceived.class) {
            o = TextChatReceivedDeserializer.INSTANCE.readTextChatReceived(jsonNode, options);
        } else if (type == NotVerifiedException.class) {
            o = NotVerifiedExceptionDecoder.INSTANCE.decodeNotVerifiedException(jsonNode, options);
        } else if (type == AccountAlreadyExistException.class) {
            o = AccountAlreadyExistExceptionDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == FileNotFoundException.class) {
            o = FileNotFoundExceptionDeserializer.INSTANCE.parseFileNotFoundException(jsonNode, options);
        } else if (type == TypingStateChangedEvent.class) {
            o = TypingStateChangedDeserializer.INSTANCE.readTypingStateChanged(jsonNode, options);
        } else if (type == GooglePlayProductInfo[].class) {
            o = JsonFields.parseArray(jsonNode, GooglePlayProductInfo[].class, GooglePlayProductInfoDeserializer.INSTANCE, options);
        } else if (type == PrivilegedActionException.class) {
            o = PrivilegedActionExceptionDeserializer.INSTANCE.readPrivilegedActionException(jsonNode, options);
        } else if (type == MessageAckedEvent.class) {
            o = MessageAckedDecoder.INSTANCE.decodeMessageAcked(jsonNode, options);
        } else if (type == GcmPong.class) {
            o = GcmPongDeserializer.INSTANCE.parseGcmPong(jsonNode, options);
        } else if (type == GoogleSpeechApiTokenInfo.class) {
            o = GoogleSpeechApiTokenInfoDeserializer.INSTANCE.parse(jsonNode, options);
        } else if (type == BadCredentialsException.class) {
            o = BadCredentialsExceptionDeserializer.instance.fromJson(jsonNode, options);
        } else if (type == TransactionNotFoundException.class) {
            o = TransactionNotFoundDeserializer.INSTANCE.readTransactionNotFound(jsonNode, options);
        } else if (type == VideoCallStatusQueryResponse.class) {
            o = VideoCallStatusQueryResponseDeserializer.INSTANCE.parseVideoCallStatusQueryResponse(jsonNode, options);
        } else if (type == EmergencyNoticeInfoEntry.class) {
            o = EmergencyNoticeInfoEntryDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == TextChatResponse.class) {
            o = TextChatResponseDeserializer.INSTANCE.readTextChatResponse(jsonNode, options);
        } else if (type == UserProfile.class) {
            o = UserProfileDeserializer.INSTANCE.readUserProfile(jsonNode, options);
        } else if (type == AuthenticationException.class) {
            o = AuthenticationExceptionDeserializer.instance.fromJson(jsonNode, options);
        } else if (type == MessageReceivedEvent.class) {
            o = MessageReceivedDecoder.INSTANCE.decodeMessageReceived(jsonNode, options);
        } else if (type == DeviceBlockedException.class) {
            o = DeviceBlockedExceptionDeserializer.INSTANCE.fromJson(jsonNode, options);
        } else if (type == PurchaseResponse.class) {
            o = PurchaseResponseDeserializer.INSTANCE.readPurchaseResponse(jsonNode, options);
        } else if (type == MessageThreadInfo[].class) {
            // MessageThreadInfo also has an array branch and a single branch. parseArray receives
            // the decoder object itself, while the single branch calls decodeMessageThreadInfo on
            // it, so the one singleton serves both roles.
            o = JsonFields.parseArray(jsonNode, MessageThreadInfo[].class, MessageThreadInfoDecoder.INSTANCE, options);
        } else if (type == MessageThreadInfo.class) {
            o = MessageThreadInfoDecoder.INSTANCE.decodeMessageThreadInfo(jsonNode, options);
        } else if (type == FriendRejectedException.class) {
            o = FriendRejectedExceptionDeserializer.INSTANCE.parseFriendRejectedException(jsonNode, options);
        } else if (type == GcmMessageSent.class) {
            o = GcmMessageSentDeserializer.INSTANCE.parseGcmMessageSent(jsonNode, options);
        } else if (type == LoginNotSupportedCountryException.class) {
            o = LoginNotSupportedCountryExceptionDeserializer.INSTANCE.readLoginNotSupportedCountryException(jsonNode, options);
        } else if (type == GcmCoolPointReceived.class) {
            o = GcmCoolPointReceivedDeserializer.INSTANCE.parseGcmCoolPointReceived(jsonNode, options);
        } else if (type == GcmFriendAdded.class) {
            o = GcmFriendAddedDeserializer.INSTANCE.parseGcmFriendAdded(jsonNode, options);
        } else if (type == CoolListResponse.class) {
            // CoolListResponse is the last plain-class branch. A new readable class must be added
            // before the ParameterizedType check, because the final else handles only generic
            // types.
            o = CoolListResponseDeserializer.instance.fromJson(jsonNode, options);
        }else if (!(type instanceof ParameterizedType)) {
            throw new JsonMappingException("cannot deserialize type: " + type);
        }
        else {
            // Only generic types reach this block, for example the Type returned by a field's
            // getGenericType() for a List<GiftInfo> declaration. A raw List.class is a plain Class
            // and has already failed above.
            ParameterizedType pt = (ParameterizedType) type;
            Type raw = pt.getRawType();
            // Reads only the first type argument, which for List is the element type. It is
            // compared with == against Class objects, so a wildcard such as List<? extends String>
            // or a nested List<List<String>> has a non-Class argument and ends in the exception
            // below.
            Type arg = pt.getActualTypeArguments()[0];

            // The raw type must be exactly List. ArrayList<String>, Collection<String> or
            // Map<String, Long> skip this block and throw.
            if (raw == List.class) {
                // Element types follow the same split as the array branches: built-in wrappers use
                // the JsonFields deserializers, and DTOs use their own singletons. Each match
                // returns the parseList result at once, bypassing o.
                if (arg == Boolean.class) {
                    return JsonFields.parseList(jsonNode, Boolean.class, JsonFields.BOOLEAN_DESERIALIZER, options);
                } else if (arg == Integer.class) {
                    return JsonFields.parseList(jsonNode, Integer.class, JsonFields.INTEGER_DESERIALIZER, options);
                } else if (arg == Long.class) {
                    return JsonFields.parseList(jsonNode, Long.class, JsonFields.LONG_DESERIALIZER, options);
                } else if (arg == Double.class) {
                    return JsonFields.parseList(jsonNode, Double.class, JsonFields.DOUBLE_DESERIALIZER, options);
                } else if (arg == String.class) {
                    return JsonFields.parseList(jsonNode, String.class, JsonFields.STRING_DESERIALIZER, options);
                } else if (arg == Date.class) {
                    return JsonFields.parseList(jsonNode, Date.class, JsonFields.DATE_DESERIALIZER, options);
                }
                else if (arg == GiftInfo.class) {
                    // In this method, GiftInfo, IabItemProductInfo, ProfileImage and
                    // VirtualLocationInfo can be read only as List elements. They have no
                    // single-object or array branch above, so asking for GiftInfo.class or
                    // GiftInfo[].class alone throws.
                    return JsonFields.parseList(jsonNode, GiftInfo.class, GiftInfoDeserializer.INSTANCE, options);
                }
                else if (arg == IabItemProductInfo.class) {
                    return JsonFields.parseList(jsonNode, IabItemProductInfo.class, IabItemProductInfoDeserializer.INSTANCE, options);
                }
                else if (arg == ProfileImage.class) {
                    return JsonFields.parseList(jsonNode, ProfileImage.class, ProfileImageDeserializer.INSTANCE, options);
                }
                else if (arg == ProfileImage.class) {
                    return JsonFields.parseList(jsonNode, ProfileImage.class, ProfileImageDeserializer.INSTANCE, options);
                }
                else if (arg == VirtualLocationInfo.class) {
                    return JsonFields.parseList(jsonNode, VirtualLocationInfo.class, VirtualLocationInfoDeserializer.INSTANCE, options);
                }
                else if (arg == PurchasableItem.class) {
                    return JsonFields.parseList(jsonNode, PurchasableItem.class, PurchasableItemDeserializer.INSTANCE, options);
                }
                else if (arg == GooglePlaySubscriptionProductInfo.class) {
                    return JsonFields.parseList(jsonNode, GooglePlaySubscriptionProductInfo.class, GooglePlaySubscriptionProductInfoDeserializer.INSTANCE, options);
                }
                else if (arg == PurchasableItem.class) {
                    return JsonFields.parseList(jsonNode, PurchasableItem.class, PurchasableItemDeserializer.INSTANCE, options);
                }
                else if (arg == GooglePlaySubscriptionProductInfo.class) {
                    return JsonFields.parseList(jsonNode, GooglePlaySubscriptionProductInfo.class, GooglePlaySubscriptionProductInfoDeserializer.INSTANCE, options);
                }
                else if (arg == PurchasableItem.class) {
                    return JsonFields.parseList(jsonNode, PurchasableItem.class, PurchasableItemDeserializer.INSTANCE, options);
                }
            }

            // Reached by every parameterized type the List block did not return for, including a
            // List with an unlisted element type. The message uses the type's toString, for
            // example 'cannot deserialize parameterized type: java.util.Map<java.lang.String,
            // java.lang.Long>'.
            throw new JsonMappingException("cannot deserialize parameterized type: " + type);
        }

        // o is null only through the JSON-null check at the top or when a helper itself returns
        // null; every other path either assigns a helper's result or throws.
        return o;
    }
}
