/*
 * Sends one text message through MessageHelper. The helper is created first, then given the
 * account, the password, the CmHost and WsHost address and port pairs, and a batch name by chained
 * setters before send is called. A failed send is logged and swallowed. A failure in
 * createMessageHelper escapes the constructor, because that call sits outside the try.
 */
package org.dalvalio.ext.example;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.ext.abc.MessageHelper;

public class Example4MessageHelper {

    private static final JingLogger LOGGER = JingLogger.getLogger(Example4MessageHelper.class);

    public Example4MessageHelper() throws JingException {
        MessageHelper messageHelper = MessageHelper.createMessageHelper("100****0000");
        try {
            messageHelper
                    .setAccount("****")
                    .setPassword("****")
                    .setCmHostIp("****")
                    .setCmHostPort(8090)
                    .setWsHostIp("****")
                    .setWsHostPort(8088)
                    .setBatchName("Test")
                    .send("Hello world");
        } catch (JingException e) {
            LOGGER.error(e, "Failed to send message");
        }
    }
}
