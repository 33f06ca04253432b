/*
 * Plain holder of three strings for one person (id, name and designation), each with a getter and
 * setter and no checks.
 */
package com.zalneno.vms.models;

/**
 * One person a visitor can meet, by the server's id.
 */
public class ToMeetBean {
    private String id;
    private String name;
    private String designation;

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

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
