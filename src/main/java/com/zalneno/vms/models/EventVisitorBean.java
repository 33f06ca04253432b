/*
 * Holds one appointment's details for the calendar, all as strings. CalendarActivity fills each
 * field from a visitorList row and groups the beans by day.
 */
package com.zalneno.vms.models;

/**
 * One visitor of a calendar day.
 */
public class EventVisitorBean {
    /**
     * The full appointment_date including its time part, unlike the day-only key of its
     * EventObjects.
     */
    private String appointmentDate;
    private String visitorName;
    private String purpose;
    /**
     * Filled from no_of_people, kept as text.
     */
    private String people;
    /**
     * Filled from to_meet; toMeetNumber is filled from to_meet_phoneno.
     */
    private String toMeetName;
    private String toMeetNumber;
    private String designation;

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getToMeetName() {
        return toMeetName;
    }

    public void setToMeetName(String toMeetName) {
        this.toMeetName = toMeetName;
    }

    public String getToMeetNumber() {
        return toMeetNumber;
    }

    public void setToMeetNumber(String toMeetNumber) {
        this.toMeetNumber = toMeetNumber;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
