/*
 * The one callback behind ComposerBar's send button. ComposerBar passes the field's whole text,
 * spaces included, and clears the field only when the callback returns true.
 */
package com.wellaren.fragment;

public interface ComposerListener {
    /** Called with the composed text; true when the composer may clear it. */
    boolean onSend(String text);
}
