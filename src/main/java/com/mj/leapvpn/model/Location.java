/*
 * Holds a location's id, its parent's id and its display name, all set by the constructor and kept
 * as public mutable fields.
 */
package com.mj.leapvpn.model;

/**
 * 位置
 */
public class Location {
    public int id;
    public int parentId;
    public String name;

    public Location(int id, int parentId, String name) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }
}
