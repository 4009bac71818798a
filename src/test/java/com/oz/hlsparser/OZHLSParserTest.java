/*
 * Checks that OZHLSParser fetches HLS playlists over HTTP and parses them. A JDK HttpServer on an
 * ephemeral loopback port serves fixed bodies: a master playlist with three variants and an
 * English subtitle track, plus a media playlist served both without and with an end tag. The
 * master test covers the bandwidth ordering of profiles, the rewriting of profile URLs to https,
 * and subtitle lookup. The media test covers URI resolution and how a key tag carries over to the
 * segments after it.
 */
package com.oz.hlsparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Playlists fetched over HTTP from a server on the loopback interface.
 */
public class OZHLSParserTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the address and port are read back to build
        // base. base must exist before the master body is written, since one variant uses an
        // absolute URL on this server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // The three variants cover the ways a URI can appear: relative to the master's directory,
        // an absolute path, and a full URL.
        serve("/hls/master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",DEFAULT=YES,AUTOSELECT=YES,FORCED=NO,LANGUAGE=\"en\",URI=\"subs/en.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,SUBTITLES=\"subs\"\n"
                + "low/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000\n"
                + "/hls/high/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1400000\n"
                + base + "/hls/mid/index.m3u8\n");
        // The key tag comes after the first segment, so only the second and third segments carry
        // it. The last segment is on another host.
        String segments = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n"
                + "#EXTINF:6.0,\nseg0.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"https://keys.example/key?id=5\",IV=0x1A2B3C\n"
                + "#EXTINF:6.0,\n/hls/low/seg1.ts\n"
                + "#EXTINF:6.0,\nhttp://cdn.example/seg2.ts\n";
        serve("/hls/low/index.m3u8", segments);
        // The same segments plus #EXT-X-ENDLIST form the on-demand playlist; without that tag the
        // playlist counts as live.
        serve("/hls/vod/index.m3u8", segments + "#EXT-X-ENDLIST\n");
        server.start();
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Passing the body length sends a Content-Length header, and closing the stream
            // completes the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void masterPlaylistGivesProfilesByBandwidthAndSubtitles() throws Exception {
        OZHLSProfiles profiles = OZHLSParser.parseProfiles(base + "/hls/master.m3u8");

        // Profile URLs are moved to https.
        String secureBase = base.replaceFirst("http", "https");
        // Bandwidths come back divided by 1000: 2,500,000 becomes 2500 and 800,000 becomes 800.
        assertEquals(2500, profiles.getBest().getBandwidth());
        assertEquals(secureBase + "/hls/high/index.m3u8", profiles.getBest().geturl());
        assertEquals(800, profiles.getWorst().getBandwidth());
        assertEquals(secureBase + "/hls/low/index.m3u8", profiles.getWorst().geturl());
        // For 1300, 1400 is 100 away and 800 is 500 away, so 1400 wins. For 1000, 800 is 200 away
        // and 1400 is 400 away, so 800 wins.
        assertEquals(1400, profiles.getClosest(1300).getBandwidth());
        assertEquals(800, profiles.getClosest(1000).getBandwidth());
        // 1950 is as far from 1400 as from 2500: the higher wins.
        assertEquals(2500, profiles.getClosest(1950).getBandwidth());

        assertTrue(profiles.hasSubtitles());
        // The lookup with "EN" finds the track declared with LANGUAGE "en", so language matching
        // ignores case.
        OZHLSSubtitleProfile english = profiles.getSubtitle("EN");
        assertEquals("English", english.getName());
        assertTrue(english.isDefault());
        assertFalse(english.isForced());
        // The subtitle URI is resolved against the master's directory but is not moved to https,
        // unlike the profile URLs.
        assertEquals(base + "/hls/subs/en.m3u8", english.getUri());
        assertNull(profiles.getSubtitle("de"));
    }

    @Test
    public void mediaPlaylistGivesSegmentsWithKeysAndResolvedUris() throws Exception {
        OZHLSPlaylist playlist = OZHLSParser.parsePlaylist(base + "/hls/low/index.m3u8");

        assertTrue(playlist.isLive());
        assertEquals(3, playlist.getSegmentCount());
        OZHLSSegment first = playlist.getSegment(0);
        assertEquals(base + "/hls/low/seg0.ts", first.getSegmentURI());
        // The first segment comes before any key tag, so it has no encryption info.
        assertFalse(first.hasEncyptInfo());
        OZHLSSegment second = playlist.getSegment(1);
        assertEquals(base + "/hls/low/seg1.ts", second.getSegmentURI());
        assertEquals("https://keys.example/key?id=5", second.getKeyuri());
        // The IV is returned without its 0x prefix.
        assertEquals("1A2B3C", second.getIV());
        OZHLSSegment third = playlist.getSegment(2);
        // An absolute segment URL is kept as written, including its http scheme.
        assertEquals("http://cdn.example/seg2.ts", third.getSegmentURI());
        assertEquals("https://keys.example/key?id=5", third.getKeyuri());
        assertEquals("1A2B3C", third.getIV());

        assertFalse(OZHLSParser.parsePlaylist(base + "/hls/vod/index.m3u8").isLive());
    }
}
