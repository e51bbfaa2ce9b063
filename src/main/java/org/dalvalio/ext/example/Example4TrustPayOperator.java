/*
 * Queries TrustPayOperator for sub-merchant trade detail over a one-day range, with equal start
 * and end arguments, and prints the result's DetailTable entry; main only runs the constructor.
 */
package org.dalvalio.ext.example;

import org.dalvalio.ext.ebus.TrustPayOperator;

public class Example4TrustPayOperator {
    public Example4TrustPayOperator() throws Exception {
        TrustPayOperator.Result result = TrustPayOperator.qrySubMerchantTradeDetail("<merchant-id>","20201219","20201219");
        System.out.println(result.get("DetailTable"));
    }

    public static void main(String[] args) throws Exception {
        new Example4TrustPayOperator();
    }
}
