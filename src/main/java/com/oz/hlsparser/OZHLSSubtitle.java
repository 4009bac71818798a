/*
 * Holds one subtitle cue: start and end times in milliseconds, as parsed from "hh:mm:ss.mmm"
 * stamps, and up to two text lines.
 */
package com.oz.hlsparser;

public class OZHLSSubtitle
{
    String line1;
    String line2;
    long syncIn;
    long syncOut;

    /**
     * Values pass through the setters unchanged. line2 is the empty string when the cue's text is
     * the last line of the input, and the times are not checked for order.
     */
    public OZHLSSubtitle(long time_in, long time_out, String line1, String line2)
    {
        setSyncIn(time_in);
        setSyncOut(time_out);
        setLine1(line1);
        setLine2(line2);
    }

    public String getLine1()
    {
        return line1;
    }

    public String getLine2()
    {
        return line2;
    }

    public long getSyncIn()
    {
        return syncIn;
    }

    public long getSyncOut()
    {
        return syncOut;
    }

    public void setLine1(String line1)
    {
        this.line1 = line1;
    }

    public void setLine2(String line2)
    {
        this.line2 = line2;
    }

    public void setSyncIn(long syncIn)
    {
        this.syncIn = syncIn;
    }

    public void setSyncOut(long syncOut)
    {
        this.syncOut = syncOut;
    }

    @Override
    public String toString()
    {
        return "OZHLSSubtitle{" + "syncIn=" + syncIn + ", syncOut=" + syncOut + ", line1='" + line1 + '\'' + ", line2='" + line2 + '\'' + '}';
    }
}
