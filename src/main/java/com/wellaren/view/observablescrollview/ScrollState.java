/*
 * STOP means the scroll offset at the lift equals the one at the down.
 */
package com.wellaren.view.observablescrollview;

/** Which way a drag moved the content: UP when it scrolled on towards the end, DOWN back towards the top. */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
