package com.jaldelio.zendatro.model;

/**
 * A gallery album: title is the Nepali title, titleEn the English one, img its cover image url
 */
public class Album {

    /**
     * count is the album's own count field, shown as "Festival (2)", not the number of photos
     * fetched.
     */
    private int id, count;
    private String title, description, img, titleEn;

    /**
     * titleEn is the last argument, after img.
     */
    public Album(int id, int count, String title, String description, String img, String titleEn) {
        this.id = id;
        this.count = count;
        this.title = title;
        this.description = description;
        this.img = img;
        this.titleEn = titleEn;
    }

    public int getId() { return id; }

    public int getCount() { return count; }

    public String getImageUrl() { return img; }

    public String getNepaliTitle() { return title; }

    /**
     * May be empty, in which case the album tiles show the Nepali title.
     */
    public String getEnglishTitle() { return titleEn; }
}
