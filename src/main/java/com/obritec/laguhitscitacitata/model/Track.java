/*
 * Value object for one server song: id, title and absolute URL are fixed at construction, and only
 * the path changes, once the file exists.
 */
package com.obritec.laguhitscitacitata.model;

import java.io.Serializable;

/**
 * A song of the server. Passed in intents and broadcasts, so it is Serializable. path is the
 * downloaded file, null until then.
 */
public class Track implements Serializable
{
    private int id;
    private String title;
    private String url;
    /**
     * Set through setPath; TrackDatabase stores it alongside the other fields.
     */
    private String path;

    public Track(int id, String title, String url)
    {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
