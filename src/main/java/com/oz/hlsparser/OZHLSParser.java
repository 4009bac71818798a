/*
 * Downloads HLS playlists over HTTP and turns their lines into model objects. parsePlaylist builds
 * a media segment list in which each segment carries the key settings in force when it was read,
 * plus a live flag. parseProfiles builds variant profiles and subtitle tracks from a master
 * playlist. parseSubtitles follows a subtitle playlist to one cue file and parses its timings.
 * Each public method opens its own connection and reads line by line, and they resolve relative
 * URIs in the same three ways: absolute "http…", host-rooted "/…", or a sibling of the playlist
 * URL's last path part.
 */
package com.oz.hlsparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static methods and constants, so no state is kept between calls and the methods may
 * be called in any order.
 */
public class OZHLSParser
{
    private static final String HLS_END_LIST = "#EXT-X-ENDLIST";

    private static final String HLS_EXT_KEY = "#EXT-X-KEY";

    private static final String HLS_MEDIA_SUBTITLES = "#EXT-X-MEDIA:TYPE=SUBTITLES";

    private static final String HLS_PARAM_AUTOSELECT = "AUTOSELECT";

    private static final String HLS_PARAM_DEFAULT = "DEFAULT";

    private static final String HLS_PARAM_FORCED = "FORCED";

    private static final String HLS_PARAM_LANGUAGE = "LANGUAGE";

    private static final String HLS_PARAM_NAME = "NAME";

    private static final String HLS_PARAM_URI = "URI";

    private static final String HLS_STREAM_INF = "#EXT-X-STREAM-INF";

