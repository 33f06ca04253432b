/*
 * Mutable holder for one visitor's contact record: fourteen string fields, each with a plain
 * getter and setter that store or return the value as given, with no checks or conversion. Nothing
 * ties one field to another, so callers fill and read the record field by field.
 */
package com.zalneno.vms.models;

public class ContactBean {

    /**
     * There is no constructor that sets fields, so every field starts null and its getter returns
     * null until the matching setter is called.
     */
    private  String visitorId;
    private  String visitorName;
    private  String visitorPhone;
    private  String visitorProof;
    private  String visitorAddress;
    private  String idPath;
    /**
     * visitorType and visitorTypeId are separate strings and neither setter touches the other, so
     * a caller that changes one must also set the other to keep the pair consistent.
     */
    private String visitorType;
    private String visitorTypeId;
    /**
     * toMeet and toMeetId form another such pair that only the caller keeps in step.
     */
    private String toMeet;
    private String toMeetId;
    private String designation;
    /**
     * proofId and proofName live beside visitorProof, and nothing in this class links the three
     * values.
     */
    private String proofId;
    private String proofName;
    private String vehicleNumber;

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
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

    public String getVisitorProof() {
        return visitorProof;
    }

    public void setVisitorProof(String visitorProof) {
        this.visitorProof = visitorProof;
    }

    public String getVisitorAddress() {
        return visitorAddress;
    }

    public void setVisitorAddress(String visitorAddress) {
        this.visitorAddress = visitorAddress;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public String getVisitorType() {
        return visitorType;
    }

    public void setVisitorType(String visitorType) {
        this.visitorType = visitorType;
    }

    public String getVisitorTypeId() {
        return visitorTypeId;
    }

    public void setVisitorTypeId(String visitorTypeId) {
        this.visitorTypeId = visitorTypeId;
    }

    public String getToMeet() {
        return toMeet;
    }

    public void setToMeet(String toMeet) {
        this.toMeet = toMeet;
    }

    public String getToMeetId() {
        return toMeetId;
    }

    public void setToMeetId(String toMeetId) {
        this.toMeetId = toMeetId;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getProofId() {
        return proofId;
    }

    public void setProofId(String proofId) {
        this.proofId = proofId;
    }

    public String getProofName() {
        return proofName;
    }

    public void setProofName(String proofName) {
        this.proofName = proofName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }
}
