/*
 * Holds one Post in a public, mutable field that is null until someone sets it.
 */
package com.wellaren.entity.event;

import com.wellaren.entity.firebase.Post;

public class PostEvent {
    public Post post;
}
