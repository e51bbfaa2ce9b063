/*
 * Stand-in for the bank TrustPay SDK request of the same name, which no registry serves: written
 * from TrustPayOperator's calls. Its fields go in queryRequest.
 */
package com.abc.pay.client.ebus;

import com.abc.pay.client.TrxRequest;

import java.util.LinkedHashMap;

public class TransferOutQueryRequest extends TrxRequest {

    public final LinkedHashMap<String, String> queryRequest = new LinkedHashMap<>();
}
