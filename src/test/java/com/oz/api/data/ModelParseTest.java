/*
 * Checks that the data models read the backend's JSON: lists with paging links, a failed list
 * response, a channel with price and user info, a video with its nested channel and stream URLs, a
 * schedule split into days, and a video written to and read back from a Parcel. List types take an
 * OZResponseData, made here from a status code and a body. Single models take a JSONObject and a
 * flag. No network is used; Robolectric supplies the Android Parcel.
 */
package com.oz.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.oz.api.OZAPI2;
import com.oz.api.OZResponseData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Models read from the JSON their parse methods read.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParseTest {

    /**
     * The channel fixture is used three ways: wrapped under "data" for the channel test, nested as
     * "channel" inside VIDEO, and read again through the video's parcel copy.
     */
    private static final String CHANNEL = "{\"id\": \"c1\", \"name\": \"Club TV\", \"slug\": \"club\", \"tags\": [\"football\"],"
            + " \"isLinear\": true, \"useNewVideoPipeline\": false, \"createdAt\": \"2026-12-01T10:00:00.000Z\","
            + " \"price\": {\"amount\": 9.99, \"currency\": \"EUR\", \"plans\": {\"daypassAmount\": 2.5}},"
            + " \"_userInfo\": {\"purchased\": true},"
            + " \"_links\": {\"schedule\": {\"href\": \"http://backend/channels/c1/schedule\"},"
            + " \"streamUrl\": {\"href\": \"http://backend/channels/c1/streamUrl\"}}}";

    /**
     * The video embeds the full CHANNEL JSON, so parsing a video also parses its channel and that
     * channel's links.
     */
    private static final String VIDEO = "{\"id\": \"v9\", \"channelId\": \"c1\", \"title\": \"Final\", \"duration\": 5400.5,"
            + " \"genres\": [\"sport\"], \"metadata\": {\"description\": \"The cup final\"},"
            + " \"_userInfo\": {\"isPlayable\": true, \"position\": 12},"
            + " \"_links\": {\"comments\": {\"href\": \"http://backend/videos/v9/comments\"}},"
            + " \"channel\": " + CHANNEL + "}";

    @Test
    public void pagedCommentsCarryTheirLinks() {
        OZResponseData response = new OZResponseData(200, "{\"data\": ["
                + "{\"id\": \"m1\", \"message\": \"Goal!\", \"createdAt\": \"2026-12-17T18:00:00Z\", \"user\": {\"id\": \"u1\", \"username\": \"ann\"}},"
                + "{\"id\": \"m2\", \"message\": \"What a save\"}],"
                + " \"_links\": {\"next\": {\"href\": \"http://backend/comments?page=3\"}, \"previous\": {\"href\": \"http://backend/comments?page=1\"}}}");

        // Parsing the list and reading its paging links are separate calls on the same response;
        // without parsePagination, getNextUrl and getPreviousUrl would not be filled.
        Comments comments = new Comments().parse(response);
        comments.parsePagination(response);

        assertEquals(2, comments.getComments().size());
        assertEquals("Goal!", comments.getComments().get(0).getMessage());
        assertEquals("ann", comments.getComments().get(0).getUser().getUsername());
        // The timestamp ends in Z, so it is read as UTC and compared in epoch milliseconds. The
        // second comment has no user or createdAt and still counts toward the size of 2.
        assertEquals(1797530400000L, comments.getComments().get(0).getCreatedAt().getTime());
        assertEquals("http://backend/comments?page=3", comments.getNextUrl());
        assertEquals("http://backend/comments?page=1", comments.getPreviousUrl());

        // A Channels body with no "_links" leaves the next URL null, which marks the last page.
        // Paging works the same on this other list type.
        Channels lastPage = new Channels();
        lastPage.parsePagination(new OZResponseData(200, "{\"data\": []}"));
        assertNull(lastPage.getNextUrl());
    }

    @Test
    public void failedListKeepsStatusAndErrorCode() {
        // A 503 response with a code and message in its body: the list keeps the HTTP status and
        // the body's code as its error, and its channel list is empty rather than null.
        Channels channels = new Channels().parse(new OZResponseData(503, "{\"code\": \"MaintenanceMode\", \"message\": \"Back soon\"}"));

        assertEquals(503, channels.getError().getStatusCode());
        assertEquals("MaintenanceMode", channels.getError().getErrorCode());
        assertTrue(channels.getChannels().isEmpty());
    }

    @Test
    public void channelIsReadWithPriceLinksAndUserInfo() throws Exception {
        // Here the object is wrapped under "data" with the flag true; the video tests pass the
        // bare object with false.
        Channel channel = new Channel().parse(new JSONObject("{\"data\": " + CHANNEL + "}"), true);

        assertEquals("c1", channel.getId());
        assertEquals("Club TV", channel.getName());
        assertTrue(channel.isLinear());
        assertEquals("football", channel.getTags().get(0));
        assertEquals("http://backend/channels/c1/schedule", channel.getLinks().getSchedule());
        assertTrue(channel.getUserInfo().isPurchased());
        // Only daypassAmount is given under plans, so a day pass plan is reported and no recurring
        // plan; the delta of 0.0 requires exactly 2.5.
        assertTrue(channel.getPrice().getPlans().hasDayPassPlan());
        assertFalse(channel.getPrice().getPlans().hasRecurringPlan());
        assertEquals(2.5, channel.getPrice().getPlans().getDaypassAmount(), 0.0);
        // The fixture has createdAt but no deletedAt, so the missing field reads as null.
        assertNull(channel.getDeletedAt());
    }

    @Test
    public void videoBuildsItsStreamUrl() throws Exception {
        Video video = new Video().parse(new JSONObject(VIDEO), false);

        assertEquals("The cup final", video.getMetadata().getDescription());
        assertEquals("c1", video.getChannel().getId());
        // With false, the URL is built from the host, the channel id and the video id, here c1 and
        // v9. With true, the channel argument is not part of the result: slot s1 gives
        // slots/s1/streamUrl.
        assertEquals(OZAPI2.hostname + "channels/c1/videos/v9/streamUrl", video.generateStreamUrl(false, video.getChannelId(), video.getId()));
        assertEquals(OZAPI2.hostname + "slots/s1/streamUrl", video.generateStreamUrl(true, "c1", "s1"));
    }

    @Test
    public void scheduleIsReadAsSlotSections() {
        // The body nests twice: the outer "data" holds the type, and the inner "data" holds one
        // entry per day, each read as a SlotSection.
        Schedule schedule = new Schedule().parse(new OZResponseData(200, "{\"data\": {\"type\": \"schedule\", \"data\": ["
                + "{\"date\": \"2026-12-17\", \"link\": \"http://backend/channels/c1/slots?date=2026-12-17\","
                + " \"slots\": [{\"id\": \"s1\", \"type\": \"live\", \"startTime\": \"2026-12-17T18:00:00Z\", \"endTime\": \"2026-12-17T20:00:00Z\","
                + " \"_meta\": {\"isLive\": true, \"numberOfLikes\": 4}}]},"
                + "{\"date\": \"2026-12-18\", \"link\": \"http://backend/channels/c1/slots?date=2026-12-18\"}]}}"));

        assertEquals("schedule", schedule.getType());
        // When the schedule comes as day sections, the flat slot list stays null.
        assertNull(schedule.getSlots());
        assertEquals(2, schedule.getSlotSections().size());
        SlotSection today = schedule.getSlotSections().get(0);
        assertEquals("2026-12-17", today.getDate());
        assertEquals("s1", today.getSlots().get(0).getId());
        // The slot runs from 18:00 to 20:00, so until minus from is 2 × 3,600,000 = 7,200,000 ms.
        assertEquals(7200000L, today.getSlots().get(0).getUntil().getTime() - today.getSlots().get(0).getFrom().getTime());
        assertTrue(today.getSlots().get(0).getMeta().isLive());
        assertEquals(4, today.getSlots().get(0).getMeta().getNumberOfLikes());
        // The second day has a link but no "slots" key; it still yields an empty list, not null.
        SlotSection tomorrow = schedule.getSlotSections().get(1);
        assertEquals("http://backend/channels/c1/slots?date=2026-12-18", tomorrow.getLink());
        assertTrue(tomorrow.getSlots().isEmpty());
    }

    @Test
    public void videoSurvivesAParcel() throws Exception {
        Video video = new Video().parse(new JSONObject(VIDEO), false);

        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing, or createFromParcel would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        Video copy = Video.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The copy must equal the original as a whole and in its nested channel, down to the
        // channel's stream link.
        assertEquals(video, copy);
        assertEquals("Final", copy.getTitle());
        assertEquals(12, copy.getUserInfo().getPosition());
        assertEquals(video.getChannel(), copy.getChannel());
        assertEquals("http://backend/channels/c1/streamUrl", copy.getChannel().getLinks().getStreamUrl());
    }
}
