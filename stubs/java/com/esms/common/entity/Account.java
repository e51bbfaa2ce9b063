/*
 * Stand-in for the SMS vendor SDK class of the same name, which no registry serves: written from
 * MessageHelper's calls. The gateway account that a pack is sent under.
 */
package com.esms.common.entity;

public class Account {

    private final String name;

    private final String password;

    public Account(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
