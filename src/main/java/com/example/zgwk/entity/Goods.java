/*
 * Holds one goods record as plain fields, with getters for every member except priceAmount and
 * setters only for what the client changes: the SKU id, name, picture url, SKU price, amount,
 * activation type, discount, price total, checked flag, and the SKU and discount lists. Nested
 * types carry the lists of the goods detail: the seller, the chosen SKU parameters, the price
 * tiers, head pictures, delivery areas, the SKUs with their parameters, and the SKU table's
 * header. Common.changePriceByCount reads discountList to find the tier discount for a given
 * count.
 */
package com.example.zgwk.entity;

import java.util.List;

/**
 * One goods entry as the server sends it: a goods card, a cart line, an order line or the full
 * goods detail. Each reply fills only the members it has. checked and priceAmount are set on the
 * client only.
 */
public class Goods {

    /**
     * goodsId has no setter, so it keeps what the reply holds; goodsSkuId, next, can be changed on
     * the client.
     */
    private int goodsId;
    private int goodsSkuId;
    private String goodsName;
    private String url;
    /**
     * minPrice and maxPrice have no setters; a reply that leaves them out keeps them at 0.0.
     */
    private double minPrice;
    private double maxPrice;
    /**
     * goodsPrice and skuPrice are separate members, and only skuPrice can be overwritten on the
     * client.
     */
    private double goodsPrice;
    private double skuPrice;
    /**
     * Setting amount does not update priceAmount or discount; those change only through their own
     * setters.
     */
    private int amount;
    private int inventoryCount;
    private int activationType;
    private int status;
    private int salesCount;
    private String detailUrl;
    private String argUrl;
    /**
     * orderCode, productPrice, discountAmount and discountPrice have getters only, so a reply that
     * leaves them out keeps them at null or 0.0.
     */
    private String orderCode;
    private double productPrice;
    private double discountAmount;
    private double discountPrice;
    /**
     * setDiscount stores any value unchecked; changePriceByCount yields values on the ten-point
     * scale, with 10 when no tier matches.
     */
    private double discount;
    private double priceAmount;
    /**
     * checked starts false, the default of a boolean, and changes only through setChecked.
     */
    private boolean checked;
    /**
     * Each object and list member is null when the reply has none of it, so callers check before
     * use, as changePriceByCount does for discountList.
     */
    private Shops shops;
    private List<SkuList> skuList;
    private List<DiscountList> discountList;
    private List<HeadImgs> headImgs;
    private List<SendScope> sendScopeList;
    private List<GoodsSkuList> goodsSkuList;
    private List<SkuParamKeyValues> skuParamKeyValues;

    public int getGoodsId() {
        return goodsId;
    }

    public int getGoodsSkuId() {
        return goodsSkuId;
    }

    public void setGoodsSkuId(int goodsSkuId) {
        this.goodsSkuId = goodsSkuId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public double getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(double skuPrice) {
        this.skuPrice = skuPrice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getInventoryCount() {
        return inventoryCount;
    }

    public int getActivationType() {
        return activationType;
    }

    public void setActivationType(int activationType) {
        this.activationType = activationType;
    }

    public int getStatus() {
        return status;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getArgUrl() {
        return argUrl;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setPriceAmount(double priceAmount) {
        this.priceAmount = priceAmount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Shops getShops() {
        return shops;
    }

    public List<SkuList> getSkuList() {
        return skuList;
    }

    /**
     * Replaces the whole list reference and leaves the old list unchanged.
     */
    public void setSkuList(List<SkuList> skuList) {
        this.skuList = skuList;
    }

    public List<DiscountList> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<DiscountList> discountList) {
        this.discountList = discountList;
    }

    public List<HeadImgs> getHeadImgs() {
        return headImgs;
    }

    public List<SendScope> getSendScopeList() {
        return sendScopeList;
    }

    public List<GoodsSkuList> getGoodsSkuList() {
        return goodsSkuList;
    }

    public List<SkuParamKeyValues> getSkuParamKeyValues() {
        return skuParamKeyValues;
    }

    /** The shop that sells the goods (goods detail). */
    public static class Shops {
        private int shopId;
        private String shopName;
        private String shopTel;
        private String shopThumbImage;

        public int getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopTel() {
            return shopTel;
        }

        public String getShopThumbImage() {
            return shopThumbImage;
        }
    }

    /** One chosen parameter of a SKU, e.g. colour: red. */
    public class SkuList {
        private String parameterName;
        private String parameterValue;

        public String getParameterName() {
            return parameterName;
        }

        public void setParameterName(String parameterName) {
            this.parameterName = parameterName;
        }

        public String getParameterValue() {
            return parameterValue;
        }

        public void setParameterValue(String parameterValue) {
            this.parameterValue = parameterValue;
        }
    }

    /** A price tier: from beginCount to endCount pieces the discount applies (ten-point scale). */
    public static class DiscountList {
        /**
         * Both ends are inclusive, because changePriceByCount tests count >= beginCount and count
         * <= endCount. For example, with tiers 1 to 9 and 10 to 99, a count of 10 takes the second
         * tier's discount. Where tiers overlap, the first in list order wins.
         */
        private int beginCount;
        private int endCount;
        private double discount;

        public int getBeginCount() {
            return beginCount;
        }

        public int getEndCount() {
            return endCount;
        }

        public double getDiscount() {
            return discount;
        }
    }

    public static class HeadImgs {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class SendScope {
        private String addressName;

        public String getAddressName() {
            return addressName;
        }
    }

    /** One SKU of the goods detail; amount is the count chosen on the client. */
    public class GoodsSkuList {
        private int id;
        private String url;
        private double skuPrice;
        private int inventoryCount;
        /**
         * amount defaults to 0 and is the only SKU member with a setter, so a count chosen on the
         * client is kept here until it is read back.
         */
        private int amount;
        private List<GoodsSkuParameterList> goodsSkuParameterList;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public double getSkuPrice() {
            return skuPrice;
        }

        public int getInventoryCount() {
            return inventoryCount;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public List<GoodsSkuParameterList> getGoodsSkuParameterList() {
            return goodsSkuParameterList;
        }

        public class GoodsSkuParameterList {
            private String parameterName;
            private String parameterValue;

            public String getParameterName() {
                return parameterName;
            }

            public String getParameterValue() {
                return parameterValue;
            }
        }
    }

    /** A header column of the SKU table, in the order of each SKU's parameter list. */
    public static class SkuParamKeyValues {
        private String skuParamKey;

        public String getSkuParamKey() {
            return skuParamKey;
        }
    }
}
