/*
 * Mutable holder for one notification entry: eight string fields with plain getters and setters
 * that do no checks, so any field is null until set.
 */
package com.zalneno.vms.models;

public class NotificationBean {
    private String id;
    private String visitorName;
    private String visitorPhone;
    /**
     * appointment and people are stored as strings like the rest; the class neither parses nor
     * checks them, so any numeric or date meaning is up to the caller.
     */
    private String appointment;
    private String people;
    private String toMeet;
    private String designation;
    /**
     * meetingType is free text here; no set of allowed values is enforced.
     */
    private String meetingType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorPhone() {
        return visitorPhone;
    }

    public void setVisitorPhone(String visitorPhone) {
        this.visitorPhone = visitorPhone;
    }

    public String getAppointment() {
        return appointment;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getToMeet() {
        return toMeet;
    }

    public void setToMeet(String toMeet) {
        this.toMeet = toMeet;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }
}
