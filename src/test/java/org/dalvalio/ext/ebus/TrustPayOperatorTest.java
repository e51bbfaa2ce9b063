package org.dalvalio.ext.ebus;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.dalvalio.ext.ebus.TrustPayOperator.Result;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;

class TrustPayOperatorTest {

    @AfterEach
    void clearUrl() {
        System.clearProperty("trustpay.url");
    }

    @Test
    void sentFieldsComeBackFromTheBank() throws Exception {
        HttpServer bank = StandInServer.start(0);
        System.setProperty("trustpay.url", "http://127.0.0.1:" + bank.getAddress().getPort() + "/");
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("订单|100.00".getBytes(StandardCharsets.UTF_8));
            }
            Result upload = TrustPayOperator.asynBatchUploadOrderInfo("B001", "20201219",
                    Base64.getEncoder().encodeToString(zipped.toByteArray()));
            assertEquals("0000", upload.getRetCode());
            assertEquals("B001", upload.get("BatchNo"));
            assertEquals("订单|100.00", upload.getZip("FileContent"));
            assertEquals("", upload.getZip("Absent"));

            Result payout = TrustPayOperator.outPayment("M01", "6222", "Name", "9.99", "1", "O01", "r", "103");
            assertEquals("0000", payout.getRetCode());
            assertEquals("9.99", payout.get("TrxAmount"));

            Result statement = TrustPayOperator.downloadPlatformStatementDetail("20201219");
            assertEquals("SettleRequestPlatForm", statement.get("RequestName"));
            assertEquals("20201219", statement.get("SettleDate"));
        } finally {
            bank.stop(0);
        }
    }

    @Test
    void unreachableBankGivesAFailureCode() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("trustpay.url", "http://127.0.0.1:" + port + "/");
        Result result = TrustPayOperator.outPaymentQuery("M01", "O01");
        assertNotEquals("0000", result.getRetCode());
        assertFalse(result.getRetMsg().isEmpty());
    }
}
