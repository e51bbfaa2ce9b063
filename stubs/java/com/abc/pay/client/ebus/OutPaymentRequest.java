/*
 * Stand-in for the bank TrustPay SDK request of the same name, which no registry serves: written
 * from TrustPayOperator's calls. Its fields go in dicRequest.
 */
package com.abc.pay.client.ebus;

import com.abc.pay.client.TrxRequest;

public class OutPaymentRequest extends TrxRequest {
}
