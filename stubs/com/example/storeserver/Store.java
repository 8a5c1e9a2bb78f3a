// Stands in for the store backend's state: catalog lookups, login tokens and the reply shapes its endpoints share.
package com.example.storeserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything one server instance knows, in memory. The endpoint classes work on it; the server
 * runs one request at a time, so nothing here is locked.
 */
class Store {
    static final String CODE_OK = "200";
    static final String CODE_BAD = "400";
    static final String CODE_TOKEN = "4131";
    static final String CODE_EMOJI = "4008";

    final Catalog catalog;
    final Map<Integer, Catalog.Shop> shops = new LinkedHashMap<>();
    final Map<Integer, Catalog.GoodsItem> goods = new LinkedHashMap<>();
    final Map<Integer, Catalog.Sku> skus = new HashMap<>();
    final Map<Integer, Catalog.GoodsItem> goodsOfSku = new HashMap<>();
    /** Newest first. */
    final List<Catalog.Order> orders = new ArrayList<>();
    /** token to user id; each user keeps only its latest token. */
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, String> currentToken = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    int nextUserId;
    int nextAddressId;
    int nextOrderNumber = 10001;
    int nextInvoiceId = 1;

    Store(Catalog catalog) {
        this.catalog = catalog;
        for (Catalog.Shop s : catalog.shops) {
            shops.put(s.shopId, s);
        }
        for (Catalog.GoodsItem g : catalog.goods) {
            goods.put(g.goodsId, g);
            for (Catalog.Sku k : g.skus) {
                skus.put(k.id, k);
                goodsOfSku.put(k.id, g);
            }
        }
        long now = System.currentTimeMillis();
        for (Catalog.User u : catalog.users) {
            nextUserId = Math.max(nextUserId, u.id + 1);
            for (Catalog.Address a : u.addresses) {
                nextAddressId = Math.max(nextAddressId, a.id + 1);
            }
            if (u.orders != null) {
                for (Catalog.Order o : u.orders) {
                    o.userId = u.id;
                    o.address = findAddress(u, o.addressId).copy();
                    o.created = now;
                    for (Catalog.SubOrder s : o.shops) {
                        s.status = o.status;
                        s.invoiceId = s.title != null || s.content != null ? nextInvoiceId++ : 0;
                        for (Catalog.Line l : s.lines) {
                            Catalog.Sku k = skus.get(l.goodsSkuId);
                            l.skuPrice = k.skuPrice;
                            l.discount = discountFor(goodsOfSku.get(l.goodsSkuId), l.amount);
                        }
                        nextOrderNumber = Math.max(nextOrderNumber, number(s.orderCode) + 1);
                    }
                    nextOrderNumber = Math.max(nextOrderNumber, number(o.mainOrderCode) + 1);
                    orders.add(0, o);
                }
                u.orders = null;
            }
        }
    }

    private static int number(String code) {
        return Integer.parseInt(code.replaceAll("\\D", ""));
    }

