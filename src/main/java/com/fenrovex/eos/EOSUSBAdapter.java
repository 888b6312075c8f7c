/*
 * Bridges Android's USB host API and the native SDK for camera sessions over USB. init stores the
 * context and UsbManager, registers the static receiveDataHandler and sendDataHandler with the
 * SDK, and listens for attach and detach broadcasts through UsbEventReceiver. Attach broadcasts
 * become core events only when attachEventsEnabled is set and findCameraDevices accepts the
 * device. open turns the session already stored in the field into a claimed connection with one
 * bulk read endpoint and one bulk write endpoint, then reports it to the SDK. The SDK then moves
 * data through the two static handlers, which reach the session through the INSTANCE singleton and
 * getSession.
 */
package com.fenrovex.eos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class EOSUSBAdapter
{
    /**
     * Shared adapter; the static SDK handlers reach the session only through this instance.
     */
    public static EOSUSBAdapter INSTANCE = new EOSUSBAdapter();

    public Context context;
    public UsbManager usbManager;
    public UsbEventReceiver eventReceiver;
    /**
     * Current device session, or null; the static handlers answer with error 0x00000002 while it
     * is null, and a detach or a failed open clears it.
     */
    public UsbDeviceSession session;
    /**
     * Gates onDeviceAttached; attach broadcasts are ignored while it is false.
     */
    public boolean attachEventsEnabled = false;

    /**
     * Builds the SDK device record from the session's device, or returns null when there is no
     * session or device. The serial number is left empty and the product id is narrowed to short,
     * so ids above 32767 wrap negative (for example 0x8000 becomes -32768); the device code is the
     * Android device id.
     */
    public static SDK.USBDeviceInfo toDeviceInfo(UsbDeviceSession session)
    {
        SDK.USBDeviceInfo deviceInfo = null;
        if (session != null && session.device != null)
        {
            deviceInfo = new SDK.USBDeviceInfo();
            deviceInfo.mDeviceName = session.device.getProductName();
            deviceInfo.mSerialNumber = "";
            deviceInfo.mProductId = (short) session.device.getProductId();

            deviceInfo.mDeviceCode = session.device.getDeviceId();
        }
        return deviceInfo;
    }

    /**
     * Scans every attached USB device and keeps those with vendor id 0x04A9 that expose an
     * interface with class 6, subclass 1 and protocol 1; the list is empty when nothing matches.
     */
    public final LinkedList findCameraDevices()
    {
        LinkedList<UsbDevice> cameraDevices = new LinkedList<UsbDevice>();
        HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext())
        {
            UsbDevice usbDevice = deviceIterator.next();
            if( usbDevice.getVendorId() == 0x04A9 )
            {
                int interfaceNum = usbDevice.getInterfaceCount();
                for( int idx = 0; idx < interfaceNum; idx++ )
                {
                    UsbInterface intf = usbDevice.getInterface(idx);
                    if( intf.getInterfaceClass() == 0x06 &&
                        intf.getInterfaceSubclass() == 1 &&
                        intf.getInterfaceProtocol() == 1 )
                    {
                        cameraDevices.add(usbDevice);
                    }
                }
            }
        }
        return cameraDevices;
    }

    /**
     * Routes USB broadcasts: a granted permission result goes straight to EOSCore, while attach
     * and detach events go to the adapter's own handlers; intents without a device extra are
     * ignored.
     */
    public final class UsbEventReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            UsbDevice eventDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (eventDevice != null)
            {
                String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
                if (ACTION_USB_PERMISSION.equals(action))
                {
                    // A missing granted extra counts as denied, so nothing is forwarded.
                    boolean isPermissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if(isPermissionGranted)
                    {
                        EOSCore.INSTANCE.onUsbDeviceAttached(eventDevice);
                    }
                }
                else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action))
                {
                    EOSUSBAdapter.this.onDeviceAttached(eventDevice);
                }
                else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action))
                {
                    EOSUSBAdapter.this.onDeviceDetached(eventDevice);
                }
            }
        }
    }

    /**
     * Must run before open or any handler call, because it fills usbManager, which open checks,
     * and registers both static handlers with the SDK. The handlers are named by class path and
     * method name strings, so these strings have to follow any rename or move of the class or of
     * those methods.
     */
    public final void init(Context context)
    {
        EOSUSBAdapter.this.context = context;
        EOSUSBAdapter.this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Starts with no session, so both handlers return 0x00000002 until a session is stored.
        EOSUSBAdapter.this.session = null;

        EOSUSBAdapter.this.eventReceiver = new UsbEventReceiver();
        SDK.EdsSetWriteDataUSBHandler("com/fenrovex/eos/EOSUSBAdapter", "sendDataHandler", this);
        SDK.EdsSetReadDataUSBHandler( "com/fenrovex/eos/EOSUSBAdapter", "receiveDataHandler", this);

        {
            // Attach and detach use separate filters on the same receiver, and onReceive tells
            // them apart by action.
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            context.registerReceiver(EOSUSBAdapter.this.eventReceiver, filter);
        }

        {
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(EOSUSBAdapter.this.eventReceiver, filter);
        }
    }

    /**
     * Called by the SDK to read: it performs bulk reads on the session's in endpoint and hands the
     * first non-empty read to SDK.EdsSetReadDataUSB. Each empty or failed read sleeps 10 ms and
     * retries, up to 200 attempts, so with a 100 ms timeout the worst case is about 200 × 110 ms =
     * 22 s. Returns 0 after data arrives or when the last attempt returned 0, and 0x00000080 when
     * the last attempt failed or the endpoint has no connection or endpoint.
     */
    public static int receiveDataHandler(int handle, int length, int timeout)
    {
        int retval = 0;

        EOSUSBAdapter adapter = EOSUSBAdapter.INSTANCE;
        UsbDeviceSession session = adapter.getSession();
        if( session == null || session.readEndpoint == null )
        {
            retval = 0x00000002;
        }
        else
        {
            int transfByte = -1;
            UsbDeviceSession.ReadEndpoint readEndpoint = adapter.getSession().readEndpoint;
            if( readEndpoint.endpoint != null && readEndpoint.connection != null )
            {
                int timeoutCount = 0;
                do
                {
                    // Each read asks for at most the whole buffer, whose size ReadEndpoint derives
                    // from the packet size.
                    transfByte = readEndpoint.connection.bulkTransfer(readEndpoint.endpoint, readEndpoint.buffer, readEndpoint.buffer.length, timeout);
                    if( transfByte > 0 )
                    {
                        SDK.EdsSetReadDataUSB(readEndpoint.deviceId, transfByte, readEndpoint.buffer);
                    }
                    else if( transfByte <= 0 )
                    {
                        timeoutCount++;

                        int wait_time = 10; // 10 msec
                        try
                        {
                            Thread.sleep( wait_time );
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }

                } while (transfByte <= 0 && timeoutCount < 200);

            } // if( readable )

            if( transfByte < 0 )
            {
                retval = 0x00000080;
            }
        }

        return( retval );

    } // receiveDataHandler()

    /**
     * Called by the SDK to write length bytes from data through the bulk out endpoint. The inner
     * loop retries a failed or zero-byte transfer up to 5 times in a row, and the outer loop
     * continues while bytes remain, resetting that count after every successful chunk. For
     * example, length 1000 sent as 512 and then 488 bytes returns 1000, while five failures in a
     * row before the end return -1.
     */
    public static int sendDataHandler(int handle, int length, byte[] data, int timeout)
    {
        int retval = 0;

        EOSUSBAdapter adapter = EOSUSBAdapter.INSTANCE;
        UsbDeviceSession session = adapter.getSession();
        if( session == null || session.writeEndpoint == null )
        {
            retval = 0x00000002;
        }
        else
        {
            int transfByte = 0;
            UsbDeviceSession.WriteEndpoint writeEndpoint = adapter.getSession().writeEndpoint;
            if( writeEndpoint.connection != null && writeEndpoint.endpoint != null )
            {
                int timeoutCount;
                do
                {
                    timeoutCount = 0;
                    int transfByteAct;
                    do
                    {
                        // Passing transfByte as the offset makes each transfer continue after the
                        // bytes already accepted.
                        transfByteAct = writeEndpoint.connection.bulkTransfer(writeEndpoint.endpoint, data, transfByte, length - transfByte, timeout);
                        if( transfByteAct <= 0 )
                        {
                            timeoutCount++;
                        }
                        else
                        {
                            transfByte += transfByteAct;
                        }
                    }
                    while( transfByteAct <= 0
                        && writeEndpoint.endpoint != null && writeEndpoint.connection != null
                        && timeoutCount < 5 );
                }
                while( transfByte < length
                    && writeEndpoint.endpoint != null && writeEndpoint.connection != null
                    && timeoutCount < 5 );

            } // if( writable )

            // Returns the number of bytes written, or -1 when not everything was sent.
            if( transfByte < length )
            {
                retval = -1;
            }
            else
            {
                retval = transfByte;
            }
        }

        return( retval );

    } // sendDataHandler()

    /**
     * Reads the field, then returns it again under a lock on the session just read, so a value
     * stored in between is the one returned; returns null when there is no session.
     */
    public final UsbDeviceSession getSession()
    {
        UsbDeviceSession session = EOSUSBAdapter.this.session;
        if (session != null)
        {
            synchronized (session)
            {
                return EOSUSBAdapter.this.session;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Publishes core event 4 with the device, but only when attach events are enabled and the
     * device is among the matches from findCameraDevices.
     */
    public final void onDeviceAttached(UsbDevice attachedDevice)
    {
        if (attachEventsEnabled == false)
        {
            return;
        }

        LinkedList cameraDevices = this.findCameraDevices();
        if( cameraDevices.contains(attachedDevice) )
        {
            CoreEvent event = new CoreEvent(4, attachedDevice);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, null, event);
        }
    }

    /**
     * Acts only when the detached device has the session's device id: the SDK is told of the
     * detach before the connection is closed, and the field is cleared afterwards; other devices
     * are ignored.
     */
    void onDeviceDetached(UsbDevice detachedDevice)
    {
        UsbDeviceSession session = getSession();
        if( session != null )
        {
            if( session.deviceId == detachedDevice.getDeviceId() )
            {
                SDK.EdsDetachedCameraUSB();
                session.close();
                EOSUSBAdapter.this.session = null;
            }
        }
    }

    /**
     * Opens the device already held in the session, and returns 0x00000002 with no other change
     * when there is no UsbManager or no session. It picks bulk endpoints, claims an interface,
     * then reports the device to the SDK and returns the SDK's result. When the SDK rejects the
     * device, the session is closed and cleared; when openDevice fails, the field is cleared
     * without calling close.
     */
    public final int open()
    {
        int retval = 0x00000002;

        UsbManager usbManagerInst = EOSUSBAdapter.this.usbManager;
        if ( usbManagerInst != null )
        {
            UsbDeviceSession session = EOSUSBAdapter.this.session;
            if (session != null )
            {
                // Old endpoints are dropped first, so only endpoints found in this scan count.
                session.readEndpoint = null;
                session.writeEndpoint = null;

                retval = 0;

                UsbDeviceConnection tNewConnection = session.usbManager.openDevice(session.device);
                if (tNewConnection != null)
                {
                    session.connection = tNewConnection;

                    // Within an interface, the last bulk endpoint of each direction wins:
                    // direction 128 becomes the read endpoint and any other direction the write
                    // endpoint.
                    for( int i = 0; i < session.device.getInterfaceCount(); i++ )
                    {
                        session.usbInterface = session.device.getInterface(i);

                        for( int j = 0; j < session.usbInterface.getEndpointCount(); j++ )
                        {
                            UsbEndpoint iface_endpoint = session.usbInterface.getEndpoint(j);
                            if( iface_endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK )
                            {
                                if (iface_endpoint.getDirection() == 128 )
                                {
                                    session.readEndpoint = new UsbDeviceSession.ReadEndpoint(session.connection, iface_endpoint, session.device.getDeviceId());
                                }
                                else
                                {
                                    session.writeEndpoint = new UsbDeviceSession.WriteEndpoint(session.connection, iface_endpoint);
                                }
                            }
                        }

                        // The first interface after which both endpoints are set is claimed with
                        // force true and ends the scan.
                        if (session.readEndpoint != null && session.writeEndpoint != null)
                        {
                            session.connection.claimInterface(session.usbInterface, true);
                            break;
                        }
                    }
                }
                else
                {
                    retval = 0x00000002;
                }

                if( retval == 0 )
                {
                    session = EOSUSBAdapter.this.session;
                    // The SDK receives the Android device id and the record from toDeviceInfo; a
                    // nonzero result undoes the session below.
                    retval = SDK.EdsAttachedCameraUSB( session.deviceId, EOSUSBAdapter.toDeviceInfo(session) );
                    if( retval != 0 )
                    {
                        session = EOSUSBAdapter.this.session;
                        if( session != null )
                        {
                            synchronized (session)
                            {
                                EOSUSBAdapter.this.session.close();
                                EOSUSBAdapter.this.session = null;
                            }
                        }
                    }
                }
                else
                {
                    session = EOSUSBAdapter.this.session;
                    if( session != null )
                    {
                        synchronized (session)
                        {
                            EOSUSBAdapter.this.session = null;
                        }
                    }
                }

            } // if (EOSUSBAdapter.this.session != null)

        } // if (EOSUSBAdapter.this.usbManager != null)

        return( retval );
    }

    /**
     * Holds one opened device with its connection, claimed interface and bulk endpoints. deviceId
     * is copied at construction, so it remains available for the comparison in onDeviceDetached
     * even after close drops the device.
     */
    public static final class UsbDeviceSession
    {
        public final UsbManager usbManager;
        public UsbDevice device;
        public UsbDeviceConnection connection;
        public UsbInterface usbInterface;
        public WriteEndpoint writeEndpoint;
        public ReadEndpoint readEndpoint;
        public final int deviceId;

        public UsbDeviceSession(UsbDevice device, UsbManager usbManager)
        {
            this.device = device;
            this.usbManager = usbManager;
            this.connection = null;
            this.writeEndpoint = null;
            this.readEndpoint = null;

            device.getProductId();

            this.deviceId = this.device.getDeviceId();
        }

        /**
         * Drops both endpoints, releases the claimed interface and closes the connection, then
         * drops the device. Fields that are already null are skipped, so a second close does
         * nothing more.
         */
        public final void close()
        {
            if (this.writeEndpoint != null)
            {
                synchronized (this.writeEndpoint)
                {
                    this.writeEndpoint = null;
                }
            }

            if (this.readEndpoint != null)
            {
                synchronized (this.readEndpoint)
                {
                    this.readEndpoint = null;
                }
            }

            if (this.connection != null)
            {
                this.connection.releaseInterface(this.usbInterface);
                this.connection.close();
                this.connection = null;
            }

            if (this.device != null)
            {
                this.device = null;
            }
        }

        /**
         * Pairs the connection with the bulk in endpoint, the device id passed to
         * SDK.EdsSetReadDataUSB and the buffer that each bulk read fills.
         */
        public static final class ReadEndpoint
        {
            public final UsbDeviceConnection connection;
            public final UsbEndpoint endpoint;
            public final int deviceId;

            public byte[] buffer;

            public ReadEndpoint(UsbDeviceConnection connection, UsbEndpoint endpoint, int deviceId)
            {
                this.connection = connection;
                this.endpoint = endpoint;
                this.deviceId = deviceId;

                // The buffer holds 64 packets when EOSCore.optionU is set and 512 packets
                // otherwise; with a 512-byte maximum packet size that is 32768 or 262144 bytes.
                int packetSize = endpoint.getMaxPacketSize();
                int readBufferSize = EOSCore.optionU ? (64 * packetSize) : (512 * packetSize);
                this.buffer = new byte[readBufferSize];
            }
        }

        /**
         * Pairs the connection with the bulk out endpoint that sendDataHandler writes through.
         */
        public static final class WriteEndpoint
        {
            public final UsbDeviceConnection connection;
            public final UsbEndpoint endpoint;

            public WriteEndpoint(UsbDeviceConnection connection, UsbEndpoint endpoint)
            {
                this.connection = connection;
                this.endpoint = endpoint;
            }
        }
    }

}
