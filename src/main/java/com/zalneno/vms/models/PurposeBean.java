package com.zalneno.vms.models;

/**
 * One purpose of visit, by the server's id.
 */
public class PurposeBean {
    private String id;
    private String purpose;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
