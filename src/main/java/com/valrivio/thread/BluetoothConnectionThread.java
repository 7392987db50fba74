/*
 * Opens an RFCOMM Bluetooth connection to one remote device and then relays commands over it in a
 * strict request/reply loop. Callers put commands on the shared outbound queue. The thread writes
 * each one, reads exactly one reply line, and passes replies to "query" commands back on the
 * inbound queue. The constructor shows a connecting dialog on the caller's thread, and the work
 * only begins once start() runs run(). Any exception reports the disconnect and closes the
 * streams.
 */
package com.valrivio.thread;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.valrivio.karaoke.BluetoothManager;
import com.valrivio.karaoke.Dialogs;
import com.valrivio.karaoke.KaraokeCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.concurrent.ArrayBlockingQueue;

@SuppressLint("NewApi")
public class BluetoothConnectionThread extends Thread {
    /**
     * Both queues come from the caller and are shared with it: outQueue feeds commands in, inQueue
     * carries back replies to "query" commands only.
     */
    private final ArrayBlockingQueue<KaraokeCommand> inQueue, outQueue;

    private BufferedReader in;
    private PrintWriter out;

    private BluetoothDevice remote;
    private BluetoothSocket mSocket;

    private final String ACCEPT_TAG = BluetoothConnectionThread.class.getName();

    public BluetoothConnectionThread(BluetoothDevice remote,
                                     ArrayBlockingQueue<KaraokeCommand> in_queue,
                                     ArrayBlockingQueue<KaraokeCommand> out_queue) {
        this.inQueue = in_queue;
        this.outQueue = out_queue;
        this.remote = remote;
        Dialogs.showConnectingDialog(remote.getName());
    }

    public void run() {
        try {
            Log.i(ACCEPT_TAG, "Trying to connect...");
            // Obtains the socket through the device's createRfcommSocket(int) method, looked up by
            // reflection and invoked with channel 1; connect() then blocks until the link is up or
            // throws.
            Method m = remote.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
            mSocket = (BluetoothSocket) m.invoke(remote, 1);
            mSocket.connect();

            BluetoothManager.finishedConnecting(mSocket.getRemoteDevice().getName());
            // Autoflush only applies to println/printf/format, so the print below still needs its
            // explicit flush().
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream())), true);
            in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));

            // One command at a time: take() blocks until a command is queued, and readLine()
            // blocks until its reply arrives. Replies to non-query commands are read and dropped
            // so the stream stays in step with the commands sent.
            while (true) {
                KaraokeCommand command = outQueue.take();
                out.print(command.toString());
                out.flush();
                KaraokeCommand resp = new KaraokeCommand(in.readLine());
                if (command.getCmdKey().equals("query")) {
                    inQueue.add(resp);
                }
            }
        } catch (Exception e) {
            // The argument is true only if the failure came before the socket object existed,
            // because cancel() has not cleared mSocket yet.
            BluetoothManager.wasDisconnected(!isConnected());
            e.printStackTrace();
            cancel();
        }
    }

    /**
     * True from the moment the socket object is created, even before connect() succeeds, until
     * cancel() clears it.
     */
    public boolean isConnected() {
        return mSocket != null;
    }

    public void cancel() {
        try {
            if (mSocket != null)
                mSocket.close();
            if (out != null)
                out.close();
            if (in != null)
                in.close();
            mSocket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
