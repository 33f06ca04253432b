/*
 * Holds the text of one earlier delivery record; every field is a String with no checks. id and
 * phoneNumber can be set but have no getter here, so readers see only the delivery details
 * themselves.
 */
package com.zalneno.vms.models;

/**
 * One earlier material delivery, offered when its phone number is typed again.
 */
public class MaterialContactBean {
    /**
     * Write-only in this class.
     */
    private String id;
    private String materialDetails;
    /**
     * Also write-only: the number is stored but can't be read back through this class.
     */
    private String phoneNumber;
    private String vendor;
    /**
     * Quantity as text, not parsed.
     */
    private String quantity;
    private String recipientName;
    private String deliveredBy;
    private String idProof;

    public void setId(String id) {
        this.id = id;
    }

    public String getMaterialDetails() {
        return materialDetails;
    }

    public void setMaterialDetails(String materialDetails) {
        this.materialDetails = materialDetails;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getDeliveredBy() {
        return deliveredBy;
    }

    public void setDeliveredBy(String deliveredBy) {
        this.deliveredBy = deliveredBy;
    }

    public String getIdProof() {
        return idProof;
    }

    public void setIdProof(String idProof) {
        this.idProof = idProof;
    }
}
