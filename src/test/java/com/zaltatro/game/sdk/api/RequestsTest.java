/*
 * Robolectric tests of SDK API calls as they reach a local JDK HttpServer. The SDK is pointed at
 * it through the kgsdk.server property and given the application as its context. For each request
 * the server splits the raw query into `sent` and replies with whatever `answer` holds. Each test
 * sets `answer` before making a call and then checks both `sent` and how the response was parsed.
 * Login and gift-list signing, parsing of success, refusal and incomplete answers, push polls and
 * the bound-phone callback are covered. A reflection check also builds each listed request class
 * and requires an https URL.
 */
package com.zaltatro.game.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.game.sdk.callback.CodeCallback;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.entity.GiftbagListResponse;
import com.zaltatro.game.sdk.entity.MessageHttpResponse;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests as they go out, against a local server that records them and gives one answer. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private HttpServer server;
    /**
     * Volatile because the server thread writes `sent` and reads `answer`, while the test thread
     * does the opposite.
     */
    private volatile Map<String, String> sent;
    private volatile String answer;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = new HashMap<String, String>();
                // Pairs without '=' or with an empty name are dropped. Values stay
                // percent-encoded, and a repeated name keeps its last value.
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                sent = params;
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                // Closing the exchange ends the response, so the client's read completes.
                exchange.close();
            }
        });
        server.start();
        // Set before any request is built, so every URL the SDK makes points at this server.
        System.setProperty("kgsdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        SdkCore.setAppContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty("kgsdk.server");
        server.stop(0);
    }

    /**
     * Builds the answer envelope. answer("3", "x", null) gives
     * {"response":{"code":"3","message":"m","message_cn":"m","prompt":"x"}} with no result key.
     */
    private static String answer(String code, String prompt, String result) {
        return "{\"response\":{\"code\":\"" + code + "\",\"message\":\"m\",\"message_cn\":\"m\",\"prompt\":\""
                + prompt + "\"}" + (result == null ? "" : ",\"result\":" + result) + "}";
    }

    private static String md5Hex(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x keeps leading zeros, so the result is always 32 lower-case hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void loginSendsTheHashedPasswordAndTheUpperCaseSign() throws Exception {
        answer = answer("0", "ok", "{\"username\":\"u1001\",\"nickname\":\"player1\",\"unixtime\":\"1700000000\","
                + "\"token\":\"t0k\",\"tempaccount\":\"0\",\"bindedphone\":\"\"}");

        LoginApi.LoginResponse response = new LoginApi().login("player1", "123456", 1001, 2002L, 7, "appkey", 3, 0, 0);

        assertEquals("NewSdkKuGou/Login", sent.get("r"));
        // The password goes out as the lower-case MD5 hex of the plain text.
        assertEquals(md5Hex("123456"), sent.get("Password"));
        // No native key library here, so the sign suffix is empty.
        assertEquals(md5Hex("10012002appkey").toUpperCase(), sent.get("Sign"));
        assertTrue(response.isSuccess());
        assertEquals("player1", response.getNickName());
        assertEquals("t0k", response.getToken());
    }

    @Test
    public void giftListFillsItsGiftsOrReportsTheRefusal() throws Exception {
        answer = answer("0", "ok", "[{\"id\":\"12\",\"giftname\":\"新手礼包\",\"giftcontent\":\"金币\",\"totalnumber\":\"100\","
                + "\"leftnumber\":\"40\",\"extstatus\":\"2\",\"img85x85\":\"http://x/g.png\",\"existscardnumber\":\"null\"}]");

        GiftbagListResponse list = new GiftListApi().requestGiftList(1, 20, 1001, 2002L, "appkey", 7, "player1");

        // The gift list signs the same concatenation, 1001 then 2002 then the key, but in lower
        // case, where login uses upper case.
        assertEquals(md5Hex("10012002appkey"), sent.get("sign"));
        assertTrue(list.isOk());
        GiftInfo gift = list.getGiftbagList().get(0);
        assertEquals(12L, gift.getId());
        assertEquals("新手礼包", gift.getGiftName());
        assertEquals(40, gift.getLeftNumber());
        assertEquals(2, gift.getExtStatus());
        // The literal string "null" in the answer becomes an empty card number.
        assertEquals("", gift.getExistsCardNumber());

        answer = answer("3", "签名错误", null);
        GiftbagListResponse refused = new GiftListApi().requestGiftList(1, 20, 1001, 2002L, "appkey", 7, "player1");
        // Code 3 is neither success nor ok; the prompt is kept, and with no result there is no
        // list.
        assertFalse(refused.isSuccess());
        assertFalse(refused.isOk());
        assertEquals("签名错误", refused.getPrompt());
        assertNull(refused.getGiftbagList());
    }

    /** A request object of the class named, built with the app as its context and zeros or nulls. */
    private static RequestPackage request(String name) throws Exception {
        // The name is relative to com.zaltatro.game.sdk and uses '$' for nested classes, for
        // example "api.LoginApi$LoginRequest".
        Class<?> type = Class.forName("com.zaltatro.game.sdk." + name);
        // The first non-synthetic declared constructor is used.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isSynthetic()) {
                continue;
            }
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Context.class) {
                    args[i] = RuntimeEnvironment.getApplication();
                } else if (types[i] == type.getEnclosingClass()) {
                    args[i] = types[i].getDeclaredConstructor().newInstance();
                } else if (types[i] == int.class) {
                    args[i] = 0;
                } else if (types[i] == long.class) {
                    args[i] = 0L;
                }
            }
            constructor.setAccessible(true);
            return (RequestPackage) constructor.newInstance(args);
        }
        // Reached only when the class declares no non-synthetic constructor.
        throw new AssertionError(name);
    }

    @Test
    public void everyRequestNamesItsServerOverHttps() throws Exception {
        String[] requests = { "api.AppInfoApi$AppInfoRequest", "api.BindPhoneApi$BindPhoneRequest",
                "api.CheckBoundPhoneTask$CheckBoundPhoneRequest", "api.ConsumeRecordsApi$ConsumeRecordsRequest",
                "api.DistributeAccountClient$DistributeAccountRequest", "api.ExchangeConfigApi$ExchangeRequest",
                "api.ForceUpdateApi$ForceUpdateRequest", "api.GameEnterStatRequest", "api.GameInfoClient$GameInfoRequest",
                "api.GameRoleUploadApi$RoleLevelRequest", "api.GameStatRequest", "api.GiftApi$GiftRequest",
                "api.GiftListApi$GiftListRequest", "api.KbQueryApi$KbQueryRequest", "api.KbToCoinApi$KbToCoinRequest",
                "api.LoginApi$LoginRequest", "api.MessageActionClient$MessageActionRequest",
                "api.MessageInfoApi$MessageInfoRequest", "api.MessageListApi$MessageListRequest",
                "api.MobileCheckClient$MobileCheckRequest", "api.ModifyPasswordApi$ModifyPasswordRequest",
                "api.PasswordLoginApi$PasswordLoginRequest", "api.PushMessageApi$PushMessageRequest",
                "api.RechargeApi$RechargeRequest", "api.DirectChargeApi$RechargeRequest", "api.PhoneCardChargeApi$RechargeRequest",
                "api.RechargeStatusApi$RechargeStatusRequest", "api.RegisterApi$RegisterRequest",
                "api.ResetPasswordApi$ResetPasswordRequest", "api.SimpleRegisterApi$SimpleRegisterRequest",
                "api.SmsApi$SmsSendRequest", "api.TaoHaoGiftClient$TaoHaoRequest", "api.TipsApi$TipsRequest",
                "api.UnBindPhoneApi$UnBindPhoneRequest", "api.UserCenterApi$UserInfoRequest",
                "api.UserGiftApi$UserGiftsRequest", "stat.GameCenterClickStatRequest", "stat.UserCenterClickStatRequest",
                "stat.ErrorLogRequest", "stat.GameCenterEventRequest", "stat.GameCenterStatRequest",
                "stat.ItemStatRequest", "stat.RechargeCancelRequest", "stat.RechargeSuccessRequest",
                "stat.RegisterStatRequest", "stat.StartupStatRequest" };
        for (String name : requests) {
            // Only getUrl is called; nothing is sent to the server.
            String url = request(name).getUrl();
            assertTrue(name + ": " + url, url.startsWith("https://"));
        }
    }

    @Test
    public void aSuccessAnswerLackingAResultFieldIsNoSuccess() {
        answer = answer("0", "ok", "{\"username\":\"u1001\",\"nickname\":\"player1\",\"unixtime\":\"1700000000\","
                + "\"token\":\"t0k\",\"tempaccount\":\"0\"}");
        // The result lacks the bindedphone field that the login answer has; with code 0,
        // passwordLogin still gives null.
        assertNull(new PasswordLoginApi().passwordLogin("player1", "123456", 1001, 2002L, 7, "appkey"));

        answer = answer("0", "ok", "{\"unixtime\":\"1700000000\"}");
        // The result holds only unixtime, and checkBindedMobile gives null.
        assertNull(new MobileCheckClient().checkBindedMobile(1001, 2002L, "player1", "13800000000", "1234", "appkey"));
    }

    @Test
    public void aPushPollWithNoNewMessagesIsOk() {
        // A null list with code 0 is an ok poll. The client sends "4" as mesversionid, and the
        // server's "5" comes back as the new version.
        answer = answer("0", "ok", "{\"mesversionid\":\"5\",\"list\":null}");

        MessageHttpResponse response = new PushMessageApi().queryPushMessages("4");

        assertEquals("4", sent.get("mesversionid"));
        assertNotNull(response);
        assertTrue(response.isOk());
        assertEquals("5", response.getMesVersionId());
    }

    @Test
    public void boundPhoneCheckGivesTheBoundPhoneOrNone() {
        final String[] got = new String[2];
        CodeCallback callback = new CodeCallback() {
            @Override
            public void onCodeSuccess(String phone) {
                got[0] = "success";
                got[1] = phone;
            }

            @Override
            public void onCodeFailed(String errorMsg) {
                got[0] = "failed";
                got[1] = errorMsg;
            }
        };

        // Code 23 with a mobile number calls onCodeSuccess with that number. The callback has run
        // by the time the method returns, because `got` is read right after.
        answer = answer("23", "已绑定", "{\"mobile\":\"13800000000\"}");
        UserManager.getInstance().checkUserBindedPhone(1001, 2002L, "appkey", "player1", callback);
        assertEquals("mobile/CheckBoundMobile", sent.get("r"));
        assertEquals("player1", sent.get("UserName"));
        assertEquals("success", got[0]);
        assertEquals("13800000000", got[1]);

        // Code 0 with no result is still success, with a null phone.
        answer = answer("0", "未绑定", null);
        UserManager.getInstance().checkUserBindedPhone(1001, 2002L, "appkey", "player1", callback);
        assertEquals("success", got[0]);
        assertNull(got[1]);

        // Any other code, here 5, calls onCodeFailed with the answer's prompt.
        answer = answer("5", "账号不存在", null);
        UserManager.getInstance().checkUserBindedPhone(1001, 2002L, "appkey", "player1", callback);
        assertEquals("failed", got[0]);
        assertEquals("账号不存在", got[1]);
    }
}
