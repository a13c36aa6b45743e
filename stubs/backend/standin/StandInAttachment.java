package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the attachment device, the Bluetooth LE sensor clipped to the toothbrush, which
 * can't be had here. It sits behind Robolectric's Bluetooth shadows and speaks the attachment's
 * GATT protocol to whoever connects.
 *
 * <pre>
 *   StandInAttachment att = StandInAttachment.install(context, "GP-0001");
 *   att.setDeviceInfo("2.0", "1.3", 80);   // revisions and battery the reads answer (default 1.0, 1.0, 100)
 *   att.setConnectTime(1000);              // looper ms a connectGatt takes to come up (default 0)
 *   att.brush(4f, 1f);                     // strokes per second and amplitude in G along Y
 *   att.stayStill();                       // no motion (gravity only)
 *   att.addOfflineSession(start, end);     // a session stored while no phone was near
 *   att.storedSessions();                  // how many sessions it holds now
 *   att.corruptFirmwarePacket(3);          // the link damages that firmware packet
 *   att.dropConnection();                  // the link is lost
 *   att.isConnected();                     // a phone holds the GATT connection now
 * </pre>
 *
 * install enables the adapter and puts the device in the next BLE scan with the attachment
 * service UUID, a ScanRecord and the name. Every answer reaches the phone's BluetoothGattCallback
 * through the main looper, later than the call that caused it, as over a radio link: tests run it
 * with ShadowLooper.idleMainLooper(). While streaming, the device sends one notification
 * [0a 81 x y z x y z x y z] every 50 ms of looper time (three samples at 60 per second, 127 = 8 G,
 * gravity 1 G on Z), so idling for n seconds sends 20·n notifications and no more.
 *
 * Protocol: commands on …D131 are acknowledged as [02 opcode 01], except 05; 01 starts and 02 stops
 * streaming; 05 answers [07 05 01 clock(4) count] and then each session as [13 83 count index
 * start(4) seconds(4) 00×8], the clock being Unix seconds; 06 deletes the sessions; 09 opens a
 * firmware upload of the given size; packets on …D133 are [index(2) 18 bytes], with [01 84] after
 * every fifth; 0a answers [02 0a 01] when its checksum byte is the XOR of the image received and
 * [02 0a 02] otherwise.
 */
public class StandInAttachment {
    private static final UUID SERVICE = UUID.fromString("A65AD130-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID COMMAND = UUID.fromString("A65AD131-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID NOTIFY = UUID.fromString("A65AD132-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID UPDATE = UUID.fromString("A65AD133-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID DEVICE_INFO = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    private static final UUID HARDWARE_REVISION = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<long[]> sessions = new ArrayList<>(); // {start unix s, seconds}
    private String hardwareRevision = "1.0";
    private String firmwareRevision = "1.0";
    private int batteryLevel = 100;
    private float strokeRate = 0;
    private float amplitude = 0;
    private int corruptPacket = -1;
    private long connectTime = 0;
    private Link link;

    /** Makes the device discoverable under this name on the default adapter, which it enables. */
    public static StandInAttachment install(Context context, String name) {
        StandInAttachment attachment = new StandInAttachment();
        BluetoothAdapter adapter =
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        int hash = name.hashCode();
        BluetoothDevice device = adapter.getRemoteDevice(
                String.format("A6:5A:D1:30:%02X:%02X", (hash >> 8) & 0xff, hash & 0xff));
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(attachment::accept);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement(name));
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
        return attachment;
    }

    public void setDeviceInfo(String hardwareRevision, String firmwareRevision, int batteryLevel) {
        this.hardwareRevision = hardwareRevision;
        this.firmwareRevision = firmwareRevision;
        this.batteryLevel = batteryLevel;
    }

    /** A real link takes a while to come up; the connection is reported this much looper time later. */
    public void setConnectTime(long millis) {
        connectTime = millis;
    }

    /** Strokes back and forth along Y: y = amplitude·sin(2π·rateHz·t), in G. */
    public void brush(float rateHz, float amplitude) {
        this.strokeRate = rateHz;
        this.amplitude = amplitude;
    }

    public void stayStill() {
        brush(0, 0);
    }

    public void addOfflineSession(Date start, Date end) {
        sessions.add(new long[] {start.getTime() / 1000, (end.getTime() - start.getTime()) / 1000});
    }

    /** Flips the first data byte of the firmware packet with this index as it arrives. */
    public void corruptFirmwarePacket(int index) {
        corruptPacket = index;
    }

    /** How many sessions the device holds now. */
    public int storedSessions() {
        return sessions.size();
    }

    /** Whether a phone holds the GATT connection to this device now. */
    public boolean isConnected() {
        return link != null && link.connected;
    }

    public void dropConnection() {
        shadowOf(link.gatt).notifyDisconnection(link.gatt.getDevice().getAddress());
    }

    /** Flags, the complete list of 128-bit service UUIDs, the complete local name. */
    private static byte[] advertisement(String name) {
        byte[] nameBytes = name.getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[] {2, 0x01, 0x06, 17, 0x07});
        buffer.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        buffer.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return buffer.array();
    }

