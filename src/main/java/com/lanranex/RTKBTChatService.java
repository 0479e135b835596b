package com.lanranex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The Bluetooth serial (SPP) link to the receiver. It listens for an incoming link, or connects
 * to a device, then reads the stream on a worker thread. Every state change, read, write and
 * failure is reported to RTKBTSerial's handler.
 */
public class RTKBTChatService {
    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // States sent in arg1 of MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private int mState = STATE_NONE;
    // The thread that listens, and the thread that connects and then reads the link
    private Thread mAcceptThread, mLinkThread;
    private BluetoothServerSocket mServerSocket;
    private BluetoothSocket mSocket;

    public RTKBTChatService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(RTKBTSerial.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any link and listens for an incoming one, which then goes on like a connected link.
     */
    public synchronized void start() {
        cancel();
        mAcceptThread = new Thread() {
            public void run() {
                BluetoothSocket socket;
                try {
                    BluetoothServerSocket serverSocket = mAdapter.listenUsingRfcommWithServiceRecord("RTKBTSerial", SPP_UUID);
                    synchronized (RTKBTChatService.this) {
                        if (mAcceptThread != this) {
                            close(serverSocket);
                            return;
                        }
                        mServerSocket = serverSocket;
                    }
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (RTKBTChatService.this) {
                    if (mAcceptThread != this) {
                        close(socket);
                        return;
                    }
                    close(mServerSocket);
                    mServerSocket = null;
                    mAcceptThread = null;
                    mLinkThread = this;
                    mSocket = socket;
                }
                connected(socket, socket.getRemoteDevice());
            }
        };
        mAcceptThread.start();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(final BluetoothDevice device) {
        cancel();
        mLinkThread = new Thread() {
            public void run() {
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (RTKBTChatService.this) {
                        if (mLinkThread != this) return;
                        mSocket = socket;
                    }
                    // A running scan slows the connection down
                    mAdapter.cancelDiscovery();
                    socket.connect();
                    connected(socket, device);
                } catch (IOException e) {
                    fail(R.string.bt_connect_failed);
                }
            }
        };
        mLinkThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Runs on the link thread: reports the device and the connected state, then reads until the
     * link is lost or stopped.
     */
    private void connected(BluetoothSocket socket, BluetoothDevice device) {
        try {
            InputStream in = socket.getInputStream();
            send(RTKBTSerial.MESSAGE_DEVICE_NAME, RTKBTSerial.DEVICE_NAME, device.getName());
            setState(STATE_CONNECTED);

            byte[] buffer = new byte[1024];
            int bytes;
            while ((bytes = in.read(buffer)) >= 0) {
                send(RTKBTSerial.MESSAGE_READ, "BTdata", new String(buffer, 0, bytes));
            }
        } catch (IOException e) {
        }
        fail(R.string.bt_connection_lost);
    }

    public void write(byte[] out) {
        BluetoothSocket socket;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            socket = mSocket;
        }
        try {
            socket.getOutputStream().write(out);
            mHandler.obtainMessage(RTKBTSerial.MESSAGE_WRITE, -1, -1, out).sendToTarget();
        } catch (IOException e) {
        }
    }

    public synchronized void stop() {
        cancel();
        setState(STATE_NONE);
    }

    /**
     * A failed or lost link is told to the user and the service listens again, unless the link
     * thread was stopped or replaced meanwhile.
     */
    private synchronized void fail(int textId) {
        if (mLinkThread != Thread.currentThread()) return;
        mLinkThread = null;
        send(RTKBTSerial.MESSAGE_TOAST, RTKBTSerial.TOAST, mContext.getString(textId));
        start();
    }

    /** Sends the handler a message whose bundle holds one text. */
    private void send(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Ends both threads and their sockets. Closing a socket wakes a blocked connect or accept on a
     * device; the interrupt wakes a blocked read.
     */
    private void cancel() {
        close(mSocket);
        close(mServerSocket);
        if (mAcceptThread != null) mAcceptThread.interrupt();
        if (mLinkThread != null) mLinkThread.interrupt();
        mSocket = null;
        mServerSocket = null;
        mAcceptThread = null;
        mLinkThread = null;
    }

    private static void close(java.io.Closeable socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
    }
}
