/*
 * Holds one category record with an id, a title, an English title and a modified date as parsed
 * from the server. Only id and title can be changed after construction.
 */
package com.jaldelio.zendatro.model;

/**
 * Category model
 */
public class Category {
    private int id;
    /**
     * The date is kept as the raw server string and is never parsed.
     */
    private String title, titleEn, modifiedDate;

    /**
     * Empty Constructor
     */
    public Category() {
        super();
    }

    /**
     * Constructor
     * @param id int
     * @param title String
     * @param titleEn String
     * @param modifiedDate String
     */
    public Category(int id, String title, String titleEn, String modifiedDate) {
        super();

        this.id = id;
        this.title = title;
        this.titleEn = titleEn;
        this.modifiedDate = modifiedDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }

    public String getTitleEn() { return titleEn; }

    public String getModifiedDate() {
        return modifiedDate;
    }
}
