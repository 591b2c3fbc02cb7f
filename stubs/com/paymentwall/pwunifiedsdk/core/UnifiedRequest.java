// Stands in for Paymentwall's SDK class of this name (Paymentwall is a billing service that can't be
// had here): what a payment asks for, handed to PaymentSelectionActivity in an intent.
package com.paymentwall.pwunifiedsdk.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only amount, itemId and customParams can be read back here; Paymentwall's UnifiedRequest also
 * has getters for its other fields.
 */
public class UnifiedRequest implements Serializable {
    private String pwProjectKey;
    private String pwSecretKey;
    private double amount;
    private String currency;
    private String itemName;
    private String itemId;
    private String userId;
    private int itemResID;
    private int timeout;
    private int signVersion;
    private final HashMap<String, String> customParams = new HashMap<>();
    private final HashMap<String, String> pwlocalParams = new HashMap<>();
    private final ArrayList<String> paymentMethods = new ArrayList<>();

    public void setPwProjectKey(String pwProjectKey) {
        this.pwProjectKey = pwProjectKey;
    }

    public void setPwSecretKey(String pwSecretKey) {
        this.pwSecretKey = pwSecretKey;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setItemResID(int itemResID) {
        this.itemResID = itemResID;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public void addCustomParam(String key, String value) {
        customParams.put(key, value);
    }

    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    public void addPwlocalParams(String key, String value) {
        pwlocalParams.put(key, value);
    }

    public void addBrick() {
        paymentMethods.add("brick");
    }

    public void addMint() {
        paymentMethods.add("mint");
    }

    public void addMobiamo() {
        paymentMethods.add("mobiamo");
    }

    public void addPwLocal() {
        paymentMethods.add("pwlocal");
    }
}
