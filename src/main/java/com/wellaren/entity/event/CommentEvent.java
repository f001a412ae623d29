/*
 * Carries no fields, so an instance says nothing beyond its own type.
 */
package com.wellaren.entity.event;

public class CommentEvent {
}
