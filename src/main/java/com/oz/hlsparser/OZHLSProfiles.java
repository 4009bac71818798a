package com.oz.hlsparser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Variant profiles kept in order from highest bandwidth to lowest, plus subtitle profiles.
 * profiles is null until the first addProfile, so the getters fail before any profile is added.
 */
public class OZHLSProfiles
{
    ArrayList<OZHLSProfile> profiles;
    ArrayList<OZHLSSubtitleProfile> subtitleprofiles;

    public OZHLSProfiles()
    {
        subtitleprofiles = new ArrayList<OZHLSSubtitleProfile>();
    }

    void addProfile(OZHLSProfile profile)
    {
        if (profiles == null)
        {
            profiles = new ArrayList<OZHLSProfile>();
        }
        profiles.add(profile);
        // Re-sorted on every insert, so index 0 is always the highest and the last entry the
        // lowest. Bandwidths from parseProfiles are at most 2147483, so the subtraction cannot
        // overflow.
        Collections.sort(profiles, new Comparator<OZHLSProfile>() {

            @Override
            public int compare(OZHLSProfile o1, OZHLSProfile o2)
            {
                // placing highest at the beginning
                return o2.getBandwidth() - o1.getBandwidth();
            }
        });
    }

    public void addSubtitleProfile(OZHLSSubtitleProfile profile)
    {
        if (subtitleprofiles == null)
        {
            subtitleprofiles = new ArrayList<OZHLSSubtitleProfile>();
        }
        subtitleprofiles.add(profile);
    }

    /**
     * @return the profile with the best bandwidth size
     */
    public OZHLSProfile getBest()
    {
        return profiles.get(0);
    }

    /**
     * Will find the profile with the closest bandwidth to the one given
     * If even distance, will take the higher one
     *
     * @param bandwidth bandwidth to search for
     * @return closest profile to the given bandwidth
     */
    public OZHLSProfile getClosest(int bandwidth)
    {
        // The order is descending and the comparison below is strict, so on a tie the first,
        // higher profile stays. For targets 3000 and 1000 with a request of 2000, 3000 is
        // returned.
        OZHLSProfile returnProfile = profiles.get(0);
        // initialize with largest possible of ints so it will always be less
        int bandwidthDiff = Integer.MAX_VALUE;
        for (OZHLSProfile profile : profiles)
        {
            if (bandwidth == profile.getBandwidth())
            {
                returnProfile = profile;
                break;
            }
            int diff = Math.abs(profile.getBandwidth() - bandwidth);
            if (diff < bandwidthDiff)
            {
                // new smaller closest
                returnProfile = profile;
                bandwidthDiff = diff;
            }
        }
        return returnProfile;
    }

    /**
     * Returns the next bandwidth profile that is just below the given bandwidth.
     * If there is no profile below, the best profile will be returned.
     *
     * @param bandwidth the bandwidth for the profile to be below
     * @return profile below bandwidth
     */
    OZHLSProfile getNextBelow(int bandwidth)
    {
        OZHLSProfile returnProfile = profiles.get(0);
        // The list is descending, so the first match is the highest bandwidth strictly below the
        // one given.
        for (OZHLSProfile profile : profiles)
        {
            if (profile.getBandwidth() < bandwidth)
            {
                returnProfile = profile;
                break;
            }
        }

        return returnProfile;
    }

    /**
     * @param languageId
     * @return subtitle profile for the given language id
     */
    public OZHLSSubtitleProfile getSubtitle(String languageId)
    {
        for (OZHLSSubtitleProfile profile : subtitleprofiles)
        {
            // Case-insensitive; the first match wins.
            if (profile.getLanguageId().equalsIgnoreCase(languageId))
            {
                return profile;
            }
        }
        return null;
    }

    /**
     * @return the profile with the worst bandwidth size
     */
    public OZHLSProfile getWorst()
    {
        return profiles.get(profiles.size() - 1);
    }

    /**
     * @return true if any subtitles
     */
    public boolean hasSubtitles()
    {
        return subtitleprofiles.size() != 0;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        return "OZHLSProfiles{" + "profiles=" + profiles + ", subtitleprofiles=" + subtitleprofiles + '}';
    }
}
