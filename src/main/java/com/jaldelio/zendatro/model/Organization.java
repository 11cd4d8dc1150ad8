/*
 * Holds one organization record: two ids, a coordinate string, a modified stamp, and titles,
 * phone, fax, address and services in two languages. The full constructor sets every field except
 * extra, which only setExtra assigns and which otherwise stays null. The English phone has a
 * setter, but termId, the English fax, address and services, and modified can be set only through
 * the constructor.
 */
package com.jaldelio.zendatro.model;

/**
 * Organization model
 */
public class Organization {
    private int id, termId;
    /**
     * latLng keeps the coordinates as one unparsed string; nothing here splits it into latitude
     * and longitude.
     */
    private String title, titleEn, phone, phoneEn, fax, faxEn,
            latLng, address, addressEn, services, servicesEn, modified, extra;

    /**
     * Empty Constructor
     */
    public Organization() {
        super();
    }

    /**
     * Constructor
     * @param id int
     * @param termId int
     * @param title String
     * @param titleEn String
     * @param phone String
     * @param phoneEn String
     * @param fax String
     * @param faxEn String
     * @param latLng String
     * @param address String
     * @param addressEn String
     * @param services String
     * @param servicesEn String
     * @param modified String
     */
    public Organization(int id, int termId, String title, String titleEn, String phone, String phoneEn,
                        String fax, String faxEn, String latLng, String address, String addressEn, String services, String servicesEn,
                        String modified) {
        super();

        this.id = id;
        this.termId = termId;
        this.title = title;
        this.titleEn = titleEn;
        this.phone = phone;
        this.phoneEn = phoneEn;
        this.fax = fax;
        this.faxEn = faxEn;
        this.latLng = latLng;
        this.address = address;
        this.addressEn = addressEn;
        this.services = services;
        this.servicesEn = servicesEn;
        this.modified = modified;
    }

    public int getId() { return id; }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTermId() {
        return termId;
    }

    public void setPhone(String phone) { this.phone = phone; }

    public String getTitle() {
        return title;
    }

    public void setTitleEn(String titleEn) { this.titleEn = titleEn; }

    public String getPhone() {
        return phone;
    }

    public void setFax(String fax) { this.fax = fax; }

    public String getTitleEn() { return titleEn; }

    public void setLatLng(String latLng) { this.latLng = latLng; }

    public String getFax() {
        return fax;
    }

    public void setAddress(String address) { this.address = address; }

    public String getLatLng() {
        return latLng;
    }

    public void setServices(String services) { this.services = services; }

    public String getAddress() { return address; }

    public void setPhoneEn(String phoneEn) { this.phoneEn = phoneEn; }

    public String getServices() { return services; }

    /**
     * This is the only way extra gets a value; ResponseParser never sets it, so organizations
     * parsed there keep it null until a caller sets it.
     */
    public void setExtra(String extra) { this.extra = extra; }

    public String getServicesEn() { return servicesEn; }

    public String getPhoneEn() { return phoneEn; }

    public String getFaxEn() {
        return faxEn;
    }

    public String getAddressEn() {
        return addressEn;
    }

    /**
     * Returns null unless setExtra has been called.
     */
    public String getExtra() { return extra; }

    public String getModified() {
        return modified;
    }
}
