/*
 * Stand-in for the bank TrustPay SDK request of the same name, which no registry serves: written
 * from TrustPayOperator's calls. Its fields go in dicRequest, each order entry in dicOrderData.
 */
package com.abc.pay.client.ebus;

import com.abc.pay.client.TrxRequest;

import java.util.LinkedHashMap;

public class BatchRegisterRequest extends TrxRequest {

    public final LinkedHashMap<Integer, LinkedHashMap> dicOrderData = new LinkedHashMap<>();
}
