package com.example.zgwk.entity;

import java.util.List;

/**
 * Reply of a shop's index page: the shop and its groups of goods, one group per grid.
 */
public class SotreDetail {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private CartData.Data.DataList.Shop shop;
        private List<DataList> dataList;

        public CartData.Data.DataList.Shop getShop() {
            return shop;
        }

        public List<DataList> getDataList() {
            return dataList;
        }

        public static class DataList {
            private List<Goods> list;

            public List<Goods> getList() {
                return list;
            }
        }
    }
}
