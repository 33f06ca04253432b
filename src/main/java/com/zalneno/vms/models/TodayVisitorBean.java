/*
 * Holds one of today's visitors as plain strings, with a getter and setter for each field and no
 * checks or parsing. PendingBean extends it with a vehicle number and a badge number, so any code
 * that reads these fields works on both.
 */
package com.zalneno.vms.models;

/**
 * One of today's visitors, with what the printed pass needs.
 */
public class TodayVisitorBean {
    private String id;
    /**
     * Separate from id; both are kept as given, and neither is derived from the other.
     */
    private String apptNo;
    private String name;
    private String purpose;
    private String toMeet;
    private String phone;
    /**
     * The date and the time are held apart in appDate and appTime, unlike the combined
     * appointment_date text used by the calendar.
     */
    private String appDate;
    private String appTime;
    /**
     * Number of people as text.
     */
    private String people;
    private String designation;
    private String address;
    private String idNumber;
    /**
     * Kept as plain text; nothing here maps it to a VisitorTypeBean entry.
     */
    private String visitorType;
    private String meetingType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApptNo() {
        return apptNo;
    }

    public void setApptNo(String apptNo) {
        this.apptNo = apptNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getToMeet() {
        return toMeet;
    }

    public void setToMeet(String toMeet) {
        this.toMeet = toMeet;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppDate() {
        return appDate;
    }

    public void setAppDate(String appDate) {
        this.appDate = appDate;
    }

    public String getAppTime() {
        return appTime;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getVisitorType() {
        return visitorType;
    }

    public void setVisitorType(String visitorType) {
        this.visitorType = visitorType;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }
}