    /** A phone called connectGatt: answer it with this device's services, and connect. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        link = new Link(gatt, shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(link);

        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(HARDWARE_REVISION, hardwareRevision.getBytes()));
        info.addCharacteristic(readable(FIRMWARE_REVISION, firmwareRevision.getBytes()));
        BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(readable(BATTERY_LEVEL, new byte[] {(byte) batteryLevel}));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        link.notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        link.notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(link.notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UPDATE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(info);
        shadowGatt.addDiscoverableService(battery);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(link.notify);

        handler.postDelayed(() -> shadowGatt.notifyConnection(gatt.getDevice().getAddress()), connectTime);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * The radio link and the device's side of it: it sees what the phone sends, and hands the
     * phone's callback every event later, through the main looper.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        BluetoothGattCharacteristic notify;
        final Runnable stream = this::stream;
        boolean connected;
        int sample;
        int uploadSize;
        int packetCount;
        ByteArrayOutputStream image;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeCallbacks(stream);
            }
            handler.post(() -> phone.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> phone.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> phone.onCharacteristicRead(gatt, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> phone.onDescriptorWrite(gatt, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] data = c.getValue().clone();
            handler.post(() -> phone.onCharacteristicWrite(gatt, c, status));
            if (c.getUuid().equals(COMMAND)) {
                command(data);
            } else if (c.getUuid().equals(UPDATE)) {
                packet(data);
            }
        }

        private void command(byte[] data) {
            byte opcode = data[1];
            if (opcode == 0x0a) {
                byte xor = 0;
                for (byte b : image.toByteArray()) {
                    xor ^= b;
                }
                send(0x02, 0x0a, xor == data[2] ? 0x01 : 0x02);
                return;
            }
            if (opcode == 0x05) {
                history();
                return;
            }
            send(0x02, opcode, 0x01);
            if (opcode == 0x01) {
                handler.removeCallbacks(stream);
                handler.postDelayed(stream, 50);
            } else if (opcode == 0x02) {
                handler.removeCallbacks(stream);
            } else if (opcode == 0x06) {
                sessions.clear();
            } else if (opcode == 0x09) {
                uploadSize = ByteBuffer.wrap(data, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                packetCount = 0;
                image = new ByteArrayOutputStream();
            }
        }

        private void history() {
            ByteBuffer reply = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            reply.put(new byte[] {0x07, 0x05, 0x01}).putInt((int) (System.currentTimeMillis() / 1000));
            send(reply.put((byte) sessions.size()).array());
            for (int i = 0; i < sessions.size(); i++) {
                ByteBuffer entry = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
                entry.put(new byte[] {0x13, (byte) 0x83, (byte) sessions.size(), (byte) i});
                send(entry.putInt((int) sessions.get(i)[0]).putInt((int) sessions.get(i)[1]).array());
            }
        }

        private void packet(byte[] data) {
            if (packetCount == corruptPacket) {
                data[2] ^= (byte) 0xff;
            }
            image.write(data, 2, Math.min(18, uploadSize - image.size()));
            if (++packetCount % 5 == 0) {
                send(0x01, 0x84);
            }
        }

        /** One notification of three samples, then the next in 50 ms. */
        private void stream() {
            byte[] data = new byte[11];
            data[0] = 0x0a;
            data[1] = (byte) 0x81;
            for (int i = 0; i < 3; i++, sample++) {
                double y = amplitude * Math.sin(2 * Math.PI * strokeRate * sample / 60.0);
                data[3 + i * 3] = (byte) Math.max(-128, Math.min(127, Math.round(y / 8 * 127)));
                data[4 + i * 3] = (byte) Math.round(127 / 8.0);
            }
            send(data);
            handler.postDelayed(stream, 50);
        }

        private void send(int... bytes) {
            byte[] data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                data[i] = (byte) bytes[i];
            }
            send(data);
        }

        private void send(byte[] data) {
            handler.post(() -> {
                notify.setValue(data);
                phone.onCharacteristicChanged(gatt, notify);
            });
        }
    }
}
