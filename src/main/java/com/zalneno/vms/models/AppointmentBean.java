/*
 * Holds one invitation's fields as plain text, with a getter and setter for most of them. status
 * and requestBy can only be set here, so code that reads an invitation's state goes through
 * statusValue. Counts and times are kept as strings too, and nothing here parses or checks them.
 */
package com.zalneno.vms.models;

/**
 * One guest invitation as the server lists it. status is the server's wording (gstatus) and
 * statusValue its code: "0" pending, "1" approved, "2" rejected.
 */
public class AppointmentBean {
    private String id;
    private String visitorName;
    /**
     * Number of people as text; not parsed here.
     */
    private String people;
    private String relationship;
    private String mobile;
    private String arrival;
    private String departure;
    private String timeIn;
    private String timeOut;
    /**
     * Write-only: stored, but this class has no getter for it.
     */
    private String status;
    /**
     * A string, so compare it with equals("1") and the like rather than as a number.
     */
    private String statusValue;
    /**
     * Write-only, like status.
     */
    private String requestBy;
    private String purposeOfVisit;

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

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public void setRequestBy(String requestBy) {
        this.requestBy = requestBy;
    }

    public String getPurposeOfVisit() {
        return purposeOfVisit;
    }

    public void setPurposeOfVisit(String purposeOfVisit) {
        this.purposeOfVisit = purposeOfVisit;
    }
}
