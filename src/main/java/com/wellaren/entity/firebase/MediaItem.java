/*
 * Holds one public, mutable mediaId string that is null until someone sets it.
 */
package com.wellaren.entity.firebase;

/** One image of an IMAGE post. */
public class MediaItem {
    public String mediaId;
}
