package com.jaldelio.zendatro.model;

/**
 * Model to store post info
 */
public class Post {

    /**
     * order keeps its default of 0 when a constructor does not set it.
     */
    int id, order;
    /**
     * parent is a String here, while ListItem stores parent as an int.
     */
    String date, content, title, parent, dateEn, titleEn, contentEn,
            modified, shortContent, shortContentEn;

    /**
     * Empty Constructor
     */
    public Post() {
        super();
    }

    /**
     * Constructor
     * @param id int
     * @param date String
     * @param content String
     * @param title String
     * @param parent String
     */
    public Post(int id, String date, String content, String title, String parent) {
        // This constructor fills only five fields. Every En field, modified, shortContent and
        // order stay null or 0.
        super();

        this.id = id;
        this.date = date;
        this.content = content;
        this.title = title;
        this.parent = parent;
    }

    /**
     * Constructor
     * @param id int
     * @param date String
     * @param content String
     * @param title String
     * @param titleEn String
     * @param contentEn String
     * @param parent String
     * @param dateEn String
     * @param modified String
     * @param shortContent String
     * @param shortContentEn String
     * @param order int
     */
    public Post(int id, String date, String content, String title, String titleEn, String contentEn, String parent,
                String dateEn, String modified, String shortContent, String shortContentEn, int order) {
        // Here parent comes after contentEn in the argument list, unlike the five-argument
        // constructor. Keep callers in step with this order.
        super();

        this.id = id;
        this.date = date;
        this.dateEn = dateEn;
        this.content = content;
        this.title = title;
        this.titleEn = titleEn;
        this.contentEn = contentEn;
        this.shortContent = shortContent;
        this.shortContentEn = shortContentEn;
        this.parent = parent;
        this.modified = modified;
        this.order = order;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) { this.id = id; }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() { return this.title; }

    public void setContent(String content) { this.content = content; }

    public String getContent() {
        return this.content;
    }

    public void setParent(String parent) { this.parent = parent; }

    public String getParent() {
        return this.parent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public String getTitleEn() {
        return this.titleEn;
    }

    public String getContentEn() {
        return this.contentEn;
    }

    public String getDateEn() {
        return this.dateEn;
    }

    public String getModified() {
        return this.modified;
    }

    public String getShortContent() { return this.shortContent; }

    public String getShortContentEn() { return this.shortContentEn; }

    public int getOrder() {
        return this.order;
    }
}
