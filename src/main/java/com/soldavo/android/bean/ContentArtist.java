package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * An artist credited on a title (author, reader, actor, director, ...). id is -1 when the server
 * sent none; relationship is the credit as the server names it, for example "AUTHOR" or "READER".
 */
public class ContentArtist implements Serializable {
    public Long id;
    public String name;
    public String relationship;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
