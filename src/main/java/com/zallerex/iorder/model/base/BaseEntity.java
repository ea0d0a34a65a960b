/*
 * Holds the id and last-modified date shared by model entities; DbOperations.updateAll casts
 * entities to this type to get the Id for its WHERE clause.
 */
package com.zallerex.iorder.model.base;

import java.util.Date;

public abstract class BaseEntity {
    private String id;
    private Date lastModified;

    public Date getLastModified() {
        return lastModified;
    }

    public String getId() {
        return id;
    }

    public void setLastModified(final Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