    // ---- replies ----

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", CODE_OK);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = ok();
        m.put("data", data);
        return m;
    }

    static Map<String, Object> error(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> bad(String msg) {
        return error(CODE_BAD, msg);
    }

    static Map<String, Object> tokenInvalid() {
        return error(CODE_TOKEN, "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
    }

    static Map<String, Object> obj() {
        return new LinkedHashMap<>();
    }

    // ---- parameters ----

    static int intParam(Map<String, String> p, String key, int fallback) {
        return toInt(p.get(key), fallback);
    }

    static int toInt(String v, int fallback) {
        if (v == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Items of page pageNo (from 1) of size pageSize. */
    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageNo < 1) {
            pageNo = 1;
        }
        if (pageSize < 1) {
            pageSize = 16;
        }
        int from = (pageNo - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static Map<String, Object> listInfo(int totalCount) {
        Map<String, Object> m = obj();
        m.put("totalCount", totalCount);
        return m;
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    // ---- users and tokens ----

    Catalog.User userByPhone(String phone) {
        for (Catalog.User u : catalog.users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Catalog.User userById(int id) {
        for (Catalog.User u : catalog.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** The user the request's token belongs to, or null if the token is missing or no longer valid. */
    Catalog.User user(Map<String, String> p) {
        String token = p.get("token");
        Integer id = token == null ? null : tokens.get(token);
        if (id == null || !token.equals(currentToken.get(id))) {
            return null;
        }
        return userById(id);
    }

    /** A new token for the user; the one it had before stops being valid. */
    String login(Catalog.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        currentToken.put(u.id, token);
        return token;
    }

    static Catalog.Address findAddress(Catalog.User u, int id) {
        for (Catalog.Address a : u.addresses) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    // ---- goods ----

    /** The tier discount (ten-point scale) for buying count pieces; 10 = full price. */
    static double discountFor(Catalog.GoodsItem g, int count) {
        if (g.discountList != null) {
            for (Catalog.Tier t : g.discountList) {
                if (count >= t.beginCount && count <= t.endCount) {
                    return t.discount;
                }
            }
        }
        return 10;
    }

    /** A line total as the app computes it: amount*skuPrice*discount/10. */
    static double lineTotal(Catalog.Line l) {
        return l.amount * l.skuPrice * l.discount / 10;
    }

    static double minPrice(Catalog.GoodsItem g) {
        double min = Double.MAX_VALUE;
        for (Catalog.Sku k : g.skus) {
            min = Math.min(min, k.skuPrice);
        }
        return min;
    }

    static double maxPrice(Catalog.GoodsItem g) {
        double max = 0;
        for (Catalog.Sku k : g.skus) {
            max = Math.max(max, k.skuPrice);
        }
        return max;
    }

    static String skuUrl(Catalog.GoodsItem g, Catalog.Sku k) {
        return k.url != null ? k.url : g.url;
    }

    /** The goods as a list card (Goods: goodsId, goodsName, url, minPrice, goodsPrice, activationType). */
    static Map<String, Object> card(Catalog.GoodsItem g) {
        Map<String, Object> m = obj();
        m.put("goodsId", g.goodsId);
        m.put("goodsName", g.goodsName);
        m.put("url", g.url);
        m.put("minPrice", minPrice(g));
        m.put("goodsPrice", g.goodsPrice);
        m.put("activationType", g.activationType);
        return m;
    }

    static List<Map<String, Object>> cards(List<Catalog.GoodsItem> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalog.GoodsItem g : list) {
            out.add(card(g));
        }
        return out;
    }

    /** The SKU's parameters as skuList entries {parameterName, parameterValue}. */
    static List<Map<String, Object>> skuParams(Catalog.GoodsItem g, Catalog.Sku k) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < g.skuParamKeys.size() && i < k.params.size(); i++) {
            Map<String, Object> m = obj();
            m.put("parameterName", g.skuParamKeys.get(i));
            m.put("parameterValue", k.params.get(i));
            out.add(m);
        }
        return out;
    }

    static List<Map<String, Object>> tiers(Catalog.GoodsItem g) {
        if (g.discountList == null) {
            return null;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalog.Tier t : g.discountList) {
            Map<String, Object> m = obj();
            m.put("beginCount", t.beginCount);
            m.put("endCount", t.endCount);
            m.put("discount", t.discount);
            out.add(m);
        }
        return out;
    }

    static Map<String, Object> address(Catalog.Address a) {
        Map<String, Object> m = obj();
        m.put("id", a.id);
        m.put("consignee", a.consignee);
        m.put("phone", a.phone);
        m.put("telPhone", a.telPhone);
        m.put("provinceName", a.provinceName);
        m.put("cityName", a.cityName);
        m.put("districtName", a.districtName);
        m.put("detailAddress", a.detailAddress);
        m.put("zipCode", a.zipCode);
        m.put("isDefault", a.isDefault);
        return m;
    }
}
