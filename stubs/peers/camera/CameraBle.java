// Stand-in for the body-worn camera's Bluetooth LE face (a device, not rebuilt), for tests and the start.
package camera;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the camera's Bluetooth LE side (the camera is a device, not rebuilt), beside its
 * TCP face in Camera, through Robolectric's Bluetooth shadows. It advertises the camera service
 * UUID, its name and its state (manufacturer data byte 5: 0 asleep, 0x10 on, 0x11 recording;
 * byte 6 bit 0: Wi-Fi on) as a scan result, accepts the app's GATT connection to its data
 * characteristic (write, read, indicate), reads the requests the app writes there and answers them through
 * Camera.process as the command channel does, serving the replies to the app's reads piece by
 * piece ("Ability_BLE_Wait" while none is ready), and pushes the camera's events as indications
 * once the app has enabled them. The phone's stack is played by one
 * thread that delivers every GATT callback, as a real stack does (none to a client the app has
 * closed); it settles an MTU of 185 with
 * the camera after connecting, and the camera refuses writes longer than MTU - 3.
 */
public final class CameraBle {
    static final UUID SERVICE = UUID.fromString("00000000-0000-1000-1b7f-430ea194e6cf");
    static final UUID DATA = UUID.fromString("0000200b-0000-1000-1b7f-430ea194e6cf");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int MTU = 185;
    private static final byte[] WAIT = "Ability_BLE_Wait".getBytes(StandardCharsets.US_ASCII);

    public final BluetoothDevice device;
    private final String name;
    private final Camera camera;
    private ScanResult advertisement;
    private final ExecutorService stack = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "CameraBleStack");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private Inbox toCommands;
    private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
    private boolean indicate;
    private int mtu = 23;
    /** Asleep, it advertises its state as off (0) until a BLE link wakes it. */
    public boolean asleep;
    /** the longest write the camera got, for whoever watches the link */
    public int longestWrite;

    public CameraBle(Camera camera, String address, String name) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.name = name;
        this.camera = camera;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Puts the current advertisement where the next LE scan finds it. */
    public void advertise() {
        advertisement = advertisement();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(advertisement);
    }

    private ScanResult advertisement() {
        byte[] uuid = new byte[16];
        long msb = SERVICE.getMostSignificantBits();
        long lsb = SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (lsb >>> (8 * i));
            uuid[8 + i] = (byte) (msb >>> (8 * i));
        }
        byte[] localName = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(17);
        ad.write(7);
        ad.write(uuid, 0, 16);
        ad.write(localName.length + 1);
        ad.write(9);
        ad.write(localName, 0, localName.length);
        ad.write(8);
        ad.write(0xFF);
        boolean recording = camera.process("cgi_state", "s2_camera_status", new HashMap<String, String>()).xml
                .contains("<camera_action>recording<");
        boolean wifiOn = camera.settings.getProperty("e_wifi_enable", "wifi_off").endsWith("_on");
        ad.write(new byte[] {0x42, 0x57, 0, 1, 0, (byte) (asleep ? 0 : recording ? 0x11 : 0x10), (byte) (wifiOn ? 1 : 0)}, 0, 7);
        return new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -50, System.nanoTime());
    }

    /** Sends the advertisement again, as the camera does over and over while it is on: the LE scans running now get it. */
    public void beacon() {
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /** The link drops as when the camera goes out of range (status 8, supervision timeout). */
    public void loseLink() {
        BluetoothGatt g = gatt;
        close();
        stack.execute(() -> app.onConnectionStateChange(g, 8, BluetoothGatt.STATE_DISCONNECTED));
    }

    private synchronized void close() {
        if (toCommands != null) toCommands.close();
        toCommands = null;
        indicate = false;
        replies.reset();
    }

    private void accept(BluetoothGatt g) {
        if (asleep) {
            // a link wakes it; its beacons say so from now on
            asleep = false;
            advertisement = advertisement();
        }
        gatt = g;
        app = shadowOf(g).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).setGattCallback(new Link());
        stack.execute(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            open();
            shadowOf(g).notifyConnection(device.getAddress());
        });
    }

    /** A new link: the command channel reads what the app writes, the event channel pushes. */
    private synchronized void open() {
        mtu = 23;
        Inbox in = new Inbox();
        toCommands = in;
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (CameraBle.this) {
                    replies.write(b);
                }
            }
        };
        Thread command = new Thread(() -> {
            try {
                for (Map<String, String> request = Camera.read(in); request != null; request = Camera.read(in)) {
                    camera.requests.add("ble " + request.get("cgi") + " " + request.get("type"));
                    camera.write(out, camera.process(request.remove("cgi"), request.remove("type"), request));
                }
            } catch (IOException e) {
                // the link is gone
            }
        }, "CameraBleCommand");
        command.setDaemon(true);
        command.start();
        camera.eventOut = new Indications();
    }

    /** What the app wrote, in order; ends when the link closes. */
    private static final class Inbox extends InputStream {
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private byte[] current = new byte[0];
        private int next;

        @Override
        public int read() throws IOException {
            while (next == current.length) {
                try {
                    current = queue.take();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                next = 0;
                if (current.length == 0) {
                    queue.add(current);
                    return -1;
                }
            }
            return current[next++] & 0xFF;
        }

        @Override
        public void close() {
            queue.add(new byte[0]);
        }
    }

    /** Pushes what the event channel writes, in pieces of MTU - 3, once indications are on. */
    private final class Indications extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            BluetoothGatt g = gatt;
            if (!indicate) {
                throw new IOException("indications are off");
            }
            for (int i = off; i < off + len; i += mtu - 3) {
                BluetoothGattCharacteristic piece = new BluetoothGattCharacteristic(DATA, 0, 0);
                piece.setValue(Arrays.copyOfRange(b, i, Math.min(off + len, i + mtu - 3)));
                stack.execute(() -> app.onCharacteristicChanged(g, piece));
            }
        }
    }

    /** Sits between Robolectric's BluetoothGatt and the app's callback: the camera's end of the link. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                close();
            }
            stack.execute(() -> {
                if (shadowOf(g).isClosed()) return;
                app.onConnectionStateChange(g, status, newState);
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    mtu = MTU;
                    app.onMtuChanged(g, MTU, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            stack.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            indicate = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            stack.execute(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            longestWrite = Math.max(longestWrite, value.length);
            int answer = BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
            synchronized (CameraBle.this) {
                if (value.length <= mtu - 3 && toCommands != null) {
                    toCommands.queue.add(value.clone());
                    answer = BluetoothGatt.GATT_SUCCESS;
                }
            }
            int result = answer;
            stack.execute(() -> app.onCharacteristicWrite(g, c, result));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            byte[] piece;
            synchronized (CameraBle.this) {
                byte[] pending = replies.toByteArray();
                if (pending.length == 0) {
                    piece = WAIT;
                } else {
                    piece = Arrays.copyOf(pending, Math.min(pending.length, mtu - 1));
                    replies.reset();
                    replies.write(pending, piece.length, pending.length - piece.length);
                }
            }
            stack.execute(() -> {
                c.setValue(piece);
                app.onCharacteristicRead(g, c, piece, status);
            });
        }
    }
}
