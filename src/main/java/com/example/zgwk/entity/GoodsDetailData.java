package com.example.zgwk.entity;

/**
 * Reply of the goods detail (data is the goods) and of adding to the cart (no data).
 */
public class GoodsDetailData {

    private String code;
    private Goods data;

    public String getCode() {
        return code;
    }

    public Goods getData() {
        return data;
    }
}
