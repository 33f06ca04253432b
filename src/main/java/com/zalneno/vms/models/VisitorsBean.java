/*
 * Mutable holder for one visitor appointment: eight string fields with plain getters and setters
 * that store values unchanged and start out null.
 */
package com.zalneno.vms.models;

public class VisitorsBean {

    private String appointmentId;
    private String visitorName;
    private String toMeet;
    /**
     * visitorNumber and meetNumber are separate strings for the two sides of the meeting; nothing
     * checks their format.
     */
    private String visitorNumber;
    private String meetNumber;
    /**
     * time is kept as text, so this class does no date or time parsing, ordering or validation.
     */
    private String time;
    private String designation;
    private String purpose;

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getToMeet() {
        return toMeet;
    }

    public void setToMeet(String toMeet) {
        this.toMeet = toMeet;
    }

    public String getVisitorNumber() {
        return visitorNumber;
    }

    public void setVisitorNumber(String visitorNumber) {
        this.visitorNumber = visitorNumber;
    }

    public String getMeetNumber() {
        return meetNumber;
    }

    public void setMeetNumber(String meetNumber) {
        this.meetNumber = meetNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
