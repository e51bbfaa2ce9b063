/*
 * Static wrappers over the com.abc.pay.client ebus request classes. Each public method creates one
 * request object, fills its dicRequest or queryRequest map with the given strings under fixed
 * keys, calls postRequest, and wraps the returned JSON in a Result. Result reads ReturnCode and
 * ErrorMessage from the reply and keeps the JSON, so callers can read more fields with get, or
 * gunzip a field with getZip. No method here checks its inputs or the return code, so callers must
 * inspect getRetCode themselves.
 */
package org.dalvalio.ext.ebus;

import com.abc.pay.client.JSON;
import com.abc.pay.client.ZipUtil;
import com.abc.pay.client.ebus.BatchRegisterRequest;
import com.abc.pay.client.ebus.FileRegisterRequest;
import com.abc.pay.client.ebus.OutPaymentRequest;
import com.abc.pay.client.ebus.QueryFileRegisterRequest;
import com.abc.pay.client.ebus.SettleRequestPlatForm;
import com.abc.pay.client.ebus.SettleRequestTransfer;
import com.abc.pay.client.ebus.ThirdConfirmSendMQOrderRequest;
import com.abc.pay.client.ebus.TransferOutQueryRequest;
import com.abc.pay.client.ebus.query.CheckSubMerAccDetailRequest;

import java.util.LinkedHashMap;

import org.dalvalio.core.util.StringUtil;

public class TrustPayOperator {

    /**
     * Holds a reply's return code and message together with the reply JSON; get and getZip read
     * from that JSON, so they only work on instances built from a reply, not on ones made with the
     * public two-string constructor.
     */
    public static final class Result {

        private String retCode;

        private String retMsg;

        private JSON retJson;
        
        /**
         * Uses the default keys ReturnCode and ErrorMessage, the ones getResult relies on for
         * every reply in this class.
         */
        private Result(JSON json) {
            this.retJson = json;
            this.retCode = json.GetKeyValue("ReturnCode");
            this.retMsg = json.GetKeyValue("ErrorMessage");
        }

        /**
         * For replies whose code and message sit under keys other than ReturnCode and
         * ErrorMessage.
         */
        private Result(JSON json, String retCodeLabel, String retMsgLabel) {
            this.retJson = json;
            this.retCode = json.GetKeyValue(retCodeLabel);
            this.retMsg = json.GetKeyValue(retMsgLabel);
        }

        public Result(String retCode, String retMsg) {
            this.retCode = retCode;
            this.retMsg = retMsg;
        }

        public String getRetCode() {
            return this.retCode;
        }

        public Result setRetCode(String retCode) {
            this.retCode = retCode;
            return this;
        }

        public String getRetMsg() {
            return this.retMsg;
        }

        public Result setRetMsg(String retMsg) {
            this.retMsg = retMsg;
            return this;
        }

        public JSON getRetJson() {
            return this.retJson;
        }

        /**
         * Returns the raw string stored under key in the reply JSON.
         */
        public String get(String key) {
            return this.retJson.GetKeyValue(key);
        }

        /**
         * An empty or absent value returns "" without calling ZipUtil.gunzip; any other value is
         * passed to gunzip as is.
         */
        public String getZip(String key) {
            String zipString = this.retJson.GetKeyValue(key);
            if (StringUtil.isEmpty(zipString)) {
                return "";
            }
            return ZipUtil.gunzip(zipString);
        }

        private Result setRetJson(JSON retJson) {
            this.retJson = retJson;
            return this;
        }

        @Override
        public String toString() {
            // Shows only code and message, e.g. code C and message M give [C][M]; a null field
            // prints as the text null.
            return String.format("[%s][%s]", retCode, retMsg);
        }
    }

