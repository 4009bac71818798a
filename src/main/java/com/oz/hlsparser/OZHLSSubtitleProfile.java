/*
 * Mutable holder for one subtitle rendition's attributes: a display name, a language id, a
 * playlist URI and three flags. Callers fill it through the setters after the no-argument
 * constructor and read it back through the getters. Nothing is validated, so an unset string stays
 * null and an unset flag stays false.
 */
package com.oz.hlsparser;

/**
 * A subtitle rendition of a master playlist, from its #EXT-X-MEDIA:TYPE=SUBTITLES line.
 */
public class OZHLSSubtitleProfile
{
    private String name;
    private boolean isDefault;
    private boolean autoSelect;
    private boolean forced;
    private String languageId;
    private String uri;

    public OZHLSSubtitleProfile()
    {
    }

    public String getLanguageId()
    {
        return languageId;
    }

    public String getName()
    {
        return name;
    }

    public String getUri()
    {
        return uri;
    }

    public boolean isAutoSelect()
    {
        return autoSelect;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public boolean isForced()
    {
        return forced;
    }

    public void setAutoSelect(boolean autoSelect)
    {
        this.autoSelect = autoSelect;
    }

    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public void setForced(boolean forced)
    {
        this.forced = forced;
    }

    public void setLanguageId(String languageId)
    {
        this.languageId = languageId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    @Override
    public String toString()
    {
        // Prints only the name, language id and URI, leaving out the three flags, and ends the
        // text with a newline.
        return "OZHLSSubtitleProfile{" + "name='" + name + '\'' + ", languageId='" + languageId + '\'' + ", uri='" + uri + '\'' + "}\n";
    }
}
