/*
 * Holds a reply as a code plus a Data with three parts: a list of addresses, one single address of
 * the same type, and a list of per-shop invoice settings. Only a few fields have setters, for
 * values the client changes after parsing.
 */
package com.example.zgwk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the address list and of the order confirmation (default address and the shops'
 * invoice settings).
 */
public class AddressList {

    /**
     * Kept as text, so a success check compares strings such as "200".
     */
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static, unlike CartData's inner classes, so its objects need no enclosing AddressList.
     */
    public static class Data {
        private List<DataList> dataList;
        private DataList address;
        private List<InvoinceList> invoinceList;

        public List<DataList> getDataList() {
            return dataList;
        }

        public DataList getAddress() {
            return address;
        }

        public List<InvoinceList> getInvoinceList() {
            return invoinceList;
        }

        /** One shipping address; isDefault is "1" or "0". Passed between screens as an extra. */
        public static class DataList implements Serializable {
            /**
             * A fixed id keeps the serialized form from depending on a computed default.
             */
            private static final long serialVersionUID = 1L;

            /**
             * id is a number, while both phone fields and zipCode are kept as text.
             */
            private int id;
            private String consignee;
            private String phone;
            private String telPhone;
            private String provinceName;
            private String cityName;
            private String districtName;
            private String detailAddress;
            private String zipCode;
            private String isDefault;

            public int getId() {
                return id;
            }

            public String getConsignee() {
                return consignee;
            }

            public String getPhone() {
                return phone;
            }

            public String getTelPhone() {
                return telPhone;
            }

            public String getProvinceName() {
                return provinceName;
            }

            public String getCityName() {
                return cityName;
            }

            public String getDistrictName() {
                return districtName;
            }

            public String getDetailAddress() {
                return detailAddress;
            }

            public String getZipCode() {
                return zipCode;
            }

            public String getIsDefault() {
                return isDefault;
            }

            /**
             * Lets the client change the "1" or "0" flag of an entry in place.
             */
            public void setIsDefault(String isDefault) {
                this.isDefault = isDefault;
            }
        }

        /** A shop's invoice setting; orderInvoiceType is the text shown for it. */
        public static class InvoinceList {
            /**
             * An int, like the shopId of CartData rows, so the two compare directly.
             */
            private int shopId;
            private String orderInvoiceType;

            public int getShopId() {
                return shopId;
            }

            public String getOrderInvoiceType() {
                return orderInvoiceType;
            }

            /**
             * Lets the shown invoice text be replaced on the client.
             */
            public void setOrderInvoiceType(String orderInvoiceType) {
                this.orderInvoiceType = orderInvoiceType;
            }
        }
    }
}