    /**
     * 异步提交订单信息
     */
    public static Result asynBatchUploadOrderInfo(String batchNo, String batchDate, String fileContent) {
        // Sends the whole file content in one request; the outcome is fetched later by
        // queryResult4AsynBatchUploadOrderInfo with the same BatchNo and BatchDate.
        FileRegisterRequest clientRequest = new FileRegisterRequest();
        clientRequest.dicRequest.put("BatchNo", batchNo);	//第三方的商户订单流水号 批次号
        clientRequest.dicRequest.put("BatchDate", batchDate);	//第三方的商户订单日期
        clientRequest.dicRequest.put("FileContent",fileContent);

        JSON json = clientRequest.postRequest();
        return getResult(json);
    }

    /**
     * 同步提交订单信息，包含单笔分账商户信息
     *
     * @param requestNo 流水号
     * @param orderNo 订单号
     * @param orderDate 订单日期
     * @param orderAmount 订单金额
     * @param trnxCode 交易代码
     * @param trnxType 交易类型
     * @param currencyCode 币种
     * @param customId 客户号
     * @param productName 产品名称
     * @param remark 备注
     * @param subSeqNo 顺序号
     * @param subMerchantNo 子商户号
     * @param subMerchantName 子商户名称
     * @param subAmt 子商户金额
     *
     * @return Result
     */
    public static Result synUploadOrderInfoWithSingleSubMerchant(String requestNo, String orderNo, String orderDate,
                                                                 String orderAmount, String trnxCode, String trnxType,
                                                                 String currencyCode, String customId, String productName,
                                                                 String remark, String subSeqNo, String subMerchantNo,
                                                                 String subMerchantName,String subAmt) {
        BatchRegisterRequest request = new BatchRegisterRequest();
        // The ten order fields are passed through unchanged, amounts included, so their string
        // formats are up to the caller.
        request.dicRequest.put("RequestNo", requestNo);
        request.dicRequest.put("OrderNo", orderNo);	//第三方的商户订单流水号
        request.dicRequest.put("OrderDate", orderDate);	//第三方的商户订单日期
        request.dicRequest.put("OrderAmount", orderAmount);	//第三方的商户订单金额
        request.dicRequest.put("TrnxCode", trnxCode);
        request.dicRequest.put("TrnxType", trnxType);
        request.dicRequest.put("CurrencyCode", currencyCode);
        request.dicRequest.put("CustomId", customId);
        request.dicRequest.put("ProductName", productName);
        request.dicRequest.put("Remark", remark);

        // A raw LinkedHashMap keeps the four sub-merchant fields in insertion order; it is stored
        // under index 1 because this method carries exactly one sub-merchant.
        LinkedHashMap map = new LinkedHashMap();
        map.put("SeqNo", subSeqNo);
        map.put("SubMerchantNo", subMerchantNo);
        map.put("SubMerchantName", subMerchantName);
        map.put("SubAmt", subAmt);
        request.dicOrderData.put(1, map);

        JSON json = request.postRequest();
        return getResult(json);
    }

    /**
     * 当订单支付完成后下发该批订单的资金流入流向信息
     * @return Result
     */
    public static Result synConfirmOrderInfo(String requestNo, String orderNo, String remark,
                                             String merchantId, String orderAmount) {
        ThirdConfirmSendMQOrderRequest clientRequest = new ThirdConfirmSendMQOrderRequest();
        clientRequest.dicRequest.put("OrderNo",orderNo);	//第三方的商户订单流水号
        // requestNo is sent under the key BatchNo, not RequestNo.
        clientRequest.dicRequest.put("BatchNo",requestNo);	//第三方的批次号
        clientRequest.dicRequest.put("Remark",remark);	    //备注
        LinkedHashMap map=new LinkedHashMap();
        map.put("SplitMerchantID",merchantId);	            //分账商户号
        map.put("SplitAmount",orderAmount);	                //交易金额
        // A single split entry at index 1, sending the whole orderAmount to merchantId.
        clientRequest.dicSplitAccInfo.put(1,map);
        JSON json = clientRequest.postRequest();
        return getResult(json);
    }

