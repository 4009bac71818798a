package com.oz.api;

import android.content.Context;

import com.oz.api.data.Channel;
import com.oz.api.data.Channels;
import com.oz.api.data.Collections;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.api.data.Comment;
import com.oz.api.data.Comments;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.MomentGenerationClip;
import com.oz.api.data.Moments;
import com.oz.api.data.Notifications;
import com.oz.api.data.OZPagination;
import com.oz.api.data.Schedule;
import com.oz.api.data.ScheduleItems;
import com.oz.api.data.Slot;
import com.oz.api.data.Slots;
import com.oz.api.data.Standings;
import com.oz.api.data.StreamUrl;
import com.oz.api.data.Token;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.api.data.Videos;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.api.event.OZRefreshTokenEvent;
import com.oz.api.util.OZUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The backend's REST API. Every call is synchronous, so it runs off the main thread; it sends the
 * signed-in user's token and reads the answer with the parse method of the matching data class.
 * An answer saying the token is no longer valid posts OZRefreshTokenEvent on the app's bus.
 */
public class OZAPI2 {

    /**
     * Base URL of the backend, ending with "/". Taken from the "oz.api.hostname" system property.
     */
    public static String hostname = System.getProperty("oz.api.hostname", "http://localhost:8080/");

    private static EventBus eventBus;
    private static OZConnection2 connection = new OZConnection2("");

    public static void initAPI(Context context, String versionName, EventBus bus) {
        hostname = System.getProperty("oz.api.hostname", hostname);
        connection = new OZConnection2(versionName);
        eventBus = bus;
    }

