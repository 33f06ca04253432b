package com.zalneno.vms.models;

/**
 * One kind of ID proof, by the server's id.
 */
public class ProofTypeBean {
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
