/*
 * Holds one article row of a list or favourites response as read-only strings; implementing
 * Serializable lets a whole item be placed in an Intent extra or Bundle.
 */
package com.spark.health.model;

import java.io.Serializable;

/**
 * An article in a list; articleId is set only on favourites.
 */
public class KnowFrgItem implements Serializable {
    private String id;
    private String articleId;
    private String title;
    private String cover;
    private String publishTime;

    public String getId() {
        return id;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
