package com.oz.hlsparser;

public class OZHLSProfile
{
    private int bandwidth;
    private String url;

    public OZHLSProfile()
    {
    }

    /**
     * Profile URLs are moved to https, which the stream host serves. The "oz.hls.https" setting
     * (true unless set) turns that off for a stream host that speaks plain http only.
     */
    private static boolean upgradesToHttps()
    {
        return Boolean.parseBoolean(System.getProperty("oz.hls.https", "true"));
    }

    public OZHLSProfile(String uri, int bandwidth)
    {
        if (upgradesToHttps() && !uri.contains("https"))
        {
            this.url = uri.replaceFirst("http", "https");
        } else
        {
            this.url = uri;
        }

        this.bandwidth = bandwidth;
    }

    /**
     * @return the bandwidth of this profile
     */
    public int getBandwidth()
    {
        return bandwidth;
    }

    /**
     * @return the url of this profile
     */
    public String geturl()
    {
        return url;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        return "OZHLSProfile{" + "url='" + url + '\'' + ", bandwidth=" + bandwidth + "}\n";
    }
}
