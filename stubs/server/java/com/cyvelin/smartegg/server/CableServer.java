/*
 * Part of the stand-in for the maker's cloud server: the IFTTT / voice-assistant socket, an
 * ActionCable-style endpoint /cable on Java-WebSocket. It greets each connection with
 * {"type":"welcome"}, confirms subscriptions to IftttChannel (identifier {"channel","room"}, the
 * room being a user id) and delivers commands to a room as {"identifier":…,"message":{…}}.
 */
package com.cyvelin.smartegg.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class CableServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);

    CableServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts listening on a free port and returns it. */
    int open() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the cable server did not start");
        }
        return getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/cable".equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "unknown path");
            return;
        }
        conn.setAttachment(new CopyOnWriteArrayList<String>());
        conn.send("{\"type\":\"welcome\"}");
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject frame = JSON.parseObject(text);
        String identifier = frame.getString("identifier");
        List<String> subscriptions = conn.getAttachment();
        if ("subscribe".equals(frame.getString("command"))) {
            JSONObject channel = JSON.parseObject(identifier);
            boolean known = "IftttChannel".equals(channel.getString("channel")) && channel.getString("room") != null;
            if (known) {
                subscriptions.add(identifier);
            }
            conn.send(new JSONObject(true).fluentPut("identifier", identifier)
                    .fluentPut("type", known ? "confirm_subscription" : "reject_subscription").toJSONString());
        } else if ("unsubscribe".equals(frame.getString("command"))) {
            subscriptions.remove(identifier);
        }
    }

    /** Sends a command (JSON text) to every subscription of the user's room; returns how many got it. */
    int sendToRoom(String userId, String json) {
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            List<String> subscriptions = conn.getAttachment();
            if (subscriptions == null) {
                continue;
            }
            for (String identifier : subscriptions) {
                if (userId.equals(JSON.parseObject(identifier).getString("room"))) {
                    conn.send(new JSONObject(true).fluentPut("identifier", identifier)
                            .fluentPut("message", JSON.parse(json)).toJSONString());
                    sent++;
                }
            }
        }
        return sent;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("cable server: " + ex);
    }
}
