/*
 * Holds the five contact-form strings exactly as passed to the constructor, with no setters and no
 * checks on any value.
 */
package com.jaldelio.zendatro.model;

/**
 * Contact form values as typed by the user
 */
public class ContactForm {

    private String name, address, phone, email, message;

    /**
     * Any argument may be null or empty, because nothing is validated here.
     */
    public ContactForm(String name, String address, String phone, String email, String message) {
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.message = message;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public String getPhone() { return phone; }

    public String getEmail() { return email; }

    public String getMessage() { return message; }
}
