/*
 * Keeps one process-wide Pusher realtime connection and turns server events on two channels into
 * posts on the app's event bus. A public channel carries schedule events, which are parsed into
 * Slot objects, and a per-user private channel carries playback and moment events. Private
 * channels need authorization, so authenticate swaps in a new client whose authorizer sends the
 * user's bearer token, and this happens before the private subscription. Outgoing client events go
 * through triggerEvent. When the socket or private channel is not ready, triggerEvent parks one
 * event in pendingEvent, and the connection listener retries it on each later state change.
 */
package com.oz.mobile.util;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.impl.PrivateChannelImpl;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Moment;
import com.oz.api.data.Slot;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZConcurrentStreamsEvent;
import com.oz.mobile.event.OZLiveEventEndedEvent;
import com.oz.mobile.event.OZMomentCreatedEvent;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZUpdateNowPlayingEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-element enum is the singleton, so the constructor runs once, on first access to
 * INSTANCE, and connects at once.
 */
public enum OZPusherManager {
    INSTANCE;

    private static final String TAG = OZPusherManager.class.getSimpleName();

    private Pusher pusher;
    private PrivateChannel userPusherChannel;
    private Channel channelPusherChannel;
    private com.pusher.client.channel.ChannelEventListener channelEventListener;
    private PrivateChannelEventListener privateChannelEventListener;
    /**
     * Holds at most one outgoing event: a newer unsent trigger overwrites an older one, and a
     * successful send clears it.
     */
    private PendingEvent pendingEvent;

    OZPusherManager() {
        // This first client has no authorizer, so private subscriptions rely on authenticate
        // replacing it first.
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", serverOptions());
        connect();
    }

    /**
     * The realtime server is a setting: the "oz.pusher.host" and "oz.pusher.port" system properties
     * point the client at an unencrypted (ws://) server there; without them it keeps Pusher's own.
     */
    private static PusherOptions serverOptions() {
        PusherOptions options = new PusherOptions();
        String host = System.getProperty("oz.pusher.host");
        if (host != null) {
            options.setHost(host);
            // If the host property is set without a port property, the port defaults to 80.
            options.setWsPort(Integer.getInteger("oz.pusher.port", 80));
            options.setEncrypted(false);
        }
        return options;
    }

    /**
     * The channel auth endpoint is a setting ("oz.pusher.auth"); by default the backend's
     * "pusher/auth" route at OZAPI2.hostname.
     */
    private static String authEndpoint() {
        return System.getProperty("oz.pusher.auth", com.oz.api.OZAPI2.hostname + "pusher/auth");
    }

