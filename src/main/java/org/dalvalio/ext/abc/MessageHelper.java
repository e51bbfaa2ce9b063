/*
 * Builds and posts one SMS to a single phone number through the com.esms PostMsg client. A caller
 * gets an instance from a createMessageHelper factory, which rejects an empty phone number, then
 * chains setters for account, password, the two host addresses and ports, and the batch name, and
 * finally calls send. send logs the settings and checks each connection setting, then packs the
 * number and content into an MTPack and posts it. A failed check or a failed post surfaces as a
 * JingException. The instance keeps its settings, so send can be called again with new content.
 */
package org.dalvalio.ext.abc;

import com.esms.MessageData;
import com.esms.PostMsg;
import com.esms.common.entity.Account;
import com.esms.common.entity.MTPack;

import java.util.ArrayList;
import java.util.UUID;

import org.dalvalio.core.lang.ExceptionHandler;
import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.core.util.StringUtil;

/**
 * 功能：发送短信
 */
public class MessageHelper {

    private static final JingLogger LOGGER = JingLogger.getLogger(MessageHelper.class);

    private String account;

    private String password;

    private String cmHostIp;

    /**
     * -1 means unset; send rejects exactly -1, so 0 or other negative values pass its check.
     */
    private int cmHostPort = -1;

    private String wsHostIp;

    /**
     * Same -1 sentinel as cmHostPort.
     */
    private int wsHostPort = -1;

    private String batchName;

    /**
     * Fixed at construction; both constructors reject it when StringUtil.isEmpty holds, so it
     * cannot later be changed.
     */
    private final String phoneNumber;

    /**
     * Set by the two-argument constructor, left unset by the one-argument one, and overwritten on
     * every send call.
     */
    private String content;

    private MessageHelper(String phoneNumber,
                          String content) throws JingException {
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(phoneNumber), "Invalid phone number");
        this.phoneNumber = phoneNumber;
        this.content = StringUtil.ifEmpty(content);
    }

    private MessageHelper(String phoneNumber) throws JingException {
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(phoneNumber), "Invalid phone number");
        this.phoneNumber = phoneNumber;
    }

    public static MessageHelper createMessageHelper(String phoneNumber, String content) throws JingException {
        return new MessageHelper(phoneNumber, content);
    }
    
    public static MessageHelper createMessageHelper(String phoneNumber) throws JingException {
        return new MessageHelper(phoneNumber);
    }

    public MessageHelper setAccount(String account) {
        this.account = account;
        return this;
    }

    public MessageHelper setPassword(String password) {
        this.password = password;
        return this;
    }

    public MessageHelper setCmHostIp(String cmHostIp) {
        this.cmHostIp = cmHostIp;
        return this;
    }

    public MessageHelper setCmHostPort(int cmHostPort) {
        this.cmHostPort = cmHostPort;
        return this;
    }

    public MessageHelper setWsHostIp(String wsHostIp) {
        this.wsHostIp = wsHostIp;
        return this;
    }

    public MessageHelper setWsHostPort(int wsHostPort) {
        this.wsHostPort = wsHostPort;
        return this;
    }

    public MessageHelper setBatchName(String batchName) {
        this.batchName = batchName;
        return this;
    }

    /**
     * The content is replaced before anything else, so send(String) also changes what a later
     * send() sends.
     */
    public MessageHelper send(String message) throws JingException {
        this.content = StringUtil.ifEmpty(message);
        LOGGER.debug("Start to send message...");
        LOGGER.debug("[account: {}]", account);
        // The password itself is never logged; a fixed mask is printed in its place.
        LOGGER.debug("[password: {}]", "******");
        LOGGER.debug("[cmHostIp: {}]", cmHostIp);
        LOGGER.debug("[cmHostPort: {}]", cmHostPort);
        LOGGER.debug("[wsHostIp: {}]", wsHostIp);
        LOGGER.debug("[wsHostPort: {}]", wsHostPort);
        LOGGER.debug("[batchName: {}]", batchName);
        LOGGER.debug("[phoneNumber: {}]", phoneNumber);
        LOGGER.debug("[content: {}]", content);
        // The checks come after logging, so the debug log still shows which field was missing when
        // the exception is thrown.
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(account), "Invalid account");
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(password), "Invalid password");
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(cmHostIp), "Invalid cmHostIp");
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(wsHostIp), "Invalid wsHostIp");
        ExceptionHandler.publishIfMatch(StringUtil.isEmpty(batchName), "Invalid batchName");
        // Ports are only compared with the -1 sentinel, not checked for range.
        ExceptionHandler.publishIfMatch(-1 == cmHostPort, "Invalid cmHostPort");
        ExceptionHandler.publishIfMatch(-1 == wsHostPort, "Invalid wsHostPort");
        Account ac = new Account(account, password);
        PostMsg pm = new PostMsg();
        pm.getCmHost().setHost(cmHostIp, cmHostPort);
        pm.getWsHost().setHost(wsHostIp, wsHostPort);
        MTPack pack = new MTPack();
        // A fresh random UUID on each call, so repeated sends form distinct batches even under the
        // same batch name.
        pack.setBatchID(UUID.randomUUID()); //获取唯一标识符
        pack.setBatchName(batchName);
        pack.setMsgType(MTPack.MsgType.SMS); //发送短信
        pack.setBizType(0);
        pack.setDistinctFlag(false);
        ArrayList<MessageData> messages = new ArrayList<MessageData>();
        pack.setSendType(MTPack.SendType.MASS);
        // The list always holds exactly one entry, this instance's number and content, even though
        // the send type is MASS.
        messages.add(new MessageData(phoneNumber, content));//向指定号码发送对应短信
        pack.setMsgs(messages);
        // A post failure is passed on, so callers can tell a failed delivery from a sent one.
        try {
            pm.post(ac, pack);
            LOGGER.debug("Success to send message");
        } catch(Exception e) {
            throw new JingException(e, "Failed to send message");
        }
        // Returns this so further sends can be chained on the same settings.
        return this;
    }

    /**
     * Re-sends the stored content; send then passes it through StringUtil.ifEmpty again before
     * posting.
     */
    public MessageHelper send() throws JingException {
        return send(this.content);
    }
}
