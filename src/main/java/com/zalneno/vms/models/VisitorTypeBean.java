/*
 * Pairs a visitor type's id with its display name, as two unchecked strings.
 */
package com.zalneno.vms.models;

/**
 * One visitor type, by the server's id.
 */
public class VisitorTypeBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
