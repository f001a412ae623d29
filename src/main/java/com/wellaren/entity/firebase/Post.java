/*
 * A data class for one feed post with getters only, so code outside can read a post but never set
 * its fields. Which fields matter depends on type. A field that nothing fills keeps its Java
 * default: null for objects and 0 for likeCount. getMedias returns the held list itself, so a
 * change made through it shows in the post.
 */
package com.wellaren.entity.firebase;

import com.google.firebase.Timestamp;

import java.util.List;

/** A post of the feed, as Firestore stores it. */
public class Post {
    private String postId;
    /** ARTICLE (a link with title, snippet and thumbnail) or IMAGE (up to nine images). */
    private String type;
    private String title;
    private String snippet;
    private String thumbnail;
    /**
     * One entry per image; the screen test expects four entries to give four grid cells.
     */
    private List<String> medias;
    private Timestamp createdTime;
    private String userId;
    private String userDispName;
    private String content;
    private String publisherName;
    private String publisherIconLink;
    private String link;
    /**
     * A primitive long, so a missing count reads as 0, never null.
     */
    private long likeCount;

    public String getPostId() {
        return postId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<String> getMedias() {
        return medias;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserDispName() {
        return userDispName;
    }

    public String getContent() {
        return content;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPublisherIconLink() {
        return publisherIconLink;
    }

    public String getLink() {
        return link;
    }

    public long getLikeCount() {
        return likeCount;
    }
}
