package com.savithru.zalneno.models;

import com.zalneno.vms.models.TodayVisitorBean;

/**
 * One visitor who has checked in and not yet checked out: one of today's visitors, with the
 * vehicle and badge numbers.
 */
public class PendingBean extends TodayVisitorBean {
    private String vehicleNumber;
    private String badgeNumber;

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeNumber(String badgeNumber) {
        this.badgeNumber = badgeNumber;
    }
}
