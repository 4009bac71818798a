package com.oz.hlsparser;

public class OZHLSProfile
{
    private int bandwidth;
    private String url;

    public OZHLSProfile()
    {
    }

    public OZHLSProfile(String uri, int bandwidth)
    {
        if (!uri.contains("https"))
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