    /**
     * Records on the backend that a token was asked for: kind is "refresh_token" or "sign_in" and
     * source names the caller. Callers are on the main thread, so it is sent from a thread of its
     * own.
     */
    public static void postRefreshTokenEvent(String kind, String source, String flavor, String firebaseUid) {
        final JSONObject event = body("type", kind, "source", source, "flavor", flavor, "firebaseUid", firebaseUid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                send("POST", hostname + "events", event);
            }
        }).start();
    }

    // Auth and user

    /**
     * The token for an email and password, or null when they are refused.
     */
    public static String createAccessToken(String email, String password) {
        return token(sendWithoutUser("POST", hostname + "auth/token", body("email", email, "password", password)));
    }

    public static String authenticateFacebookToken(String facebookUserId, String facebookToken) {
        return token(sendWithoutUser("POST", hostname + "auth/facebook", body("facebookId", facebookUserId, "facebookToken", facebookToken)));
    }

    /**
     * Loads the user the session token belongs to into OZDataSingleton2; the user there is null when
     * the token is refused, and the one returned then carries the answer in getError() (the splash
     * routes "ClientOutOfDate" and "MaintenanceMode" by it).
     */
    public static User authenticateUser() {
        OZResponseData response = send("GET", hostname + "users/me", null);
        User user = response.isSuccessResponse() ? new User().parse(response.getJsonData(), true, response) : null;
        OZDataSingleton2.getInstance().setUser(user);
        if (user != null) {
            OZDataSingleton2.getInstance().setIsAnonymous(false);
        }
        return user != null ? user : new User().parse(response.getJsonData(), true, response);
    }

    /**
     * Answers 201 when the account is created.
     */
    public static OZResponseData registerUser(String email, String password, String termsAgreedAt) {
        return sendWithoutUser("POST", hostname + "users", body("email", email, "password", password, "termsAgreedAt", termsAgreedAt));
    }

    public static OZResponseData registerFacebookUser(String email, String firstName, String lastName, String username, String gender,
                                                      String birthday, String termsAgreedAt, String facebookToken, String facebookId) {
        return sendWithoutUser("POST", hostname + "users/facebook", body("email", email, "firstName", firstName, "lastName", lastName,
                "username", username, "gender", gender, "birthday", birthday, "termsAgreedAt", termsAgreedAt,
                "facebookToken", facebookToken, "facebookId", facebookId));
    }

    /**
     * The user with that username, or null when nobody has it.
     */
    public static User getUserWithUsername(String username) {
        return user(sendWithoutUser("GET", hostname + "users?username=" + encode(username), null));
    }

    public static User getUserWithEmail(String email) {
        return user(sendWithoutUser("GET", hostname + "users?email=" + encode(email), null));
    }

    public static Boolean updateFirstName(String firstName) {
        return updateUser(body("firstName", firstName));
    }

    public static Boolean updateLastName(String lastName) {
        return updateUser(body("lastName", lastName));
    }

    public static Boolean updateEmail(String email) {
        return updateUser(body("email", email));
    }

    public static Boolean updateAvatar(String avatarUrl) {
        return updateUser(body("avatarUrl", avatarUrl));
    }

    public static Boolean updateTermsAgreedAt(String termsAgreedAt) {
        return updateUser(body("termsAgreedAt", termsAgreedAt));
    }

    public static Boolean setLastVisitedChannel(String channelId) {
        return updateUser(body("lastVisitedChannelId", channelId));
    }

    public static Boolean changePassword(String currentPassword, String newPassword) {
        return send("PUT", hostname + "users/me/password", body("currentPassword", currentPassword, "newPassword", newPassword)).isSuccessResponse();
    }

    /**
     * Links the Facebook account to the user, or unlinks it when the token is null. Returns the
     * changed user, or null when the backend refuses.
     */
    public static User updateFacebookData(String facebookToken, String facebookId) {
        User user = user(send("PUT", hostname + "users/me/facebook", body("facebookToken", facebookToken, "facebookId", facebookId)));
        if (user != null) {
            OZDataSingleton2.getInstance().setUser(user);
        }
        return user;
    }

    /**
     * Gets the signed-in user again, e.g. after a purchase, into OZDataSingleton2. Returns it, or
     * null when it could not be read (the previous user is kept then).
     */
    public static User refreshUser() {
        User user = user(send("GET", hostname + "users/me", null));
        if (user != null) {
            OZDataSingleton2.getInstance().setUser(user);
        }
        return user;
    }

    // Channels and feeds

    /**
     * The channel, or null when it cannot be read.
     */
    public static Channel getChannelById(String channelId) {
        OZResponseData response = send("GET", hostname + "channels/" + channelId, null);
        return response.isSuccessResponse() ? new Channel().parse(response.getJsonData(), true) : null;
    }

    public static Channels getChannelsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Channels().parse(response), response);
    }

    /**
     * The channel's home sections; the next page is its moments.
     */
    public static FeedObjects getChannelHome(String channelId) {
        OZResponseData response = send("GET", hostname + "channels/" + channelId + "/home", null);
        return page(new FeedObjects().parseV2(response, false), response);
    }

    public static FeedObjects getChannelPosts(String channelId) {
        OZResponseData response = send("GET", hostname + "channels/" + channelId + "/posts", null);
        return page(new FeedObjects().parsePostsAsFeedObjects(response), response);
    }

    public static FeedObjects getHashtagFeed(String hashtag) {
        return getFeedObjectsUsingUrl(hostname + "hashtags/" + encode(hashtag) + "/moments", true);
    }

    /**
     * The home feed: the moments of the channels the user follows, newest first.
     */
    public static FeedObjects getHomeFeed() {
        return getFeedObjectsUsingUrl(hostname + "users/me/feed", true);
    }

    public static FeedObjects getMyWall() {
        return getFeedObjectsUsingUrl(hostname + "users/me/moments", true);
    }

    public static FeedObjects getUserWall(String userId) {
        return getFeedObjectsUsingUrl(hostname + "users/" + userId + "/moments", true);
    }

    public static FeedObjects getFeedObjectsUsingUrl(String url, boolean isMoment) {
        OZResponseData response = send("GET", url, null);
        return page(new FeedObjects().parseV2(response, isMoment), response);
    }

    public static Notifications getUserNotifications() {
        return getNotificationsUsingUrl(hostname + "users/me/notifications");
    }

    public static Notifications getNotificationsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Notifications().parse(response), response);
    }

    // Videos, collections and schedule

    public static Collections getCollectionsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Collections().parse(response), response);
    }

    public static Videos getVideosUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Videos().parse(response), response);
    }

    /**
     * One video, or null when it cannot be read. The URL is hostname + "channels/" + channelId +
     * "/videos/" + videoId.
     */
    public static Video getVideoUsingUrl(String url) {
        return new Video().parseResponse(send("GET", url, null));
    }

    public static Moments getMomentsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Moments().parse(response), response);
    }

    public static CombinedVideoObjects getCombinedVideosUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new CombinedVideoObjects().parse(response), response);
    }

    /**
     * Videos and collections under url whose name or title holds the query.
     */
    public static CombinedVideoObjects searchVideosAndCollections(String url, String query) {
        return getCombinedVideosUsingUrl(url + (url.contains("?") ? "&" : "?") + "query=" + encode(query));
    }

    public static ScheduleItems getScheduleItemsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new ScheduleItems().parse(response), response);
    }

    public static Schedule getScheduleUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Schedule().parse(response), response);
    }

    public static Slots getSlotsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Slots().parse(response), response);
    }

    /**
     * One slot, or null when it cannot be read. The URL is hostname + "slots/" + slotId.
     */
    public static Slot getSlotUsingUrl(String url) {
        return new Slot().parseResponse(send("GET", url, null));
    }

    public static Standings getStandingsUsingChannelId(String channelId) {
        OZResponseData response = send("GET", hostname + "channels/" + channelId + "/standings", null);
        return page(new Standings().parse(response), response);
    }

    /**
     * The stream URL and its playback token, or null when the backend gives none.
     */
    public static StreamUrl getStreamUrlUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return response.isSuccessResponse() ? new StreamUrl().parse(response.getJsonData(), true) : null;
    }

    /**
     * The playlist URL of a channel's showcase video (its link getShowcaseVideo()), or null.
     */
    public static String getShowcaseVideoUrl(String url) {
        StreamUrl streamUrl = getStreamUrlUsingUrl(url);
        return streamUrl != null ? streamUrl.getUrl() : null;
    }

    // Comments, likes and moments

    public static Comments getCommentsUsingUrl(String url) {
        OZResponseData response = send("GET", url, null);
        return page(new Comments().parse(response), response);
    }

    /**
     * The new comment, or null when it was not accepted.
     */
    public static Comment postCommentOnMoment(String momentId, String message) {
        return comment(send("POST", hostname + "moments/" + momentId + "/comments", body("message", message)));
    }

    public static Comment postCommentOnPost(String postId, String message) {
        return comment(send("POST", hostname + "posts/" + postId + "/comments", body("message", message)));
    }

    /**
     * cardType is "moment" or "post".
     */
    public static Boolean likeCard(String cardType, String id) {
        return send("POST", hostname + cardType + "s/" + id + "/likes", null).isSuccessResponse();
    }

    public static Boolean unlikeCard(String cardType, String id) {
        return send("DELETE", hostname + cardType + "s/" + id + "/likes", null).isSuccessResponse();
    }

    /**
     * A clip of the video around offset (milliseconds) to trim a moment from; streamId is null
     * for a video on demand.
     */
    public static MomentGenerationClip getMomentGenerationClip(long offset, String time, String channelId, String videoId, String streamId) {
        OZResponseData response = send("POST", hostname + "moments/clips", body("offset", offset, "time", time,
                "channelId", channelId, "videoId", videoId, "streamId", streamId));
        return response.isSuccessResponse() ? new MomentGenerationClip().parse(response.getJsonData(), true) : null;
    }

    public static Boolean postCreatedMoment(int offset, String time, String channelId, String videoId, int duration, String caption,
                                            String facebookToken, String twitterToken, String twitterSecret) {
        return send("POST", hostname + "moments", body("offset", offset, "time", time, "channelId", channelId, "videoId", videoId,
                "duration", duration, "caption", caption, "facebookToken", facebookToken, "twitterToken", twitterToken,
                "twitterSecret", twitterSecret)).isSuccessResponse();
    }

    // In-app products and purchases

    public static IapProductsResponse getGoogleProducts(String videoId, String flavor) {
        OZResponseData response = send("GET", hostname + "videos/" + videoId + "/iap-products?platform=google&flavor=" + encode(flavor), null);
        return response.isSuccessResponse() ? IapProductsResponse.parse(response.getJsonData()) : null;
    }

    /**
     * Hands a Google Play purchase to the backend, which grants what it buys. price and currency
     * come from the product's SKU details.
     */
    public static InAppStatusResponse getGoogleInAppPurchaseStatus(String purchaseToken, String userId, String channelId, String productIdentifier,
                                                                   String communityId, IapProduct product, String packageName, String price,
                                                                   String currency) {
        OZResponseData response = send("POST", hostname + "iap/google/purchases", body("purchaseToken", purchaseToken, "userId", userId,
                "channelId", channelId, "productIdentifier", productIdentifier, "communityId", communityId,
                "passType", product.getPassType(), "videoId", product.getVideoId(), "packageName", packageName,
                "price", price, "currency", currency));
        return InAppStatusResponse.parse(response);
    }

    /**
     * Announces a purchase about to start. Answers 201 when it is queued, 202 when an earlier
     * purchase of the user is still pending, anything else when it is refused.
     */
    public static OZResponseData postQueuePurchase(String channelId, String productIdentifier, String passType, String videoId, String communityId) {
        return send("POST", hostname + "iap/queue", body("channelId", channelId, "productIdentifier", productIdentifier,
                "passType", passType, "videoId", videoId, "communityId", communityId));
    }

    /**
     * Closes the user's queued purchase with a status such as "userCancelled" or "failed".
     */
    public static Boolean patchQueuePurchase(String status) {
        return send("PATCH", hostname + "iap/queue", body("status", status)).isSuccessResponse();
    }

    // Helpers

    private static OZResponseData send(String method, String url, JSONObject body) {
        String accessToken = OZDataSingleton2.getInstance().getAccessToken();
        OZResponseData response = connection.request(method, url, accessToken, body == null ? null : body.toString());
        if (response.getStatus().getCode() == 401 && accessToken != null && !accessToken.isEmpty() && eventBus != null) {
            eventBus.post(new OZRefreshTokenEvent());
        }
        return response;
    }

    private static OZResponseData sendWithoutUser(String method, String url, JSONObject body) {
        return connection.request(method, url, null, body == null ? null : body.toString());
    }

    private static Boolean updateUser(JSONObject changes) {
        User user = user(send("PATCH", hostname + "users/me", changes));
        if (user != null) {
            OZDataSingleton2.getInstance().setUser(user);
        }
        return user != null;
    }

    private static User user(OZResponseData response) {
        return response.isSuccessResponse() ? new User().parse(response.getJsonData(), true, response) : null;
    }

    private static Comment comment(OZResponseData response) {
        return response.isSuccessResponse() ? new Comment().parse(response.getJsonData(), true) : null;
    }

    private static String token(OZResponseData response) {
        if (!response.isSuccessResponse()) {
            return null;
        }
        JSONObject data = response.getJsonData().optJSONObject("data");
        if (data == null) {
            return null;
        }
        Token token = new Token();
        token.setAccessToken(OZUtil.jsonNullableOptString(data, "accessToken"));
        token.setTokenType(OZUtil.jsonNullableOptString(data, "tokenType"));
        token.setExpiresIn(data.optInt("expiresIn"));
        return token.getAccessToken();
    }

    private static <T extends OZPagination> T page(T list, OZResponseData response) {
        list.parsePagination(response);
        return list;
    }

    /**
     * A JSON object from name, value pairs; null values are left out.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    json.put((String) pairs[i], pairs[i + 1]);
                }
            }
        } catch (Exception e) {
        }
        return json;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
