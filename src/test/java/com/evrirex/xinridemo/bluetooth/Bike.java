package com.evrirex.xinridemo.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.evrirex.xinridemo.Jobs;
import com.evrirex.xinridemo.MainActivity;
import com.evrirex.xinridemo.server.Urlserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The simulated bike, played through Robolectric's Bluetooth shadows: its LE advertisement (handed
 * to the app's scan callbacks) and its end of each GATT link the app's A_BluetoothLeService opens.
 */
public class Bike {
	static final byte[] STORED = "******".getBytes();
	/** The key the bikes of ride() are bound with, and the same as bytes. */
	static final String KEY = "1:2:3:4:5:200";
	static final byte[] KEY_BYTES = { 1, 2, 3, 4, 5, (byte) 200 };

	final String mac;
	final BluetoothDevice device;
	final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(A_BluetoothLeService.UUID_NOTIFY,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	BluetoothGatt gatt;
	int links;

	public Bike(String mac, String name) {
		this.mac = mac;
		device = adapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		ch.addDescriptor(new BluetoothGattDescriptor(A_BluetoothLeService.UUID_CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
	}

	static BluetoothAdapter adapter() {
		return ((BluetoothManager) Jobs.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * Registers phone on the stand-in with this bike (and the others) bound under KEY, logs in and
	 * opens the main screen.
	 */
	MainActivity ride(String phone, String... others) {
		Urlserver url = new Urlserver();
		assertEquals("注册成功", url.register(phone, Jobs.PSW, Jobs.PSW, true, true));
		assertEquals("绑定设备成功", url.connectCar(phone, mac, KEY, mac, Jobs.app()));
		for (String other : others) {
			assertEquals("绑定设备成功", url.connectCar(phone, other, KEY, other, Jobs.app()));
		}
		return Jobs.main(phone);
	}

	/** Waits up to 10 s of real time for the app's threads, without running the main looper. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Hands one advertisement to every running LE scan; key fills bytes 31..36 of the scan record. */
	public void advertise(int rssi, byte[] key) {
		byte[] record = new byte[62];
		System.arraycopy(key, 0, record, 31, 6);
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>();
		Jobs.until(() -> {
			try {
				scans.clear();
				scans.addAll(shadowOf(adapter()).getLeScanCallbacks());
			} catch (RuntimeException e) {
				// the app's scan loop changed the set meanwhile
			}
			return !scans.isEmpty();
		});
		for (BluetoothAdapter.LeScanCallback scan : scans) {
			scan.onLeScan(device, rssi, record);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the next link the app opens: connects and offers the serial service (found by discovery). */
	void accept() {
		Jobs.until(() -> shadowOf(device).getBluetoothGatts().size() > links);
		links = shadowOf(device).getBluetoothGatts().size();
		gatt = shadowOf(device).getBluetoothGatts().get(links - 1);
		BluetoothGattService service = new BluetoothGattService(A_BluetoothLeService.UUID_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(ch);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(mac);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stored bike is seen, connects and answers the app's key. */
	void connect() {
		advertise(-60, STORED);
		accept();
		send("+SecKey_OK".getBytes());
	}

	/** Notifies value on the data characteristic. */
	void send(byte[] value) {
		ch.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		shadowOf(Looper.getMainLooper()).idle();
	}

	byte[] written() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	/** A data frame with start code 12 34 56: speed, distance, voltage, charge, state bits, fault bits, alarm bits. */
	static byte[] frame(int speed, int distance, int voltage, int charge, int state, int faults, int alarms) {
		int[] f = { 0xff, 0, 0, 0, 0x12, 0x34, 0x56, 0, speed, distance, voltage, charge, state, faults, alarms, 1, 2 };
		byte[] b = new byte[f.length];
		for (int i = 0; i < f.length; i++) {
			b[i] = (byte) f[i];
		}
		return b;
	}

	/** The command frame the app writes for a command pair, with the default wheel 16, vase 36, angle 60. */
	static byte[] command(int a, int b) {
		return new byte[] { (byte) 0xff, 0x55, (byte) 0xaa, (byte) 0xfa, 0x12, 0x34, 0x56, 2, (byte) a, (byte) b, 16, 36, 60, 0 };
	}
}
