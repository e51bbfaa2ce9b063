/*
 * Stand-in for the SMS vendor SDK class of the same name, which no registry serves: written from
 * MessageHelper's calls. One message: the number and its text.
 */
package com.esms;

public class MessageData {

    private final String phone;

    private final String content;

    public MessageData(String phone, String content) {
        this.phone = phone;
        this.content = content;
    }
}
