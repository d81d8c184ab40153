/*
 * Listens for UDP datagrams on port 1500 on a pool thread and logs each one's text, sender address
 * and port. DoWork declares the task locally and starts it with THREAD_POOL_EXECUTOR, so the
 * endless receive loop does not hold up the default serial AsyncTask executor. Nothing is replied
 * or stored, and the loop ends only when an exception is thrown, which is logged.
 */
package com.calravo.mobiledatasuite;

import android.os.AsyncTask;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class ClientComms {

    final String TAG = "SOCKET";

    public ClientComms(){

    }

    public void DoWork() {

        class runClient extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {

                run();

                return "";
            }

            public void run() {
                try {
                    DatagramSocket serverSocket = new DatagramSocket(1500);
                    // Datagrams longer than 1024 bytes are cut to this buffer's size, and the same
                    // buffer is reused for every packet.
                    byte[] receiveData = new byte[1024];
                    while(true)
                    {
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        Log.v(TAG, "S: Receiving...");
                        serverSocket.receive(receivePacket);

                        // Decodes only the received length with the platform default charset, so
                        // leftover bytes from a longer earlier packet are not included.
                        String sentence = new String( receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());

                        Log.v(TAG, sentence);

                        InetAddress IPAddress = receivePacket.getAddress();
                        int port = receivePacket.getPort();
                        Log.v(TAG, IPAddress.toString());
                        Log.v(TAG, Integer.toString(port));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "S: Error", e);
                }
            }
        }

        runClient client = new runClient();
        Log.v(TAG, "Starting Async Call");
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
