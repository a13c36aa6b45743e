/*
 * Connects a GPAttachmentManager to a StandInAttachment named GP-TEST the way the app does. It
 * scans, stops the scan and connects by name on discovery, then calls prepareToUse, with this
 * class receiving every callback. connect() sets the device info first and idles the looper until
 * prepared is true. Each test then drives brushing, offline logs or firmware and reads the
 * attachment's fields. Two tests need no connection and check a count decoder and the brushing
 * score directly.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInAttachment;

/** Drives GPAttachmentManager the way GumApplication does, against the stand-in attachment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GPAttachmentTest implements GPAttachmentManager.AttachmentScanCallback,
        GPAttachmentManager.AttachmentConnectedCallback, GPAttachment.AttachmentPreparingCallback,
        GPAttachment.CharacteristicChangedCallback, GPAttachment.OfflineLogCallback,
        GPAttachment.FirmwareCallback {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GPAttachmentManager manager = new GPAttachmentManager(context);
    /**
     * Installed in a field initializer, so it exists before any scan starts.
     */
    private final StandInAttachment standIn = StandInAttachment.install(context, "GP-TEST");
    /**
     * Set by didConnectAttachment and null until a scan connects.
     */
    private GPAttachment attachment;
    private boolean prepared;
    private boolean gotLogs;

    private void connect() {
        // The device info must be set before the scan so preparation reads firmware 1.3 and
        // battery 80.
        standIn.setDeviceInfo("2.0", "1.3", 80);
        manager.startScan(this);
        // A single idle runs scan, discovery, connection and preparation, because each callback
        // below starts the next step.
        idle();
        assertTrue(prepared);
        assertEquals("1.3", attachment.deviceInfo.firmwareRevisionString);
        assertEquals(80, attachment.deviceInfo.batteryLevel);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brushingIsSeenAndStillnessIsNot() {
        connect();
        standIn.brush(4f, 1f);
        attachment.stopStreamingData();
        // Streaming restarts with this class as listener once the brushing motion is in place.
        attachment.startStreamingData(this);
        // Three seconds of looper time, first for the brushing motion and then for the stillness
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(attachment.isBrushing);
        assertTrue(attachment.brushingQuality > 0);

        standIn.stayStill();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(attachment.isBrushing);
    }

    @Test
    public void storedSessionsComeBackAndAreDeleted() {
        // The current time minus an hour, cut to whole seconds. For example, 1700000000123 becomes
        // 1699996400000.
        long hourAgo = (System.currentTimeMillis() / 1000 - 3600) * 1000;
        // Two sessions: two minutes starting an hour ago, and three minutes starting ten minutes
        // later (600000 to 780000 ms after it).
        standIn.addOfflineSession(new Date(hourAgo), new Date(hourAgo + 120000));
        standIn.addOfflineSession(new Date(hourAgo + 600000), new Date(hourAgo + 780000));
        connect();

        attachment.getOfflineLog(this);
        idle();
        assertTrue(gotLogs);
        assertEquals(2, attachment.offlineLogArray.size());
        // Each time may be off by up to 2000 ms.
        assertEquals(hourAgo, attachment.offlineLogArray.get(0).startBrushingTime.getTime(), 2000);
        assertEquals(hourAgo + 120000, attachment.offlineLogArray.get(0).finishBrushingTime.getTime(), 2000);
        assertEquals(hourAgo + 780000, attachment.offlineLogArray.get(1).finishBrushingTime.getTime(), 2000);

        // After deleting, a new read still calls back but reports a count of 0.
        attachment.deleteOfflineLog();
        gotLogs = false;
        attachment.getOfflineLog(this);
        idle();
        assertTrue(gotLogs);
        assertEquals(0, attachment.offlineLogCount);
    }

    @Test
    public void anOfflineLogCountFrom0x80UpIsNotNegative() {
        // Read as signed, byte 0x90 is -112. The count must come out as 144, so the last byte is
        // read as unsigned.
        assertEquals(144, GPAttachmentDeviceCommand.serializeOfflineLogCount(new byte[] {0, 0, 0, 0, (byte) 0x90}));
    }

    @Test
    public void theLiveScoreInterpolatesBetweenTheEntriesAroundTheStrokeRate() {
        GPAttachmentBrushEvaluation evaluation = new GPAttachmentBrushEvaluation();
        GPAttachmentBrushingData data = new GPAttachmentBrushingData();
        data.isBrushingY = true;
        data.brushingCycleFloatY = 2.3f; // between entries 4 (0.4 at 2.0) and 5 (0.45 at 2.5): best speed 0.43
        data.brushingSpeedY = 0.73f; // 0.3 over it: 100 - 30 / 1.5
        // 300 calls at the same score bring the total to 80.
        for (int i = 0; i < 300; i++) evaluation.calEvaluateValue(data);
        assertEquals(80, evaluation.totalBrushingEvaluateValue);

        data.brushingSpeedY = 3f; // far too fast: 100 - 257 / 1.5 is below 0, which scores 0
        // Each zero score lowers the total by 4 here, from 80 to 76 to 72, so the total follows
        // recent scores.
        evaluation.calEvaluateValue(data);
        assertEquals(76, evaluation.totalBrushingEvaluateValue);
        evaluation.calEvaluateValue(data);
        assertEquals(72, evaluation.totalBrushingEvaluateValue);
    }

    @Test
    public void aNameNoScannedAttachmentHasIsNotConnected() {
        connect();
        // connectAttachmentByName returns false for a name no scan has found.
        assertFalse(manager.connectAttachmentByName("GP-NONE", context, this));
    }

    @Test
    public void firmwareUploadsAndADamagedImageFails() throws Exception {
        // 100 bytes of i*7 with their XOR as checksum. The checksum goes into the file name as two
        // hex digits, and checkFirmware checks the download against it.
        byte[] image = new byte[100];
        byte checksum = 0;
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
            checksum ^= image[i];
        }
        // Port 0 lets the system pick a free port; the handler serves the image for any path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        connect();

        CountDownLatch downloaded = new CountDownLatch(1);
        boolean[] available = new boolean[1];
        attachment.checkFirmware(String.format("http://127.0.0.1:%d/fw_%02X.bin",
                server.getAddress().getPort(), checksum), ok -> {
            available[0] = ok;
            downloaded.countDown();
        });
        // checkFirmware answers on another thread, so a latch waits up to ten seconds instead of
        // idling the looper.
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        server.stop(0);
        assertTrue(available[0]);

        attachment.uploadFirmware(this);
        idle();
        // One idle is enough for the upload to finish with the success status.
        assertEquals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING, attachment.firmwareStatus);

        // Damaging packet 2 makes the next upload end in the failed status.
        standIn.corruptFirmwarePacket(2);
        attachment.uploadFirmware(this);
        idle();
        assertEquals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING, attachment.firmwareStatus);
    }

    @Override
    public void didDiscoverNewAttachment(GPAttachment found) {
        // Scanning stops before the found attachment is connected by name.
        manager.stopScan();
        manager.connectAttachmentByName(found.name, context, this);
    }

    @Override
    public void didConnectAttachment(GPAttachment connected) {
        attachment = connected;
        // Preparation starts as soon as the connection is made, and its end sets prepared.
        attachment.prepareToUse(this);
    }

    @Override
    public void didFinishPreparingToUse() {
        prepared = true;
    }

    @Override
    public void didDisconnectAttachment(GPAttachment disconnected) {
    }

    @Override
    public void didFailToConnectAttachment(GPAttachment failed) {
    }

    @Override
    public void didUpdateValue() {
    }

    @Override
    public void didGetOfflineLogArray() {
        gotLogs = true;
    }

    @Override
    public void didGetFirmwareUploadResult(float progress) {
    }
}
