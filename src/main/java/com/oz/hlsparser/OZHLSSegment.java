/*
 * Holds one media segment's URI together with the encryption method, key URI and IV that the
 * parser copied from the key tag in force when the segment was read. The copy constructor copies
 * all four string references into a new segment.
 */
package com.oz.hlsparser;

public class OZHLSSegment
{
    private String IV;
    private String keyuri;
    private String method;
    private String segmentURI;

    public OZHLSSegment()
    {
    }

    public OZHLSSegment(OZHLSSegment seg)
    {
        segmentURI = seg.segmentURI;
        method = seg.method;
        keyuri = seg.keyuri;
        IV = seg.IV;
    }

    public String getIV()
    {
        return IV;
    }

    public String getKeyuri()
    {
        return keyuri;
    }

    public String getSegmentURI()
    {
        return segmentURI;
    }

    /**
     * Encryption info counts as present whenever a key URI was parsed. Method and IV are not
     * checked, so either may still be null.
     */
    public boolean hasEncyptInfo()
    {
        return keyuri != null;
    }

    public void setIV(String iv)
    {
        IV = iv;
    }

    public void setKeyUri(String uri)
    {
        keyuri = uri;
    }

    public void setMethod(String m)
    {
        method = m;
    }

    public void setSegmentURI(String uri)
    {
        segmentURI = uri;
    }

    @Override
    public String toString()
    {
        return "OZHLSSegment{" + "segmentURI='" + segmentURI + '\'' + ", method='" + method + '\'' + ", keyuri='" + keyuri + '\'' + ", IV='" + IV + '\'' + "}\n";
    }
}
