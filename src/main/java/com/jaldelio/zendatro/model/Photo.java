package com.jaldelio.zendatro.model;

/**
 * Main class containing all photo's information
 */
public class Photo {

    /**
     * Photos can be built only through the full constructor, and no setters exist, so the fields
     * never change after construction.
     */
    private int id;
    /**
     * description is stored, but no getter reads it back.
     */
    private String title, description, thumbnailUrl, fullImgUrl, titleEn;

    /**
     * Constructor
     * @param id int
     * @param title String
     * @param description String
     * @param thumbnailUrl String
     * @param fullImgUrl String
     * @param titleEn String
     */
    public Photo(int id, String title, String description, String thumbnailUrl, String fullImgUrl, String titleEn) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.fullImgUrl = fullImgUrl;
        this.titleEn = titleEn;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFullImgUrl() {
        return fullImgUrl;
    }

    public String getTitleEn() {
        return titleEn;
    }
}
