/*
 * Parses a payment response body through its setters into a result code, balance, gbalance, order
 * id, description and card number. Only result and balance have getters.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class PaymentResult {
    private int result;
    private int balance;
    private int gbalance;
    private String orderId;
    private String description;
    private String cardNumber;

    public PaymentResult(String body) {
        try {
            JSONObject response = new JSONObject(body);
            // A missing "result" gives -1, while the other ints default to 0. If the body is not
            // valid JSON, the constructor throws before this line and result keeps its field
            // default of 0.
            setResult(response.optInt("result", -1));
            setDescription(response.optString("description"));
            setBalance(response.optInt("balance"));
            setGbalance(response.optInt("gbalance"));
            // The card number key is camel-cased "cardNumber", while the order id key is the
            // lower-case "orderid".
            setCardNumber(response.optString("cardNumber"));
            setOrderId(response.optString("orderid"));
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setGbalance(int gbalance) {
        this.gbalance = gbalance;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
