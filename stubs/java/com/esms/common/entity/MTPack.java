/*
 * Stand-in for the SMS vendor SDK class of the same name, which no registry serves: written from
 * MessageHelper's calls. One batch of messages, sent whole by PostMsg.post.
 */
package com.esms.common.entity;

import com.esms.MessageData;

import java.util.List;
import java.util.UUID;

public class MTPack {

    public enum MsgType {
        SMS
    }

    public enum SendType {
        MASS
    }

    private UUID batchID;

    private String batchName;

    private MsgType msgType;

    private int bizType;

    private boolean distinctFlag;

    private SendType sendType;

    private List<MessageData> msgs;

    public void setBatchID(UUID batchID) {
        this.batchID = batchID;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setDistinctFlag(boolean distinctFlag) {
        this.distinctFlag = distinctFlag;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public void setMsgs(List<MessageData> msgs) {
        this.msgs = msgs;
    }
}
