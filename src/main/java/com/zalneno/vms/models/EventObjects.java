package com.zalneno.vms.models;

import java.util.List;

/**
 * One calendar day that has appointments: its date as dd-MM-yyyy and that day's visitors.
 */
public class EventObjects {
    private String eventDate;
    private List<EventVisitorBean> mEventVisitorBeanList;

    public EventObjects(String eventDate, List<EventVisitorBean> eventVisitorBeanList) {
        this.eventDate = eventDate;
        this.mEventVisitorBeanList = eventVisitorBeanList;
    }

    public String getEventDate() {
        return eventDate;
    }

    public List<EventVisitorBean> getmEventVisitorBeanList() {
        return mEventVisitorBeanList;
    }
}