    private void connect() {
        // Connects and listens to all connection state changes; a pending event is retried on each change
        pusher.connect(new com.pusher.client.connection.ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(com.pusher.client.connection.ConnectionStateChange change) {
                // triggerEvent re-checks readiness, so a change that does not reach CONNECTED just
                // parks the event again and requests another connect.
                if (pendingEvent != null) {
                    triggerEvent(pendingEvent.getEvent(), pendingEvent.getData());
                }
            }

            @Override
            public void onError(String message, String code, Exception e) {
            }
        }, com.pusher.client.connection.ConnectionState.ALL);
    }

    /**
     * Any failure while reading the token gives null instead of an exception, so authenticate
     * still goes on and passes null to setHeaders.
     */
    private HashMap<String, String> getAuthorizationHeaders() {
        try {
            // Access token of the logged-in user
            String accessToken = OZDataSingleton2.getInstance().getAccessToken();

            HashMap<String, String> headers = new HashMap<String, String>();
            // A null token turns into the text "Bearer null" through string concatenation.
            headers.put("Authorization", "Bearer " + accessToken);
            return headers;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The header map is built once here, so a token that changes later is not sent until this runs
     * again. Channels subscribed on the old client are not re-subscribed by this method.
     */
    public void authenticate() {
        com.pusher.client.util.HttpAuthorizer authorizer = new com.pusher.client.util.HttpAuthorizer(authEndpoint());
        authorizer.setHeaders(getAuthorizationHeaders());

        // Starting from serverOptions keeps any custom host and port for the authenticated client.
        PusherOptions options = serverOptions();
        options.setAuthorizer(authorizer);

        pusher.disconnect();
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);

        connect();
    }

    /**
     * The cast reaches the bind overload that takes the private listener, so
     * privateChannelEventListener must already be assigned.
     */
    public void bindToEvent(PrivateChannel channel, String eventName) {
        ((PrivateChannelImpl) channel).bind(eventName, privateChannelEventListener);
    }

    public void disconnect() {
        pusher.disconnect();
    }

    /**
     * Creates a fresh schedule listener, subscribes with it and binds each given event name to it.
     * useChannelPrefix is unboxed, so it must not be null.
     */
    public void subcribeToChannel(String channelName, String eventName[], Boolean useChannelPrefix) {

        // Replaced on every successful subscribe. The Channel bind/unbind overloads use whichever
        // listener was set last.
        final com.pusher.client.channel.ChannelEventListener listener = new com.pusher.client.channel.ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
                // Event names other than these three are ignored.
                switch (event) {
                    case "schedule-changed":
                        JSONObject jsonObject = null;
                        ArrayList<Slot> nowPlayingList = new ArrayList<>();
                        // A parse error partway through keeps the slots read so far, so the posted
                        // list may be partial or empty, but the post still happens.
                        try {
                            jsonObject = new JSONObject(data);
                            JSONArray jsonScheduleArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonScheduleArray.length(); i++){
                                JSONObject jsonScheduleJson = jsonScheduleArray.getJSONObject(i);
                                nowPlayingList.add(new Slot().parse(jsonScheduleJson, false));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OZApp.get().getEventBus().post(new OZUpdateNowPlayingEvent(nowPlayingList));
                        break;
                    case "schedule-item-changed":
                        OZApp.get().getEventBus().postSticky(new OZRefreshListEvent());
                        break;
                    case "live-event-ended":
                        JSONObject slotObject = null;
                        try {
                            // slotObject is null when "data" is missing or is not an object, and
                            // also after a parse error; Slot.parse then receives null.
                            slotObject = new JSONObject(data).optJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Slot slot = new Slot().parse(slotObject, false);
                        OZApp.get().getEventBus().post(new OZLiveEventEndedEvent(slot));
                        break;
                    default:
                        break;
                }
            }
        };

        try {
            // For example, channelName "5" with the prefix flag subscribes to "channel-5".
            if(useChannelPrefix) {
                channelPusherChannel = pusher.subscribe("channel-" + channelName, listener);
            }else{
                channelPusherChannel = pusher.subscribe(channelName, listener);
            }
            // Stored only after subscribe returns, and before the loop, because
            // bindToEvent(Channel, ...) reads this field. If subscribe throws, the previous
            // listener stays in place.
            channelEventListener = listener;

            for (int i = 0; i < eventName.length; i++) {
                // channelPusherChannel is declared as Channel, so this call resolves to the
                // Channel overload and binds the same listener that was given to subscribe.
                bindToEvent(channelPusherChannel, eventName[i]);
            }
        } catch (IllegalArgumentException e) {
            // The message is read and dropped, so the caller does not see a failed subscription.
            e.getMessage();
        }
    }

    /**
     * unsubscribeFromPrivateChannel clears userPusherChannel, which lets a later call subscribe
     * again.
     */
    public void subcribeToPrivateChannel(String channelName, String eventName[]) {
        //Just subscribe once
        if(userPusherChannel != null){
            return;
        }

        // This must run before subscribePrivate, so that the subscription is made on the client
        // that has the authorizer.
        authenticate();

        // This must be assigned before the binding loop below, because bindToEvent(PrivateChannel, ...)
        // passes privateChannelEventListener.
        privateChannelEventListener = new PrivateChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
                switch (event) {
                    case "client-playback-started":
                        String deviceName = null;
                        try {
                            // optString gives "" when deviceName is absent. deviceName stays null
                            // only when the payload is not valid JSON.
                            deviceName = new JSONObject(data).optString("deviceName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OZApp.get().getEventBus()
                                .post(new OZConcurrentStreamsEvent(deviceName));
                        break;
                    case "moment-created":
                        JSONObject momentObject = null;
                        try {
                            // momentObject stays null when "moment" is missing or not an object,
                            // or when parsing fails, and Moment.parse then receives null.
                            momentObject = new JSONObject(data).optJSONObject("moment");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Moment moment = new Moment().parse(momentObject, false);
                        OZApp.get().getEventBus().post(new OZMomentCreatedEvent(moment));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAuthenticationFailure(String message, Exception variable) {
                // A failure is only printed. userPusherChannel is still set afterwards, so the
                // subscribe-once guard blocks new attempts until unsubscribeFromPrivateChannel
                // runs.
                System.out.println(String.format("Authentication failure due to [%s], exception was [%s]", message, variable));
            }
        };

        try {
            // For example, channelName "42" subscribes to "private-42".
            userPusherChannel = pusher.subscribePrivate("private-" + channelName, privateChannelEventListener);

            for (int i = 0; i < eventName.length; i++) {
                bindToEvent(userPusherChannel, eventName[i]);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    /**
     * Sends only when the socket is CONNECTED and the private channel exists and reports itself
     * subscribed. Otherwise it parks the event and asks for a connect. The casts assume the
     * library's WebSocketConnection and ChannelImpl implementations.
     */
    public void triggerEvent(String event, String message) {
        if (((com.pusher.client.connection.websocket.WebSocketConnection) pusher.getConnection()).getState() == com.pusher.client.connection.ConnectionState.CONNECTED
                && userPusherChannel != null
                && ((com.pusher.client.channel.impl.ChannelImpl) userPusherChannel).isSubscribed()) {
            ((PrivateChannelImpl) userPusherChannel).trigger(event, message);
            // Clearing the event stops the connection listener from sending it again on later
            // state changes.
            pendingEvent = null;
        } else {
            pendingEvent = new PendingEvent(event, message);
            pusher.connect();
        }
    }

    /**
     * Passes the same private listener that bindToEvent(PrivateChannel, ...) bound, so the unbind
     * matches that binding.
     */
    public void unbindEvent(PrivateChannel channel, String eventName) {
        ((com.pusher.client.channel.impl.ChannelImpl) channel).unbind(eventName, privateChannelEventListener);
    }

    public void unsubscribeFromPrivateChannel(String channelName){
        // When the socket is not connected, nothing changes: the bindings stay and
        // userPusherChannel stays set.
        if (((com.pusher.client.connection.websocket.WebSocketConnection) pusher.getConnection()).getState() == com.pusher.client.connection.ConnectionState.CONNECTED){
            try{
                // These are the two event names that the private listener handles.
                unbindEvent(userPusherChannel, "client-playback-started");
                unbindEvent(userPusherChannel, "moment-created");
                pusher.unsubscribe("private-" + channelName);
                // Clearing this re-enables subscribeToPrivateChannel.
                userPusherChannel = null;
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    public void unsubscribeFromPublicChannel(String channelName){
        if (((com.pusher.client.connection.websocket.WebSocketConnection) pusher.getConnection()).getState() == com.pusher.client.connection.ConnectionState.CONNECTED){
            try{
                unbindEvent(channelPusherChannel, "schedule-changed");
                // This method has no prefix flag, so it unsubscribes both the prefixed and the
                // plain name to cover either way subscribeToChannel was called.
                // channelPusherChannel itself is not cleared.
                pusher.unsubscribe("channel-" + channelName);
                pusher.unsubscribe(channelName);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    public void bindToEvent(Channel channelPusherChannel, String eventName) {
        // Uses whatever listener the last successful subscribeToChannel stored. Before any
        // subscribe, that listener is null.
        channelPusherChannel.bind(eventName, channelEventListener);
    }

    public void unbindEvent(Channel channelPusherChannel, String eventName) {
        channelPusherChannel.unbind(eventName, channelEventListener);
    }

    /**
     * Holds one event name and its payload until a send succeeds.
     */
    private class PendingEvent {
        private String event;
        private String data;

        public PendingEvent(String event, String data) {
            this.event = event;
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public String getEvent() {
            return event;
        }
    }
}
