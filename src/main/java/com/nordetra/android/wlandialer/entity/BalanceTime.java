/*
 * Turns a JSON reply into a plain holder of a result code, a description, two integer balances, a
 * card number and an order id, read once in the constructor and then exposed through getters and
 * setters.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class BalanceTime {
    private int result;
    private String description;
    private int balance;
    private int gbalance;
    private String cardNumber;
    private String orderid;

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, except result, which
     * becomes -1 when absent. If res is not valid JSON, the exception is logged and every field
     * keeps its Java default, so result reads 0 there, the same as a reply carrying "result":0.
     */
    public BalanceTime(String res) {
        try {
            JSONObject data = new JSONObject(res);
            setResult(data.optInt("result", -1));
            setDescription(data.optString("description"));
            setBalance(data.optInt("balance"));
            setGbalance(data.optInt("gbalance"));
            setCardNumber(data.optString("cardNumber"));
            setOrderid(data.optString("orderid"));
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    public int getResult() {
        return result;
    }

    public void setResult(int reuslt) {
        this.result = reuslt;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getGbalance() {
        return gbalance;
    }

    public void setGbalance(int gbalance) {
        this.gbalance = gbalance;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
