package com.oz.hlsparser;

import java.util.ArrayList;

/**
 * A parsed media playlist: its source URI, its segments in order and its live flag. segments stays
 * null until the first addSegment, so the count and getter calls fail on a playlist that has none.
 */
public class OZHLSPlaylist
{
    private boolean live;
    private int segmentCount;
    private ArrayList<OZHLSSegment> segments;
    private String uri;

    public OZHLSPlaylist()
    {
    }

    public OZHLSPlaylist(OZHLSPlaylist pl)
    {
        copy(pl);
    }

    public OZHLSPlaylist(String uri)
    {
        this.uri = uri;
    }

    void addSegment(OZHLSSegment segment)
    {
        if (segments == null)
        {
            segments = new ArrayList<OZHLSSegment>();
        }
        segments.add(segment);
    }

    /**
     * Deep copy: segments are replaced with new OZHLSSegment copies, so later changes to pl's
     * segments do not reach this one. pl must hold at least one segment.
     */
    public void copy(OZHLSPlaylist pl)
    {
        live = pl.live;
        segmentCount = pl.segmentCount;
        uri = pl.uri;
        if (segments != null)
        {
            segments.clear();
        } else
        {
            segments = new ArrayList<OZHLSSegment>();
        }
        for (OZHLSSegment segment : pl.getSegments())
        {
            addSegment(new OZHLSSegment(segment));
        }

    }

    /**
     * @param index
     * @return the segment at the given index
     */
    public OZHLSSegment getSegment(int index)
    {
        // An index past the end is clamped to the last segment. A negative index goes straight to
        // the list.
        if (index >= getSegmentCount())
        {
            index = getSegmentCount() - 1;
        }
        return segments.get(index);
    }

    /**
     * @return the number of segments
     */
    public int getSegmentCount()
    {
        return segments.size();
    }

    /**
     * @return list of segments
     */
    ArrayList<OZHLSSegment> getSegments()
    {
        return segments;
    }

    /**
     * @return the uri of this playlist
     */
    public String getUri()
    {
        return uri;
    }

    /**
     * @return true if the playlist is live
     */
    public boolean isLive()
    {
        return live;
    }

    /**
     * @param live the live to set
     */
    public void setLive(boolean live)
    {
        this.live = live;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        return "OZHLSPlaylist{" + "segments=" + segments + "}\n";
    }
}
