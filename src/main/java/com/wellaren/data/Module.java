/*
 * A named section whose name is fixed when it is constructed and can only be read afterwards.
 */
package com.wellaren.data;

/** A section of the app that posts belong to. */
public class Module {
    private final String name;

    public Module(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
