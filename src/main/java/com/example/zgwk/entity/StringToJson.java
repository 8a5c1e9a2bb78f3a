package com.example.zgwk.entity;

import java.util.Set;

/**
 * Builds the JSON arrays an order submit sends: the SKUs with their counts and each shop's
 * remark and invoice.
 */
public class StringToJson {

    private Set<SkuCounts> skuCounts;

    public void setSkuCounts(Set<SkuCounts> skuCounts) {
        this.skuCounts = skuCounts;
    }

    /** Serialised as {"goodsSkuId":..,"goodsCount":..}. */
    public class SkuCounts {
        private int goodsSkuId;
        private int goodsCount;

        public SkuCounts(int goodsSkuId, int goodsCount) {
            this.goodsSkuId = goodsSkuId;
            this.goodsCount = goodsCount;
        }
    }

    /** A shop's remark and invoice (title = head, content); null members are left out. */
    public class ShopRemarks {
        private int shopId;
        private String remark;
        private String title;
        private String content;

        public ShopRemarks(int shopId, String remark) {
            this.shopId = shopId;
            this.remark = remark;
        }

        public ShopRemarks(int shopId, String title, String content) {
            this.shopId = shopId;
            this.title = title;
            this.content = content;
        }

        public int getShopId() {
            return shopId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
