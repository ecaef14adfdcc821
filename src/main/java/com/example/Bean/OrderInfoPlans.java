/*
 * Serializable holder for an order's fields, filled by Gson through the @SerializedName keys;
 * toString renders all 18 fields on one line.
 */
package com.example.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description:订单信息
 */
public class OrderInfoPlans  implements Serializable {


    @Override
    public String toString() {
        // The label reads OrderInfo rather than the class name. String fields are wrapped in
        // single quotes while numbers and the boolean are not, e.g. appID=3, appEName='x'.
        return "OrderInfo{" +
                "appID=" + appID +
                ", appEName='" + appEName + '\'' +
                ", dayType=" + dayType +
                ", userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", appName='" + appName + '\'' +
                ", orderID='" + orderID + '\'' +
                ", price=" + price +
                ", now='" + now + '\'' +
                ", video=" + video +
                ", isOnline='" + isOnline + '\'' +
                ", questionID=" + questionID +
                ", allTestID=" + allTestID +
                ", childTableID=" + childTableID +
                ", prepayId='" + prepayId + '\'' +
                ", plans_price='" + plans_price + '\'' +
                ", plans_appver='" + plans_appver + '\'' +
                ", wxPayType=" + wxPayType +
                '}';
    }

    @SerializedName("appID")
    public int appID;
    @SerializedName("appEName")
    public String appEName;
    @SerializedName("dayType")
    public int dayType;
    @SerializedName("userID")
    public String userID;
    @SerializedName("userName")
    public String userName;
    @SerializedName("appName")
    public String appName;
    @SerializedName("orderID")
    public String orderID;
    /**
     * price is held as an int while plans_price is held as a String.
     */
    @SerializedName("price")
    public int price;
    @SerializedName("now")
    public String now;
    /**
     * Gson reads a JSON true or false here, and a missing key leaves the default false.
     */
    @SerializedName("video")
    public boolean video;
    @SerializedName("isOnline")
    public String isOnline;
    @SerializedName("questionID")
    public int questionID;
    @SerializedName("allTestID")
    public int allTestID;
    @SerializedName("childTableID")
    public int childTableID;
    /**
     * This is the only field whose JSON key differs from its Java name; it reads "prepay_id".
     */
    @SerializedName("prepay_id")
    public String prepayId;
    @SerializedName("plans_price")
    public String plans_price;
    @SerializedName("plans_appver")
    public String plans_appver;
    @SerializedName("wxPayType")
    public int wxPayType;
}
