/*
 * A plain data class that Firestore's object mapping writes and reads through the implicit
 * no-argument constructor, the getters and the setters. Every field except createdTime has a
 * setter. A Comment built in code therefore leaves createdTime null, and Firestore fills it with
 * the server's time when the document is written. postId is an ordinary stored field, so a post's
 * comments are found by a query on postId.
 */
package com.wellaren.entity.firebase;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.ServerTimestamp;

/** A comment on a post, as Firestore stores it in the collection comments. */
public class Comment {
    private String commentId;
    private String postId;
    private String userId;
    private String userDispName;
    private String content;
    /** Left null on write, so that the server stamps it. */
    @ServerTimestamp
    private Timestamp createdTime;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDispName() {
        return userDispName;
    }

    public void setUserDispName(String userDispName) {
        this.userDispName = userDispName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }
}
