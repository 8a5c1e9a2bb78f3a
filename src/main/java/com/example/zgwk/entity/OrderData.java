/*
 * Maps an order detail reply. It reuses the address type of AddressList and the shop type of
 * CartData instead of declaring its own, so a change to either of those types also changes what is
 * read here.
 */
package com.example.zgwk.entity;

import java.util.List;

/**
 * Reply of an order's detail: its state, address, total and the shops it covers.
 */
public class OrderData {

    private String code;
    private String msg;
    private Order data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Order getData() {
        return data;
    }

    public static class Order {
        private int status;
        /**
         * timeRemain is held as the reply's String, not a number, so this class does no arithmetic
         * on it.
         */
        private String timeRemain;
        private double orderAmount;
        private AddressList.Data.DataList orderAddress;
        private List<CartData.Data.DataList.Shop> shopList;

        public int getStatus() {
            return status;
        }

        public String getTimeRemain() {
            return timeRemain;
        }

        public double getOrderAmount() {
            return orderAmount;
        }

        public AddressList.Data.DataList getOrderAddress() {
            return orderAddress;
        }

        public List<CartData.Data.DataList.Shop> getShopList() {
            return shopList;
        }
    }
}
