/*
 * JSON reply holder: a code, a msg and a Data with totalRecord and a list of DataList rows. One
 * row type serves several replies, so each reply sets only its own fields. Data, DataList, Shop
 * and OrderInvoice are inner, non-static classes, so each object belongs to an object of the class
 * around it. The setters cover values the client edits, such as checked, remark and goodsList.
 */
package com.example.zgwk.entity;

import java.util.List;

/**
 * A paged list of shops or order rows: the cart (grouped by shop), the order centre, the shop
 * search and the home banner. Also the reply type of cart and order actions that send only code.
 */
public class CartData {

    /**
     * Kept as text, like msg, so checks compare strings.
     */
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

    /**
     * Inner class: building one outside parsing needs a CartData, as in cartData.new Data().
     */
    public class Data {
        /**
         * Count of records over all pages, so it can be larger than the size of dataList for one
         * page.
         */
        private int totalRecord;
        private List<DataList> dataList;

        public int getTotalRecord() {
            return totalRecord;
        }

        public List<DataList> getDataList() {
            return dataList;
        }

        /**
         * One row: a shop of the cart or of the shop search, an order of the order centre or a
         * banner image. checked is set on the client only.
         */
        public class DataList {
            private int shopId;
            private String shopName;
            private String shopThumbImage;
            private String phone;
            private String remark;
            /**
             * Not in the replies, so it is false after parsing until the client sets it.
             */
            private boolean checked;
            private String url;
            private String linkUrl;
            private int type;
            private int status;
            private String orderCode;
            private String orderCodeOrShopName;
            private double orderAmount;
            /**
             * goodsList and goodsSkuList hold the same element type; only goodsList has a setter,
             * so goodsSkuList changes only through parsing.
             */
            private List<Goods> goodsList;
            private List<Goods> goodsSkuList;

            public int getShopId() {
                return shopId;
            }

            public void setShopId(int shopId) {
                this.shopId = shopId;
            }

            public String getShopName() {
                return shopName;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            public String getShopThumbImage() {
                return shopThumbImage;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public String getUrl() {
                return url;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public String getOrderCode() {
                return orderCode;
            }

            public String getOrderCodeOrShopName() {
                return orderCodeOrShopName;
            }

            public double getOrderAmount() {
                return orderAmount;
            }

            public List<Goods> getGoodsList() {
                return goodsList;
            }

            /**
             * Replaces the reference; the list passed in is not copied.
             */
            public void setGoodsList(List<Goods> goodsList) {
                this.goodsList = goodsList;
            }

            public List<Goods> getGoodsSkuList() {
                return goodsSkuList;
            }

            /** A shop as the home page, the shop index and the order detail send it. */
            public class Shop {
                private int shopId;
                private String shopName;
                private String shopDesc;
                private String path;
                private String phone;
                private String url;
                /**
                 * The getter puts get in front of this field's whole name, hence
                 * getGetMobileAboutShop.
                 */
                private String getMobileAboutShop;
                private String remark;
                /**
                 * invoiceId is a plain number, while orderInvoice holds the head and content as an
                 * object.
                 */
                private int invoiceId;
                private OrderInvoice orderInvoice;
                /**
                 * Its own goods list, separate from the goodsList of the DataList around it.
                 */
                private List<Goods> goodsList;

                public int getShopId() {
                    return shopId;
                }

                public String getShopName() {
                    return shopName;
                }

                public String getShopDesc() {
                    return shopDesc;
                }

                public String getPath() {
                    return path;
                }

                public String getPhone() {
                    return phone;
                }

                public String getUrl() {
                    return url;
                }

                public String getGetMobileAboutShop() {
                    return getMobileAboutShop;
                }

                public String getRemark() {
                    return remark;
                }

                public int getInvoiceId() {
                    return invoiceId;
                }

                public OrderInvoice getOrderInvoice() {
                    return orderInvoice;
                }

                public List<Goods> getGoodsList() {
                    return goodsList;
                }

                /** The invoice head (title) and content of a shop's order. */
                public class OrderInvoice {
                    private String title;
                    private String content;

                    public String getTitle() {
                        return title;
                    }

                    public String getContent() {
                        return content;
                    }
                }
            }
        }
    }
}
