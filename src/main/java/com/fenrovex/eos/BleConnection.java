/*
 * Holds the state of one BLE camera: a name that is matched as its device address, a queue of GATT
 * operations with a busy flag, and helpers called from the manager's GATT callbacks.
 * completeOperation removes the finished head of the queue, clears busy, and calls tryProcessNext,
 * which sets busy again when a non-null head is waiting. A status of 137 keeps the head in the
 * queue after a half-second pause. handleConnectionState logs state changes and, on connect,
 * starts service discovery; labelUuid turns UUIDs into readable labels for logs.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class BleConnection {
    /**
     * Compared with device addresses by BleCameraManager.findByAddress; it stays empty until
     * assigned.
     */
    public String name = "";
    public Runnable pendingOperation = null;
    /**
     * Raw list whose entries are cast to EosUtils when read; the head is the operation in
     * progress. completeOperation and the manager lock this object before changing the list.
     */
    public ArrayList operationQueue = new ArrayList<>();
    /**
     * True while the head operation is outstanding. completeOperation clears it, and
     * onServicesDiscovered clears it as well.
     */
    public boolean busy = false;

    public BleConnection() {
        new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                }
            }
        };
    }

    public final void tryProcessNext() {
        // Does nothing when the queue is empty or an operation is already in progress. A null head
        // also leaves busy false.
        if (!this.operationQueue.isEmpty() && !this.busy) {
            if ((EosUtils) this.operationQueue.get(0) == null) {
                return;
            }
            this.busy = true;
        }
    }

    // Replaces a UUID matching a static final String field of this class with "<fieldName>(<first 8 chars>)".
    public final String labelUuid(String uuid) {
        for (Field field : BleConnection.class.getDeclaredFields()) {
            // 0x18 combines Modifier.STATIC (0x08) and Modifier.FINAL (0x10); the test passes when
            // either bit is set.
            if ((field.getModifiers() & 0x18) != 0) {
                Class type = field.getType();
                if (String.class == type) {
                    String value;
                    try {
                        // An access failure is treated as an empty value, so that field matches
                        // only an empty uuid.
                        value = (String) field.get(this);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        value = "";
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        value = "";
                    }
                    if (uuid.equals(value)) {
                        // For example, a String field named NAME whose value equals the uuid gives
                        // "NAME(" plus the first eight characters of the uuid plus ")".
                        uuid = field.getName() + "(" + uuid.substring(0, 8) + ")";
                        return uuid;
                    }
                }
            }
        }
        return uuid;
    }

    public final void handleConnectionState(BluetoothGatt gatt, int newState) {
        // 1, 2 and 0 are BluetoothProfile's connecting, connected and disconnected states.
        if (newState == 1) {
            BleCameraManager.log(String.format("Update Camera SequenceState:%s", "BLE_SEQUENCE_CONNECTING"));
        } else {
            if (newState == 2) {
                BleCameraManager.log("\u63a5\u7d9a\uff1aConnected to GATT server. = " + gatt.getDevice().getName());
                // Discovery finishes in the manager's onServicesDiscovered callback.
                gatt.discoverServices();
            }
            if (newState == 0) {
                BleCameraManager.log("\u5207\u65ad\uff1aDisconnected from GATT server. = " + gatt.getDevice().getName());
            }
        }
    }

    public final void completeOperation(BluetoothGattCharacteristic characteristic, int status) {
        EosUtils operation;
        // Reads the queue head under the lock, because GATT callbacks and the manager can change
        // the queue from other threads.
        synchronized (this) {
            if (!operationQueue.isEmpty()) {
                operation = (EosUtils) operationQueue.get(0);
            } else {
                operation = null;
            }
        }
        if (operation != null) {
            // With status 137 the head stays queued and the calling callback thread sleeps for 500
            // ms; an interrupt during the sleep is ignored. Any other status removes the head.
            if(status == 137){
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e){
                }
            } else{
                synchronized (this) {
                    operationQueue.remove(operation);
                }
            }
        }
        // Busy is cleared in every case, even when the queue was empty.
        this.busy = false;
        this.tryProcessNext();
    }
}