    /**
     * The key method, key URI and IV live outside the loop, so a key tag applies to every later
     * URI line until the next valid key tag replaces it. Lines before the first key tag get nulls.
     */
    public static OZHLSPlaylist parsePlaylist(String sUrl) throws IOException
    {
        OZHLSPlaylist pl = new OZHLSPlaylist(sUrl);
        URL url = new URL(sUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String method = null;
        String keyuri = null;
        String iV = null;
        // Every playlist is assumed live until the end-list tag is seen.
        boolean isLive = true;
        while (true)
        {
            String s = in.readLine();
            if (s == null)
            {
                break;
            }
            // A fresh segment is built for each line but is added only on the URI branches; tag
            // lines discard it.
            OZHLSSegment segment = new OZHLSSegment();
            int method1;
            // Any line not starting with "#" is treated as a URI, including blank lines, which
            // fall through to the length check and are dropped.
            if (!s.startsWith("#"))
            {
                segment.setMethod(method);
                segment.setKeyUri(keyuri);
                segment.setIV(iV);
                if (s.startsWith("http"))
                {
                    segment.setSegmentURI(s);
                    replaceNode(segment);
                    pl.addSegment(segment);
                    continue;
                }
                if (s.startsWith("/"))
                {
                    segment.setSegmentURI(url.getProtocol() + "://" + url.getAuthority() + s);
                    replaceNode(segment);
                    pl.addSegment(segment);
                    continue;
                }
                // Relative lines of two characters or fewer are skipped without a segment.
                if (s.length() > 2)
                {
                    String a[] = sUrl.split("/");
                    // Cuts the playlist URL at the last occurrence of its final path part and
                    // appends the line, so ".../a/list.m3u8" with "s1.ts" gives ".../a/s1.ts".
                    segment.setSegmentURI(sUrl.substring(0, sUrl.lastIndexOf(a[a.length - 1])) + s);
                    replaceNode(segment);
                    pl.addSegment(segment);
                    continue;
                }
                continue;
            }
            // Key tags are parsed only when they split into exactly three comma-separated parts,
            // read in the order method, URI, IV. Any other count leaves the previous key settings
            // unchanged.
            if (s.startsWith("#EXT-X-KEY"))
            {
                String a[] = s.split(",");
                if (a.length == 3)
                {
                    method1 = 1;
                } else
                {
                    method1 = 0;
                }
                if (method1 != 0)
                {
                    // The method is taken only when the first part has exactly one ":" and one
                    // "=". For example, "#EXT-X-KEY:METHOD=AES-128" yields "AES-128".
                    String a1[] = a[0].split(":");
                    if (a1.length == 2)
                    {
                        a1 = a1[1].split("=");
                        if (a1.length == 2)
                        {
                            method = a1[1];
                        }
                    }
                    // The URI part needs at least three "=" pieces, meaning the quoted URI must
                    // itself contain "=". For URI="k?id=5" the pieces are URI, "k?id and 5", and
                    // the quotes are stripped to rebuild "k?id=5". A URI without "=" leaves keyuri
                    // unchanged.
                    a1 = a[1].split("=");
                    if (a1.length >= 3)
                    {
                        method1 = 1;
                    } else
                    {
                        method1 = 0;
                    }
                    if (method1 != 0)
                    {
                        String a2[] = a1[1].split("\"");
                        a1 = a1[2].split("\"");
                        if (a2.length >= 2 && a1.length >= 1)
                        {
                            keyuri = a2[1] + "=" + a1[0];
                        }
                    }
                    // The IV keeps the text after its first "x". For IV=0x1A2B the result is
                    // "1A2B". A value with no "x" leaves the previous IV in place.
                    a1 = a[2].split("=");
                    if (a1.length >= 2)
                    {
                        method1 = 1;
                    } else
                    {
                        method1 = 0;
                    }
                    if (method1 != 0)
                    {
                        a1 = a1[1].split("x");
                        if (a1.length >= 2)
                        {
                            iV = a1[1];
                        }
                    }
                }
                continue;
            }
            // Matches the end-list tag anywhere in a line. Reading continues afterwards, so later
            // URI lines are still added.
            if (s.indexOf("#EXT-X-ENDLIST") != -1)
            {
                isLive = false;
            }
        }
        pl.setLive(isLive);
        return pl;
    }

    /**
     * Each URI line in the master playlist becomes a profile, using the bandwidth from the most
     * recent stream-inf tag. That value is divided by 1000 with integer division, so
     * BANDWIDTH=1280000 gives 1280 and 999 gives 0. A URI line before any stream-inf tag gets 0,
     * and two URI lines after one tag share its value. The profile constructor may rewrite the
     * scheme, and addProfile keeps the list sorted with the highest bandwidth first.
     */
    public static OZHLSProfiles parseProfiles(String sUrl) throws IOException
    {
        OZHLSProfiles profiles = new OZHLSProfiles();
        URL url = new URL(sUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        int bandwidth = 0;
        do
        {
            String line = in.readLine();
            if (line == null)
            {
                break;
            }
            if (line.startsWith("#EXT-X-MEDIA:TYPE=SUBTITLES"))
            {
                // Attributes are split on "," and then on "=". The first piece keeps the tag
                // prefix as its key, so it matches no attribute name, and a quoted value
                // containing a comma is cut at it.
                String a[] = line.split(",");
                OZHLSSubtitleProfile subtitleProfile = new OZHLSSubtitleProfile();
                for (int i = 0; i < a.length; i++)
                {
                    String t[] = a[i].split("=");
                    if (t[0].equals("NAME"))
                    {
                        subtitleProfile.setName(t[1].replace("\"", ""));
                    }
                    if (t[0].equals("DEFAULT"))
                    {
                        // The default, autoselect and forced flags are true only for the exact
                        // value YES.
                        subtitleProfile.setDefault(t[1].equals("YES"));
                    }
                    if (t[0].equals("AUTOSELECT"))
                    {
                        subtitleProfile.setAutoSelect(t[1].equals("YES"));
                    }
                    if (t[0].equals("FORCED"))
                    {
                        subtitleProfile.setForced(t[1].equals("YES"));
                    }
                    if (t[0].equals("LANGUAGE"))
                    {
                        subtitleProfile.setLanguageId(t[1].replace("\"", ""));
                    }
                    // Subtitle URIs are resolved in the same three ways as segment lines, but with
                    // no minimum length for the relative case.
                    if (t[0].equals("URI"))
                    {
                        t[1] = t[1].replace("\"", "");
                        if (t[1].startsWith("http"))
                        {
                            subtitleProfile.setUri(t[1]);
                        } else
                        if (t[1].startsWith("/"))
                        {
                            subtitleProfile.setUri(url.getProtocol() + "://" + url.getAuthority() + t[1]);
                        } else
                        {
                            String a2[] = sUrl.split("/");
                            subtitleProfile.setUri(sUrl.substring(0, sUrl.lastIndexOf(a2[a2.length - 1])) + t[1].replace("\"", ""));
                        }
                    }
                }

                profiles.addSubtitleProfile(subtitleProfile);
            }
            if (line.startsWith("#EXT-X-STREAM-INF"))
            {
                // Takes the first "BANDWIDTH=" followed by digits in the line. If there is none,
                // the previous bandwidth stays in effect.
                Pattern p = Pattern.compile("BANDWIDTH=[0-9]+");
                Matcher matcher = p.matcher(line);
                if (matcher.find())
                {
                    String m2 = matcher.group();
                    bandwidth = Integer.parseInt(m2.substring(m2.lastIndexOf("=") + 1)) / 1000;
                }
            } else
            if (line.length() == 0)
            {
                continue;
            }
            // Tag lines, including stream-inf lines that skip the empty-line check, never pass
            // this test, so only URI lines create profiles.
            if (!line.startsWith("#"))
            {
                if (line.startsWith("http"))
                {
                    Pattern p = Pattern.compile("/[0-9]+/playlist");
                    Matcher matcher = p.matcher(line);
                    profiles.addProfile(new OZHLSProfile(line, bandwidth));
                } else
                if (line.startsWith("/"))
                {
                    profiles.addProfile(new OZHLSProfile(url.getProtocol() + "://" + url.getAuthority() + line, bandwidth));
                } else
                {
                    String a[] = sUrl.split("/");
                    String uri = sUrl.substring(0, sUrl.lastIndexOf(a[a.length - 1])) + line;
                    profiles.addProfile(new OZHLSProfile(uri, bandwidth));
                }
            }
        } while (true);
        return profiles;
    }

    /**
     * Scans for lines containing "-->" and parses the first three space-separated tokens as start,
     * arrow and end times, ignoring any further tokens. Each stamp must be "hh:mm:ss.mmm":
     * "00:01:02.500" is 0*3600000 + 1*60000 + 2*1000 + 500 = 62500 ms. Any exception in one cue is
     * printed and the scan goes on with the next line, so a malformed cue is dropped rather than
     * ending the parse.
     */
    private static ArrayList<OZHLSSubtitle> parseSubtileText(String input)
    {
        ArrayList<OZHLSSubtitle> subtitles = new ArrayList<OZHLSSubtitle>();
        String lines[] = input.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            String subtitle = lines[i];
            try
            {
                if (subtitle.indexOf("-->") == -1)
                {
                    continue;
                }
                // timing line: "hh:mm:ss.ms --> hh:mm:ss.ms"
                String times[] = subtitle.split(" ");
                String line2 = "";
                long time_in = 0L;
                long time_out = 0L;
                for (int j = 0; j < 3; j++)
                {
                    if (times[j].equals("-->"))
                    {
                        continue;
                    }
                    String a[] = times[j].split(":");
                    long hr = Long.parseLong(a[0]);
                    long time = hr * 3600000L + Long.parseLong(a[1]) * 60000L;
                    String secs[] = a[2].split("\\.");
                    time += Long.parseLong(secs[0]) * 1000L + Long.parseLong(secs[1]);
                    if (j == 0)
                    {
                        time_in = time;
                    } else
                    {
                        time_out = time;
                    }
                }
                // The line after the timing line is line1, and the one after that is line2
                // whatever it holds, often blank after a one-line cue. Because i advances past
                // both, the scan resumes after them.
                i++;
                String line1 = lines[i];
                if (lines.length > i + 1)
                {
                    i++;
                    line2 = lines[i];
                }
                subtitles.add(new OZHLSSubtitle(time_in, time_out, line1, line2));
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return subtitles;
    }

    /**
     * Reads the subtitle playlist only up to its first non-tag line, which must be an absolute URL
     * because it is passed to new URL. The cue text is then fetched from that line's directory
     * plus a fixed name. If the playlist has no such line, the list is returned empty.
     */
    public static ArrayList<OZHLSSubtitle> parseSubtitles(String sUrl) throws IOException
    {
        ArrayList<OZHLSSubtitle> subtitles = new ArrayList<OZHLSSubtitle>();
        URL url = new URL(sUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        do
        {
            String line = in.readLine();
            if (line == null)
            {
                break;
            }
            if (!line.startsWith("#"))
            {
                String a[] = line.split("/");
                // Keeps everything up to the line's last path part, so ".../sub/seg1.vtt" gives
                // ".../sub/".
                String uris = line.substring(0, line.lastIndexOf(a[a.length - 1]));
                String plurl = uris + "90000000";
                URL phrl = new URL(plurl);
                System.out.println(line);
                HttpURLConnection poc = (HttpURLConnection) phrl.openConnection();
                BufferedReader pin = new BufferedReader(new InputStreamReader(poc.getInputStream()));
                // The body is rejoined with "\n" so that parseSubtileText can split it back into
                // lines.
                StringBuffer buf = new StringBuffer();
                do
                {
                    String s = pin.readLine();
                    if (s == null)
                    {
                        break;
                    }
                    buf.append(s);
                    buf.append("\n");
                } while (true);
                pin.close();
                poc.disconnect();
                subtitles.addAll(parseSubtileText(buf.toString()));
                // Only the first URI line is followed; the rest of the playlist is not read.
                break;
            }
        } while (true);
        in.close();
        con.disconnect();
        return subtitles;
    }

    private static void replaceNode(OZHLSSegment segment)
    {
        String url = segment.getSegmentURI();
        segment.setSegmentURI(url);
    }

}
