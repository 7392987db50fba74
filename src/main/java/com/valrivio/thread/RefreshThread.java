/*
 * Polls the connected device every 300 ms with a query for "all" and pushes changes to
 * MainActivity. The response message feeds the list refresh and the response data feeds the remote
 * view, and each goes through the same stability filter. The static fields remember the last value
 * received and the last value shown. When the connection drops they are cleared, so fresh values
 * count as new after reconnecting. The progress value is sent to refreshProgress on every poll.
 */
package com.valrivio.thread;

import android.os.Looper;

import com.valrivio.karaoke.BluetoothManager;
import com.valrivio.karaoke.Cmd;
import com.valrivio.karaoke.KaraokeCommand;
import com.valrivio.karaoke.MainActivity;

public class RefreshThread extends Thread {
    private static String lastUsedQueryMessage = "";
    private static String lastUsedQueryData = "";

    private static String lastQueryMessage = "";
    private static String lastQueryData = "";

    public RefreshThread() {
    }

    @Override
    public void run() {
        Looper.prepare();
        KaraokeCommand c;
        // Count consecutive polls that returned the same not-yet-shown value; any different value
        // resets them.
        int unchangedMsg = 0;
        int unchangedData = 0;
        while (true) {
            try {
                Thread.sleep(300);
                if (BluetoothManager.isConnected()) {
                    // A null reply skips this round; nothing is compared or updated.
                    c = BluetoothManager.waitSend(Cmd.QUERY("all"));
                    if (c != null) {
                        // The UI is only refreshed once a new value has stayed the same over several polls
                        if (!lastUsedQueryMessage.equals(c.getResponseMessage())) {
                            if (lastQueryMessage.equals(c.getResponseMessage())) {
                                // Post-increment means the check sees 0,1,2,3: a new value must
                                // arrive on its first poll plus four matching polls, five polls in
                                // a row, before refreshList runs.
                                if (unchangedMsg++ >= 3) {
                                    new ExecuteInMainThread() {
                                        @Override
                                        protected void onPostExecute(Void re) {
                                            MainActivity.getInstance().refreshList((String) params[0]);
                                        }
                                    }.execute(c.getResponseMessage());
                                    lastUsedQueryMessage = c.getResponseMessage();
                                    unchangedMsg = 0;
                                }
                            } else {
                                unchangedMsg = 0;
                            }
                        }

                        lastQueryMessage = c.getResponseMessage();
                        // Pulls the digits after "song_progress:", for example
                        // "vol:5,song_progress:42;" becomes "42"; with no match the whole data
                        // string is passed on unchanged.
                        String aux = c.getResponseData().replaceFirst(".*song_progress:([0-9]+)[^0-9]*", "$1");
                        MainActivity.getInstance().refreshProgress(aux);
                        // Pins the first "progress:N" to a fixed value, so "song_progress:42,x"
                        // and "song_progress:43,x" both compare as "song_progress:15,x" and
                        // progress ticks alone never count as a change.
                        aux = c.getResponseData().replaceFirst("progress:[0-9]+", "progress:15");
                        if (!lastUsedQueryData.equals(aux)) {
                            if (lastQueryData.equals(aux)) {
                                if (unchangedData++ >= 3) {
                                    new ExecuteInMainThread() {
                                        @Override
                                        protected void onPostExecute(Void re) {
                                            MainActivity.getInstance().refreshRemote((String) params[0]);
                                        }
                                    }.execute(c.getResponseData());
                                    // The normalized form is remembered, while the raw data was
                                    // handed to refreshRemote.
                                    lastUsedQueryData = aux;
                                    unchangedData = 0;
                                }
                            } else {
                                unchangedData = 0;
                            }
                        }

                        lastQueryData = aux;
                    }
                } else {
                    // Clearing the remembered values makes the first replies after a reconnect
                    // count as new.
                    lastUsedQueryMessage = "";
                    lastUsedQueryData = "";

                    lastQueryMessage = "";
                    lastQueryData = "";
                    unchangedMsg = unchangedData = 2;
                }
            } catch (Exception e) {
                // Errors are only logged; the loop keeps polling.
                e.printStackTrace();
            }
        }
    }
}
