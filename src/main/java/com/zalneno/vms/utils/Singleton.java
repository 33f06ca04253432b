/*
 * Holds the server base address and the relative endpoint paths in one shared instance. The
 * instance is created once, when the class is initialized. Nothing after construction changes any
 * field, so every getter returns the same string for the life of the process.
 */
package com.zalneno.vms.utils;

public class Singleton {


    /**
     * Created during class initialization, so getInstance never returns null and needs no locking.
     */
    private static Singleton ourInstance = new Singleton();

    /**
     * The base ends with "/" and the paths have no leading slash, so plain concatenation gives a
     * single slash, e.g. base + "visitorapi/checkout". The system property "vms.url" points the
     * app at another server, such as the stand-in on this machine.
     */
    private String urlBase = System.getProperty("vms.url", "https://www.visitorportal.example/");
    private String urlLogin = "visitorapi/visitorlogin";
    private String urlMeetings = "visitorapi/today_meetings";
    private String urlSaveAppointment = "visitorapi/save_appointment";
    private String urlAutoComplete = "visitorapi/autocomplete";
    private String urlCheckOut = "visitorapi/checkout";
    /**
     * The getter names don't always match the paths. This path is "visitorList", while
     * getUrlAppointmentList returns "guest_invitationList".
     */
    private String urlAppointments = "visitorapi/visitorList";
    private String urlVisitorType = "visitorapi/visitor_type";
    private String urlToMeet = "visitorapi/to_meet";
    private String urlCalendar = "visitorapi/getappointment";
    /**
     * Not the same endpoint as urlNotificationList: this one is "notifyList", the other
     * "guest_notification_list".
     */
    private String urlNotification = "visitorapi/notifyList";
    private String urlPurpose = "visitorapi/purpose";
    private String urlMaterialInward = "visitorapi/save_material_inward";
    private String urlAutoMaterial = "visitorapi/materialInward_autocomplete";
    private String urlGuestInvitation = "visitorapi/guest_invitation";
    private String urlAppointmentList = "visitorapi/guest_invitationList";
    private String urlUpdateStatus = "visitorapi/updateGuestStatus";
    private String urlNotificationList = "visitorapi/guest_notification_list";
    private String urlProofType = "visitorapi/proof_type";
    private String urlPendingCheckouts = "visitorapi/pending_checkout";
    private String urlTodayVisitor = "visitorapi/today_visitor_list";

    public static Singleton getInstance() {
        return ourInstance;
    }

    /**
     * The private constructor leaves ourInstance as the only instance.
     */
    private Singleton() {
    }

    public String getUrlLogin() {
        return urlLogin;
    }

    public String getUrlMeetings() {
        return urlMeetings;
    }

    public String getUrlSaveAppointment() {
        return urlSaveAppointment;
    }

    public String getUrlAutoComplete() {
        return urlAutoComplete;
    }

    public String getUrlCheckOut() {
        return urlCheckOut;
    }

    public String getUrlAppointments() {
        return urlAppointments;
    }

    /**
     * The "vms.url" property is read once, when the instance is built. Setting it later in the
     * same process does not change this value.
     */
    public String getUrlBase() {
        return urlBase;
    }

    public String getUrlVisitorType() {
        return urlVisitorType;
    }

    public String getUrlToMeet() {
        return urlToMeet;
    }

    public String getUrlCalendar() {
        return urlCalendar;
    }

    public String getUrlNotification() {
        return urlNotification;
    }

    public String getUrlPurpose() {
        return urlPurpose;
    }

    public String getUrlMaterialInward() {
        return urlMaterialInward;
    }

    public String getUrlAutoMaterial() {
        return urlAutoMaterial;
    }

    public String getUrlGuestInvitation() {
        return urlGuestInvitation;
    }

    public String getUrlAppointmentList() {
        return urlAppointmentList;
    }

    public String getUrlUpdateStatus() {
        return urlUpdateStatus;
    }

    public String getUrlNotificationList() {
        return urlNotificationList;
    }

    public String getUrlProofType() {
        return urlProofType;
    }

    public String getUrlPendingCheckouts() {
        return urlPendingCheckouts;
    }

    public String getUrlTodayVisitor() {
        return urlTodayVisitor;
    }
}
