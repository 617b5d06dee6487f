/*
 * Checks the JSON mapping of login payloads and RPC error data. read turns single-quoted test JSON
 * into real JSON, parses it with Jackson and converts the tree with strictFormat and allowNull
 * set. The request test writes through toJsonNode with default options. The first test reads a
 * full login response, and the second checks the keys a login request is written under. The third
 * matches each error code to an exception class through its JsonRpcErrorCode annotation and then
 * reads the error data into that class.
 */
package com.dramezo.api.dto.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dramezo.api.dto.ClientSideUserSettings;
import com.dramezo.api.dto.FacebookLoginRequest2;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.Position;
import com.dramezo.api.exception.AccountKitBlockedException;
import com.dramezo.api.exception.BadCredentialsException;
import com.dramezo.api.exception.JsonRpcErrorCode;
import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.exception.PeerVersionException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.junit.Test;

/**
 * Payloads go through JsonNodeConverter the way JsonRpcHttpClient and JsonRpcErrorResolver use it.
 */
public class RpcPayloadJsonTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static Object read(String json, Class<?> type) throws Exception {
        Deserializer.DeserializeOptions options = new Deserializer.DeserializeOptions();
        options.strictFormat = true;
        options.allowNull = true;
        // Every single quote becomes a double quote, so test values cannot contain an apostrophe.
        return JsonNodeConverter.fromJsonNode(MAPPER.readTree(json.replace('\'', '"')), type, options);
    }

    @Test
    public void loginResponseFromServerIsReadWithTheFieldsTheAppUses() throws Exception {
        // unknownKey matches no field, and the test passing shows that it is skipped even with
        // strictFormat set.
        LoginResponse r = (LoginResponse) read("{'userId':'u1','userUniqueId':'uu1','token':'t',"
                + "'iceServers':[{'uri':'stun:h:3478','username':'','password':''}],"
                + "'stompBrokerInfo':{'uri':'tcp://h:61613','login':'u1','passcode':'p'},"
                + "'loginNotices':[{'id':'n1','title':'T','text':'X','imageUrl':'i','link':'l','buttonText':'B'}],"
                + "'inventoryItems':[{'itemId':'ITEM_ID_GEM','categoryId':'GEMS','quantity':100}],"
                + "'featureOptions':{'disableRelayCheck':true},'pushChannelName':'/queue/user.u1',"
                + "'loginRewardState':{'loginRewardable':false},"
                + "'versionResponse':{'minVersion':{'code':10,'name':'1.0'},'recVersion':{'code':20,'name':'2.0'}},"
                + "'userProfile':{'loginType':'FACEBOOK','simpleName':'Ann','birthYear':1995,"
                + "'location':{'country':'United States','countryCode':'US'},'profileImageState':'OK','coolPoint':3},"
                + "'unknownKey':1}", LoginResponse.class);

        assertEquals("u1", r.getUserId());
        assertEquals("stun:h:3478", r.getIceServers()[0].getUri());
        assertEquals("tcp://h:61613", r.getStompBrokerInfo().getUri());
        assertEquals("B", r.getLoginNotices()[0].getButtonText());
        // quantity 100 is read as a Long.
        assertEquals(Long.valueOf(100), r.getInventoryItems()[0].getQuantity());
        // featureOptions is a key-to-value object, looked up here by name.
        assertEquals(Boolean.TRUE, r.getFeatureOption("disableRelayCheck"));
        assertEquals("/queue/user.u1", r.getPushChannelName());
        assertFalse(r.getLoginRewardState().isLoginRewardable());
        assertEquals(10, r.getVersionResponse().getMinVersion().getCode());
        assertEquals("FACEBOOK", r.getUserProfile().getLoginType());
        assertEquals("US", r.getUserProfile().getLocation().getCountryCode());
        // defaultBackgroundInfo is absent from the JSON, so its getter returns null.
        assertNull(r.getDefaultBackgroundInfo());
    }

    @Test
    public void facebookLoginRequest2IsWrittenWithTheServerKeys() throws Exception {
        // The arguments are positional, and the asserts pin several of them: fbToken to
        // accessToken, fb1 to facebookId, 690 to versionCode, and the boolean after
        // ClientSideUserSettings to background.
        FacebookLoginRequest2 request = new FacebookLoginRequest2("fbToken", "fb1", new LocaleInfo("en", "US"),
                new Position(37.5, 127.0), "device", "Asia/Seoul", 690, null, new ClientSideUserSettings(false),
                true, null);

        JsonNode node = JsonNodeConverter.toJsonNode(request, JsonNodeFactory.instance, new Serializer.SerializeOptions());

        assertEquals("fbToken", node.get("accessToken").asText());
        assertEquals("fb1", node.get("facebookId").asText());
        assertEquals("en", node.get("localeInfo").get("languageCode").asText());
        assertEquals(37.5, node.get("position").get("latitude").asDouble(), 0);
        assertEquals(690, node.get("versionCode").asInt());
        // ClientSideUserSettings(false) is written as screenshotEnabled false.
        assertFalse(node.get("clientSideUserSettings").get("screenshotEnabled").asBoolean());
        assertTrue(node.get("background").asBoolean());
        // Null fields are written as explicit JSON nulls. If a key were left out, node.get would
        // return null and the isNull call would throw instead of failing the assert.
        for (String nullKey : new String[]{"language", "location", "country", "userSettings", "accountKitCode", "clientProperties"}) {
            assertTrue(nullKey, node.get(nullKey).isNull());
        }
    }

    @Test
    public void rpcErrorDataBecomesTheExceptionThatCarriesItsCode() throws Exception {
        // Each row holds the expected error code, the exception class name, and the error data in
        // single-quote JSON.
        String[][] errors = {
                {"206", "com.dramezo.api.exception.BadCredentialsException", "{'reason':'username_not_found'}"},
                {"304", "com.dramezo.api.exception.NotFriendException", "{'reason':'gone'}"},
                {"210", "com.dramezo.api.exception.AccountKitBlockedException", "{'accountKitId':'ak1'}"},
                {"305", "com.dramezo.api.exception.PeerVersionException", "{}"},
        };
        Throwable[] thrown = new Throwable[errors.length];
        for (int i = 0; i < errors.length; i++) {
            // The class is loaded by name, so a renamed or moved class makes Class.forName throw
            // ClassNotFoundException.
            Class<? extends Throwable> type = Class.forName(errors[i][1]).asSubclass(Throwable.class);
            // For a class without JsonRpcErrorCode, getAnnotation returns null here.
            assertEquals(Integer.parseInt(errors[i][0]), type.getAnnotation(JsonRpcErrorCode.class).value());
            // The data object is read straight into the exception type, including fields such as
            // reason and accountKitId.
            thrown[i] = (Throwable) read(errors[i][2], type);
            assertTrue(type.isInstance(thrown[i]));
        }

        assertEquals("username_not_found", ((BadCredentialsException) thrown[0]).getReason());
        assertEquals("gone", ((NotFriendException) thrown[1]).getReason());
        assertEquals("ak1", ((AccountKitBlockedException) thrown[2]).getAccountKitId());
        // Empty data {} must still produce a PeerVersionException.
        assertTrue(thrown[3] instanceof PeerVersionException);
    }
}
