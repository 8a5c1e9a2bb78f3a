package com.example.zgwk.entity;

import java.util.List;

/**
 * Reply of the goods lists: a page of goods with its total count, or the home page's
 * recommended shops and goods types.
 */
public class Root {

    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Goods> dataList;
        private ListInfo listInfo;
        private List<CartData.Data.DataList.Shop> shopList;
        private List<ParametersList> parametersList;

        public List<Goods> getDataList() {
            return dataList;
        }

        public ListInfo getListInfo() {
            return listInfo;
        }

        public List<CartData.Data.DataList.Shop> getShopList() {
            return shopList;
        }

        public List<ParametersList> getParametersList() {
            return parametersList;
        }

        /** totalCount is the number of items over all pages. */
        public static class ListInfo {
            private int totalCount;

            public int getTotalCount() {
                return totalCount;
            }
        }

        /** A goods type: code is sent back as the filter, parameter is its name. */
        public static class ParametersList {
            private String code;
            private String parameter;
            private String color;

            public String getCode() {
                return code;
            }

            public String getParameter() {
                return parameter;
            }

            public String getColor() {
                return color;
            }
        }
    }
}