    /**
     * 子商户出款
     * @return Result
     */
    public static Result outPayment(String subMerId, String account, String accountName, String trxAmount,
                                    String drawingFlag, String orderNo, String remark, String recBankNo) {
        // All eight fields are passed through as given; nothing checks the amount or the drawing
        // flag.
        OutPaymentRequest clientRequest = new OutPaymentRequest();
        clientRequest.dicRequest.put("SubMerId", subMerId); //子商户号
        clientRequest.dicRequest.put("Account", account); //转账账户
        clientRequest.dicRequest.put("AccountName", accountName);  //转账账户名称
        clientRequest.dicRequest.put("TrxAmount", trxAmount); //转账金额
        clientRequest.dicRequest.put("DrawingFlag", drawingFlag); //转账类型
        clientRequest.dicRequest.put("OrderNo",orderNo);  //转账流水号
        clientRequest.dicRequest.put("Remark", remark);  //摘要
        clientRequest.dicRequest.put("RecBankNo", recBankNo);  //收款人行号
        JSON json = clientRequest.postRequest();
        return getResult(json);
    }

    /**
     * 出款订单查询
     */
    public static Result outPaymentQuery(String subMerId, String orderNo) {
        // This request uses queryRequest rather than dicRequest; with orderNo A1 and subMerId M9
        // the TransferNo sent is A1M9.
        TransferOutQueryRequest transferQueryRequest = new TransferOutQueryRequest();
        //该字段值为出款时OrderNo与SubMerId两字段的拼接值
        transferQueryRequest.queryRequest.put("TransferNo", orderNo + subMerId);
        JSON json = transferQueryRequest.postRequest();
        return getResult(json);
    }

    /**
     * 提交订单信息，查询等待异步请求处理的结果
     */
    public static Result queryResult4AsynBatchUploadOrderInfo(String batchNo, String batchDate) {
        QueryFileRegisterRequest clientRequest = new QueryFileRegisterRequest();
        clientRequest.dicRequest.put("BatchNo", batchNo);
        clientRequest.dicRequest.put("BatchDate", batchDate);
        // Sets ZIP to "1", as the two statement downloads do; Result.getZip gunzips a field's
        // value from such replies.
        clientRequest.dicRequest.put("ZIP","1");

        JSON json = clientRequest.postRequest();
        return getResult(json);
    }

    /**
     * 下载平台明细清单
     *
     * @param settleDate 对账日期
     */
    public static Result downloadPlatformStatementDetail(String settleDate) {
        // Requests the platform statement detail for one settleDate, with ZIP set to "1".
        SettleRequestPlatForm settleRequestPlatForm = new SettleRequestPlatForm();
        settleRequestPlatForm.dicRequest.put("SettleDate", settleDate);
        settleRequestPlatForm.dicRequest.put("ZIP","1");
        JSON json = settleRequestPlatForm.postRequest();
        return getResult(json);
    }

    /**
     * 下载对账文件(出款)
     *
     * @param settleDate 对账日期
     */
    public static Result downloadCheckDetailRecords4OutPay(String settleDate) {
        // Same request shape as the platform statement, but through SettleRequestTransfer for
        // outgoing payments.
        SettleRequestTransfer settleRequestTransfer = new SettleRequestTransfer();
        settleRequestTransfer.dicRequest.put("SettleDate", settleDate);
        settleRequestTransfer.dicRequest.put("ZIP","1");
        JSON json = settleRequestTransfer.postRequest();
        return getResult(json);
    }

    /**
     * 子商户交易接口
     * @param subMerchantId 子商户号
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    public static Result qrySubMerchantTradeDetail(String subMerchantId, String startDate, String endDate) {

        // Unlike the statement downloads, this request sets no ZIP entry, only the sub-merchant
        // number and the date range.
        CheckSubMerAccDetailRequest request = new CheckSubMerAccDetailRequest();
        request.dicRequest.put("SubMerchantNo", subMerchantId);
        request.dicRequest.put("StartDate", startDate);
        request.dicRequest.put("EndDate", endDate);

        JSON json = request.postRequest();
        return getResult(json);
    }

    /**
     * Every public request method passes its reply here, so each Result reads the default keys;
     * postRequest must return a non-null JSON, since the constructor reads from it at once.
     */
    private static Result getResult(JSON json) {
        return new Result(json);
    }
}
