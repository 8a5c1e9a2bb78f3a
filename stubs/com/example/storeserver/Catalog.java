// Stands in for the store backend's database: the data of catalog.json, changed in memory by the endpoints.
package com.example.storeserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalog as Gson reads it from catalog.json. Users, their addresses and orders are changed
 * in place while the server runs; every server instance loads its own copy.
 */
class Catalog {
    List<Category> categories;
    List<Named> brands;
    List<Shop> shops;
    List<GoodsItem> goods;
    List<Banner> banners;
    List<GoodsType> goodsTypes;
    List<User> users;

    static Catalog load() {
        InputStream in = StoreServer.class.getResourceAsStream("catalog.json");
        if (in == null) {
            throw new IllegalStateException("catalog.json is not on the classpath beside StoreServer");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalog.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static class Category {
        int id;
        String name;
        List<SubCategory> list;
    }

    static class SubCategory {
        String id;
        String name;
    }

    static class Named {
        int id;
        String name;
    }

    static class Shop {
        int shopId;
        String shopName;
        String shopDesc;
        String phone;
        String path;
        /** Shown on the order confirmation; null = the shop issues no invoices. */
        String orderInvoiceType;
    }

    static class GoodsItem {
        int goodsId;
        int shopId;
        String goodsName;
        String url;
        int fir;
        String sec;
        int brand;
        int activationType;
        int status;
        int salesCount;
        /** The former price, struck through by the app; 0 = none. */
        double goodsPrice;
        /** Code of the home screen goods type this goods is recommended under. */
        String homeType;
        List<String> headImgs;
        List<String> skuParamKeys;
        List<Sku> skus;
        List<Tier> discountList;
        /** Regions delivered to; null = nationwide. */
        List<String> sendScope;
    }

    static class Sku {
        int id;
        String url;
        double skuPrice;
        int inventoryCount;
        /** Values in the order of the goods' skuParamKeys. */
        List<String> params;
    }

    static class Tier {
        int beginCount;
        int endCount;
        double discount;
    }

    static class Banner {
        int type;
        String url;
        String linkUrl;
    }

    static class GoodsType {
        String code;
        String parameter;
        String color;
    }

    static class User {
        int id;
        String phone;
        String password;
        String memberType;
        String aliasName;
        String email;
        String provinceName;
        String cityName;
        String districtName;
        String detailAddress;
        List<Address> addresses = new ArrayList<>();
        /** Orders of the catalog; moved to the server's order list when it starts. */
        List<Order> orders;
        /** goodsSkuId to amount, in the order the SKUs were first added. */
        transient Map<Integer, Integer> cart = new LinkedHashMap<>();
    }

    static class Address {
        int id;
        String consignee;
        String phone;
        String telPhone;
        String provinceName;
        String cityName;
        String districtName;
        String detailAddress;
        String zipCode;
        String isDefault;

        Address copy() {
            Address a = new Address();
            a.id = id;
            a.consignee = consignee;
            a.phone = phone;
            a.telPhone = telPhone;
            a.provinceName = provinceName;
            a.cityName = cityName;
            a.districtName = districtName;
            a.detailAddress = detailAddress;
            a.zipCode = zipCode;
            a.isDefault = isDefault;
            return a;
        }
    }

    /** A main order: what the buyer submitted at once, one sub-order per shop. */
    static class Order {
        String mainOrderCode;
        /** Catalog only: the state given to all sub-orders. */
        int status;
        int addressId;
        List<SubOrder> shops;
        transient int userId;
        transient Address address;
        transient long created;
    }

    static class SubOrder {
        String orderCode;
        int shopId;
        String remark;
        /** Invoice head and content; both null = no invoice. */
        String title;
        String content;
        List<Line> lines;
        transient int status;
        transient int invoiceId;
    }

    static class Line {
        int goodsSkuId;
        int amount;
        /** Price and tier discount when the order was placed. */
        transient double skuPrice;
        transient double discount;
    }
}
