/*
 * Tests each API call of GPAttachmentDBManager against a BackendServer that holds one parent user
 * with one family member. setUp signs the parent in, takes id and token from the two sign-in
 * cookies and points baseURL at the server. call() sends a request and spins the main looper until
 * the reply or failure text arrives, so every test reads replies in sequence. Replies are parsed
 * with the pojos the app uses, so both the reply shapes and what the pojos read from them are
 * checked.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.gum.common.pojo.info.Unread;
import com.valtelin.jp.gum.common.pojo.info.VersionCheck;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.pojo.user.token.UserToken;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentOfflineLog;
import com.valtelin.jp.mouthstatus.pojo.DeviesLogEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each API call the app makes, sent through a GPAttachmentDBManager made as GumApplication makes
 * it and pointed at the back-end stand-in, with the reply read the way its caller reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GPAttachmentDBManagerTest {

    private BackendServer server;
    private GPAttachmentDBManager db;
    private int parentId;
    private int familyId;
    private String id;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        // addUser returns the new parent's id, and the family member is attached to that parent.
        parentId = server.addUser("hanako", "GP-0001");
        familyId = server.addFamily(parentId, "taro");
        List<String> cookies = server.signInCookies(parentId);
        // Cookies arrive as name=value, with the id first and the token second; only the part
        // after '=' is kept.
        id = cookies.get(0).split("=")[1];
        token = cookies.get(1).split("=")[1];
        db = new GPAttachmentDBManager(RuntimeEnvironment.getApplication());
        // Setting baseURL after construction sends every request to this server.
        db.baseURL = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appVersionCheck() {
        server.setAppVersion("1.1.2");
        VersionCheck vc = new VersionCheck();
        // The same version as the server's gives is_newest 1; a newer server version gives 0.
        vc.parseJson(call(c -> db.getApplicationVersion("1.1.2", 4, "android", c)));
        assertEquals(0, vc.resultCode);
        assertEquals(1, vc.is_newest);

        server.setAppVersion("1.2.0");
        vc = new VersionCheck();
        vc.parseJson(call(c -> db.getApplicationVersion("1.1.2", 4, "android", c)));
        assertEquals(0, vc.is_newest);
    }

    @Test
    public void firmwareCheckGivesAnImageTheAttachmentAccepts() throws Exception {
        server.setFirmware("2.0.0", new byte[]{0x12, 0x34, 0x56, (byte) 0xA0});
        VersionCheck vc = new VersionCheck();
        // Asking with the current version gives is_newest 1, while asking with 1.0.0 gives 0 and a
        // url to download.
        vc.parseJson(call(c -> db.getFirmware("1", "2.0.0", c)));
        assertEquals(1, vc.is_newest);

        vc = new VersionCheck();
        vc.parseJson(call(c -> db.getFirmware("1", "1.0.0", c)));
        assertEquals(0, vc.is_newest);
        // The attachment downloads the image and checks it against the checksum in its name.
        GPAttachment attachment = new GPAttachment(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        CountDownLatch downloaded = new CountDownLatch(1);
        boolean[] available = new boolean[1];
        attachment.checkFirmware(vc.url, ok -> {
            available[0] = ok;
            downloaded.countDown();
        });
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        // The url is the failure message, so a bad name or checksum shows up.
        assertTrue(vc.url, available[0]);
    }

    @Test
    public void signInChainRepliesCarryWhatEachStepReads() {
        // Sets the three drs flags; the two checked below must come back true.
        server.setDrs(parentId, true, false, true);
        server.setInfoImportantUrl(parentId, server.baseUrl() + "/important.html");
        server.addNotice("new");

        String reply = call(c -> db.getLoginToken(id, token, c));
        // Each reply's endpoint is matched, escaped slashes included, before it is parsed.
        assertTrue(reply.contains("\\/system\\/api\\/sdk\\/signin\\/token\\/get"));
        UserToken userToken = new UserToken();
        userToken.parseJson(reply);
        assertEquals(0, userToken.resultCode);

        reply = call(c -> db.getUserInfo(id, token, c));
        assertTrue(reply.contains("\\/system\\/api\\/sdk\\/user\\/more\\/get"));
        Info info = new Info();
        info.parseJson(reply);
        assertEquals(0, info.resultCode);
        User parent = info.result.users;
        assertEquals("hanako", parent.name);
        assertEquals("GP-0001", parent.devices.get(0).bluetoothId);
        assertEquals("taro", parent.families.get(0).name);
        assertEquals(familyId + "", parent.families.get(0).getUserId());
        // A user who has never posted teeth or items reads both as empty strings.
        assertEquals("", parent.toothStatuses);
        assertEquals("", parent.useItem);
        assertTrue(parent.isDrsCooperation);
        assertTrue(parent.isDrsPopupToothbrushExchange);
        assertEquals(server.baseUrl() + "/important.html", info.result.infoImportantUrl);

        reply = call(c -> db.getNewsInfo(id, token, 4, c));
        // The closing quote keeps info/get from also matching info/get/unread.
        assertTrue(reply.contains("\\/system\\/api\\/sdk\\/info\\/get\""));
        News news = new News();
        news.parseJson(reply);
        assertEquals(0, news.resultCode);

        reply = call(c -> db.getUnreadNewsCount(id, token, 4, c));
        assertTrue(reply.contains("\\/system\\/api\\/sdk\\/info\\/get\\/unread"));
        Unread unread = new Unread();
        unread.parseJson(reply);
        // One notice was added and none has been read, so the count is the string "1".
        assertEquals("1", unread.cnt);

        // The toothbrush lookup takes the family member's id as a string.
        reply = call(c -> db.getBrushReplaceInfo(id, familyId + "", token, c));
        assertTrue(reply.contains("\\/system\\/api\\/sdk\\/toothbrush\\/get"));
        BrushChenge brush = new BrushChenge();
        brush.parseJson(reply);
        assertEquals(0, brush.resultCode);
    }

    @Test
    public void postedChangesShowInTheNextUserInfo() throws Exception {
        String teeth = "{\"1\":-1,\"2\":2}";
        // postData takes a dotted field name and either a string or a number. Putting the parent's
        // id in both slots targets the parent, and putting familyId second targets the family
        // member.
        assertEquals(0, resultCode(call(c -> db.postData(id, id, token, "user.toothStatuses", teeth, c))));
        call(c -> db.postData(id, id, token, "user.is_addOptionBrushingTime", 0, c));
        call(c -> db.postData(id, familyId + "", token, "user.additionBrushingTime", 90, c));
        call(c -> db.postData(id, familyId + "", token, "user.useItems", "1,3", c));

        Info info = new Info();
        info.parseJson(call(c -> db.getUserInfo(id, token, c)));
        User parent = info.result.users;
        assertEquals(teeth, parent.toothStatuses);
        // Posting 0 for is_addOptionBrushingTime reads back as false.
        assertFalse(parent.isOptionBrushingTime);
        assertEquals(90, parent.families.get(0).additionBrushingTime);
        assertEquals("1,3", parent.families.get(0).useItem);
    }

    @Test
    public void wrongTokenIsRefusedAndSignOutEndsTheSession() {
        Info info = new Info();
        // A wrong token gets a non-zero result_code and error_id invalid_token.
        info.parseJson(call(c -> db.getUserInfo(id, "wrong", c)));
        assertNotEquals(0, info.resultCode);
        assertEquals("invalid_token", info.errorId);

        String reply = call(c -> db.signOut(id, token, c));
        assertTrue(reply.contains("\\/system\\/api\\/sdk\\/signout"));
        info = new Info();
        info.parseJson(reply);
        assertEquals(0, info.resultCode);

        UserToken userToken = new UserToken();
        // After sign-out, the same id and token no longer get a login token.
        userToken.parseJson(call(c -> db.getLoginToken(id, token, c)));
        assertNotEquals(0, userToken.resultCode);
    }

    @Test
    public void brushingLogsArePosted() throws Exception {
        // A logger given null, started and finished at once, makes an empty session that can still
        // be posted.
        GPAttachmentLogger logger = new GPAttachmentLogger(null);
        logger.startLogging();
        logger.finishLogging();
        String reply = call(c -> db.postDevicelog(logger, id, null, token, 4, false, c));
        // The device log link in the reply carries the new log's id, which is 1 for the first log.
        assertEquals(server.baseUrl() + "/system/webview/mouthlog2/?id__deviceLog=1",
                DeviesLogEntity.fromJson(reply).getDeviceLog());

        ArrayList<GPAttachmentOfflineLog> offline = new ArrayList<>();
        GPAttachmentOfflineLog session = new GPAttachmentOfflineLog();
        // A three-minute session, from 0 to 180000 ms.
        session.startBrushingTime = new Date(0);
        session.finishBrushingTime = new Date(180000);
        offline.add(session);
        assertEquals(0, resultCode(call(c -> db.postOfflinelog(offline, id, token, 4, c))));
        // Both brushings count towards the toothbrush's use.
        assertTrue(call(c -> db.getBrushReplaceInfo(id, null, token, c)).contains("\"cnt\":\"2\""));
    }

    @Test
    public void drsTokensAreStoredAndGivenBack() throws Exception {
        // Before anything is posted, the reply has no access_token key.
        assertFalse(new JSONObject(call(c -> db.getDRSToken(id, token, c))).has("access_token"));
        call(c -> db.postDRSToken(id, token, "acc", "ref", "client", c));
        assertEquals("acc", new JSONObject(call(c -> db.getDRSToken(id, token, c))).getString("access_token"));
    }

    @Test
    public void aRequestMadeWhileAnotherIsInFlightIsAnsweredToo() {
        String[] first = new String[1];
        // The first request is sent without waiting. call() then idles only until the second
        // reply, and the first reply must have arrived by then too.
        db.getUserInfo(id, token, recordInto(first));
        String unread = call(c -> db.getUnreadNewsCount(id, token, 4, c));
        assertTrue(first[0], first[0].contains("\\/system\\/api\\/sdk\\/user\\/more\\/get"));
        assertTrue(unread, unread.contains("\\/system\\/api\\/sdk\\/info\\/get\\/unread"));
    }

    @Test
    public void anErrorStatusIsAFailure() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Status 500 with a length of -1, meaning no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String url = "http://127.0.0.1:" + failing.getAddress().getPort();
        db.baseURL = url;
        // The failure text is the status code followed by its reason phrase.
        assertEquals("failed: 500 Internal Server Error", call(c -> db.getUserInfo(id, token, c)));

        String[] firmware = new String[1];
        CountDownLatch answered = new CountDownLatch(1);
        // getFirmwareData is static and answers on another thread, so a latch waits for it.
        GPAttachmentDBManager.getFirmwareData(url + "/fw_12.bin", new GPAttachmentDBManager.FirmwareCallback() {
            @Override
            public void success(InputStream body) {
                firmware[0] = "success";
                answered.countDown();
            }
            @Override
            public void failed(String msg) {
                firmware[0] = "failed: " + msg;
                answered.countDown();
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        failing.stop(0);
        assertEquals("failed: 500 Internal Server Error", firmware[0]);
    }

    /**
     * The shape of a single request that takes its callback last, so each test can pass a lambda
     * to call().
     */
    private interface Request {
        void send(GPAttachmentDBManager.ApiCallback callback);
    }

    /**
     * Sends one request and runs the main looper until its reply arrives there, as the app's
     * callers receive it.
     */
    private String call(Request request) {
        final String[] reply = new String[1];
        request.send(recordInto(reply));
        // A ten-second limit. reply[0] stays null until a callback runs on the main looper, so the
        // loop keeps idling it and yields to the thread doing the request.
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Fails if no reply or failure arrived in time.
        assertNotNull(reply[0]);
        return reply[0];
    }

    /** A callback that puts the reply, or "failed: " and the message, into reply[0]. */
    private static GPAttachmentDBManager.ApiCallback recordInto(String[] reply) {
        return new GPAttachmentDBManager.ApiCallback() {
            @Override
            public void success(String result) {
                reply[0] = result;
            }
            @Override
            public void failed(String result) {
                reply[0] = "failed: " + result;
            }
        };
    }

    /**
     * Reads result_code from a raw reply, and throws if the key is missing or not an int.
     */
    private static int resultCode(String reply) throws Exception {
        return new JSONObject(reply).getInt("result_code");
    }
}
