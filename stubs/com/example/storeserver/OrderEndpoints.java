// Stands in for the store backend's order endpoints: confirmation data, submit, pay string, list, detail, cancel, receive.
package com.example.storeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * order/*. A main order holds one sub-order per shop. Unpaid (0) and closed-unpaid orders change
 * as a whole; after that each sub-order has its own state: 1 paid, 2 shipped, 3 done, 7 closed.
 */
class OrderEndpoints {
    private static final long PAY_WINDOW = 24L * 60 * 60 * 1000;

    private final Store store;

    OrderEndpoints(Store store) {
        this.store = store;
    }

    // ---- lookups ----

    private Catalog.Order mainOrder(Catalog.User u, String code) {
        for (Catalog.Order o : store.orders) {
            if (o.userId == u.id && o.mainOrderCode.equals(code)) {
                return o;
            }
        }
        return null;
    }

    private Catalog.Order orderOfSub(Catalog.User u, String code) {
        for (Catalog.Order o : store.orders) {
            if (o.userId == u.id) {
                for (Catalog.SubOrder s : o.shops) {
                    if (s.orderCode.equals(code)) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    private static Catalog.SubOrder sub(Catalog.Order o, String code) {
        for (Catalog.SubOrder s : o.shops) {
            if (s.orderCode.equals(code)) {
                return s;
            }
        }
        return null;
    }

    /** The main order a code names: a main order code or one of its sub-order codes. */
    private Catalog.Order anyOrder(Catalog.User u, String code) {
        if (code == null) {
            return null;
        }
        Catalog.Order o = mainOrder(u, code);
        return o != null ? o : orderOfSub(u, code);
    }

    private static boolean unpaid(Catalog.Order o) {
        for (Catalog.SubOrder s : o.shops) {
            if (s.status != 0) {
                return false;
            }
        }
        return true;
    }

    static double total(Catalog.SubOrder s) {
        double t = 0;
        for (Catalog.Line l : s.lines) {
            t += Store.lineTotal(l);
        }
        return Store.round2(t);
    }

    static double total(Catalog.Order o) {
        double t = 0;
        for (Catalog.SubOrder s : o.shops) {
            for (Catalog.Line l : s.lines) {
                t += Store.lineTotal(l);
            }
        }
        return Store.round2(t);
    }

    private static Map<String, Object> notFound() {
        return Store.bad("\u8ba2\u5355\u4e0d\u5b58\u5728");
    }

    // ---- confirmation and submit ----

    /** The default address and the invoice setting of each shop in shopIds. */
    Map<String, Object> list(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Map<String, Object> data = Store.obj();
        for (Catalog.Address a : u.addresses) {
            if ("1".equals(a.isDefault)) {
                data.put("address", Store.address(a));
            }
        }
        List<Map<String, Object>> invoices = new ArrayList<>();
        String shopIds = p.get("shopIds");
        if (shopIds != null) {
            for (String id : shopIds.split(",")) {
                Catalog.Shop s = store.shops.get(Store.toInt(id, -1));
                if (s != null && s.orderInvoiceType != null) {
                    Map<String, Object> m = Store.obj();
                    m.put("shopId", s.shopId);
                    m.put("orderInvoiceType", s.orderInvoiceType);
                    invoices.add(m);
                }
            }
        }
        data.put("invoinceList", invoices);
        return Store.ok(data);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    private static JsonArray array(String json) {
        if (Store.empty(json)) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * skuCounts: [{goodsSkuId, goodsCount}]; shopRemarks: [{shopId, remark, title, content}], any
     * key may be missing. Prices are computed here, per SKU line with the tier for its amount.
     */
    Map<String, Object> doSubmit(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Catalog.Address address = Store.findAddress(u, Store.intParam(p, "orderAddressId", -1));
        if (address == null) {
            return Store.bad("\u8bf7\u9009\u62e9\u6536\u8d27\u5730\u5740");
        }
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        try {
            for (JsonElement e : array(p.get("skuCounts"))) {
                JsonObject o = e.getAsJsonObject();
                int skuId = o.get("goodsSkuId").getAsInt();
                int count = o.get("goodsCount").getAsInt();
                counts.merge(skuId, count, Integer::sum);
            }
        } catch (RuntimeException e) {
            return Store.bad("\u5546\u54c1\u6570\u636e\u6709\u8bef");
        }
        if (counts.isEmpty()) {
            return Store.bad("\u8bf7\u9009\u62e9\u5546\u54c1");
        }
        Map<Integer, Catalog.SubOrder> byShop = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            Catalog.Sku k = store.skus.get(e.getKey());
            if (k == null) {
                return Store.bad("\u5546\u54c1\u4e0d\u5b58\u5728");
            }
            Catalog.GoodsItem g = store.goodsOfSku.get(k.id);
            if (g.status != 20) {
                return Store.bad(g.goodsName + " \u5df2\u4e0b\u67b6");
            }
            if (e.getValue() < 1 || e.getValue() > k.inventoryCount) {
                return Store.bad(g.goodsName + " \u5e93\u5b58\u4e0d\u8db3");
            }
            Catalog.SubOrder s = byShop.computeIfAbsent(g.shopId, id -> {
                Catalog.SubOrder n = new Catalog.SubOrder();
                n.shopId = id;
                n.lines = new ArrayList<>();
                return n;
            });
            Catalog.Line l = new Catalog.Line();
            l.goodsSkuId = k.id;
            l.amount = e.getValue();
            l.skuPrice = k.skuPrice;
            l.discount = Store.discountFor(g, l.amount);
            s.lines.add(l);
        }
        try {
            for (JsonElement e : array(p.get("shopRemarks"))) {
                JsonObject o = e.getAsJsonObject();
                Catalog.SubOrder s = o.has("shopId") ? byShop.get(o.get("shopId").getAsInt()) : null;
                if (s == null) {
                    continue;
                }
                if (text(o, "remark") != null) {
                    s.remark = text(o, "remark");
                }
                if (text(o, "title") != null) {
                    s.title = text(o, "title");
                }
                if (text(o, "content") != null) {
                    s.content = text(o, "content");
                }
            }
        } catch (RuntimeException e) {
            return Store.bad("\u5907\u6ce8\u6570\u636e\u6709\u8bef");
        }
        Catalog.Order o = new Catalog.Order();
        o.mainOrderCode = "MO" + store.nextOrderNumber++;
        o.userId = u.id;
        o.address = address.copy();
        o.addressId = address.id;
        o.created = System.currentTimeMillis();
        o.shops = new ArrayList<>(byShop.values());
        for (Catalog.SubOrder s : o.shops) {
            s.orderCode = "SO" + store.nextOrderNumber++;
            s.status = 0;
            s.invoiceId = s.title != null || s.content != null ? store.nextInvoiceId++ : 0;
        }
        store.orders.add(0, o);
        if ("1".equals(p.get("flag"))) {
            for (Integer skuId : counts.keySet()) {
                u.cart.remove(skuId);
            }
        }
        String amount = "" + total(o);
        System.out.println("[order] " + o.mainOrderCode + " by " + u.phone + ": " + amount);
        Map<String, Object> data = Store.obj();
        data.put("mainOrderCode", o.mainOrderCode);
        data.put("orderAmount", amount);
        return Store.ok(data);
    }

    /** An Alipay-style order string for the unpaid order; the stand-in settles nothing. */
    Map<String, Object> pay(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Catalog.Order o = anyOrder(u, p.get("orderNo"));
        if (o == null) {
            return notFound();
        }
        if (!unpaid(o)) {
            return Store.bad("\u8be5\u8ba2\u5355\u4e0d\u662f\u5f85\u4ed8\u6b3e\u72b6\u6001");
        }
        // Alipay expects sign to carry an RSA signature over the other fields, but this stub puts
        // fixed text there, so a client that checks the signature rejects the string. Only
        // out_trade_no, subject and total_fee change per order; total_fee is the whole main
        // order's total from total(o), formatted with two decimals.
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@store.example\""
                + "&out_trade_no=\"" + o.mainOrderCode + "\"&subject=\"\u8ba2\u5355" + o.mainOrderCode + "\""
                + "&body=\"\u5546\u57ce\u8ba2\u5355\"&total_fee=\"" + String.format("%.2f", total(o)) + "\""
                + "&notify_url=\"http://www.store.example/p/order/notify\"&service=\"mobile.securepay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\""
                + "&sign=\"stand-in\"&sign_type=\"RSA\"";
        return Store.ok(info);
    }

    Map<String, Object> getAddr(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Catalog.Order o = anyOrder(u, p.get("orderCode"));
        if (o == null) {
            return notFound();
        }
        return Store.ok(Store.address(o.address));
    }

    // ---- order center ----

    private Map<String, Object> orderGoods(Catalog.SubOrder s, Catalog.Line l) {
        Catalog.GoodsItem g = store.goodsOfSku.get(l.goodsSkuId);
        Catalog.Sku k = store.skus.get(l.goodsSkuId);
        Map<String, Object> m = Store.obj();
        m.put("orderCode", s.orderCode);
        m.put("goodsId", g.goodsId);
        m.put("goodsSkuId", k.id);
        m.put("goodsName", g.goodsName);
        m.put("url", Store.skuUrl(g, k));
        m.put("skuList", Store.skuParams(g, k));
        m.put("amount", l.amount);
        m.put("activationType", g.activationType);
        m.put("discountList", Store.tiers(g));
        return m;
    }

    /** One order-center row goods: unit price productPrice, line total discountAmount. */
    private Map<String, Object> rowGoods(Catalog.SubOrder s, Catalog.Line l) {
        Map<String, Object> m = orderGoods(s, l);
        m.put("productPrice", l.skuPrice);
        m.put("discountAmount", Store.round2(Store.lineTotal(l)));
        return m;
    }

    /** order/centerList rows: one per unpaid main order, else one per sub-order; newest first. */
    Map<String, Object> centerList(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        int status = Store.intParam(p, "status", -1);
        boolean all = status != 0 && status != 1 && status != 2 && status != 3 && status != 7;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Catalog.Order o : store.orders) {
            if (o.userId != u.id) {
                continue;
            }
            if (unpaid(o)) {
                if (!all && status != 0) {
                    continue;
                }
                List<Map<String, Object>> goods = new ArrayList<>();
                for (Catalog.SubOrder s : o.shops) {
                    for (Catalog.Line l : s.lines) {
                        goods.add(rowGoods(s, l));
                    }
                }
                Map<String, Object> row = Store.obj();
                row.put("orderCode", o.mainOrderCode);
                row.put("orderAmount", total(o));
                row.put("status", 0);
                row.put("shopId", o.shops.get(0).shopId);
                row.put("orderCodeOrShopName", o.mainOrderCode);
                if (o.shops.size() == 1) {
                    row.put("phone", store.shops.get(o.shops.get(0).shopId).phone);
                }
                row.put("goodsSkuList", goods);
                rows.add(row);
            } else {
                for (Catalog.SubOrder s : o.shops) {
                    if (!all && s.status != status) {
                        continue;
                    }
                    List<Map<String, Object>> goods = new ArrayList<>();
                    for (Catalog.Line l : s.lines) {
                        goods.add(rowGoods(s, l));
                    }
                    Catalog.Shop shop = store.shops.get(s.shopId);
                    Map<String, Object> row = Store.obj();
                    row.put("orderCode", s.orderCode);
                    row.put("orderAmount", total(s));
                    row.put("status", s.status);
                    row.put("shopId", s.shopId);
                    row.put("orderCodeOrShopName", shop.shopName);
                    row.put("phone", shop.phone);
                    row.put("goodsSkuList", goods);
                    rows.add(row);
                }
            }
        }
        Map<String, Object> data = Store.obj();
        data.put("totalRecord", rows.size());
        data.put("dataList", Store.page(rows, Store.intParam(p, "pageNo", 1), Store.intParam(p, "pageSize", 6)));
        return Store.ok(data);
    }

    /** Closes an unpaid order (given by its main code or a sub-order code): state 7. */
    Map<String, Object> cancelOrder(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Catalog.Order o = anyOrder(u, p.get("orderCode"));
        if (o == null) {
            return notFound();
        }
        if (!unpaid(o)) {
            return Store.bad("\u53ea\u80fd\u53d6\u6d88\u5f85\u4ed8\u6b3e\u7684\u8ba2\u5355");
        }
        for (Catalog.SubOrder s : o.shops) {
            s.status = 7;
        }
        return Store.ok();
    }

    /** Marks a shipped sub-order (or every sub-order of a main code) as received: state 3. */
    Map<String, Object> receiveConfirm(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        String code = p.get("orderCode");
        Catalog.Order o = anyOrder(u, code);
        if (o == null) {
            return notFound();
        }
        Catalog.SubOrder one = sub(o, code);
        List<Catalog.SubOrder> subs = one != null ? Collections.singletonList(one) : o.shops;
        for (Catalog.SubOrder s : subs) {
            if (s.status != 2) {
                return Store.bad("\u8ba2\u5355\u5c1a\u672a\u53d1\u8d27");
            }
        }
        for (Catalog.SubOrder s : subs) {
            s.status = 3;
        }
        return Store.ok();
    }

    /** flag "0": main order code, "1": sub-order code, anything else: either. */
    Map<String, Object> detail(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        String code = p.get("orderCode");
        String flag = p.get("flag");
        Catalog.Order o = null;
        Catalog.SubOrder one = null;
        if (code != null && !"1".equals(flag)) {
            o = mainOrder(u, code);
        }
        if (o == null && code != null && !"0".equals(flag)) {
            o = orderOfSub(u, code);
            if (o != null) {
                one = sub(o, code);
            }
        }
        if (o == null) {
            return notFound();
        }
        List<Catalog.SubOrder> subs = one != null ? Collections.singletonList(one) : o.shops;
        double amount = one != null ? total(one) : total(o);
        int status = subs.get(0).status;
        List<Map<String, Object>> shopList = new ArrayList<>();
        for (Catalog.SubOrder s : subs) {
            Catalog.Shop shop = store.shops.get(s.shopId);
            List<Map<String, Object>> goods = new ArrayList<>();
            for (Catalog.Line l : s.lines) {
                Map<String, Object> m = orderGoods(s, l);
                m.put("discountPrice", l.skuPrice);
                goods.add(m);
            }
            Map<String, Object> m = Store.obj();
            m.put("shopId", s.shopId);
            m.put("shopName", shop.shopName);
            m.put("phone", shop.phone);
            m.put("remark", s.remark);
            m.put("invoiceId", s.invoiceId);
            if (s.invoiceId != 0) {
                Map<String, Object> invoice = Store.obj();
                invoice.put("title", s.title);
                invoice.put("content", s.content);
                m.put("orderInvoice", invoice);
            }
            m.put("goodsList", goods);
            shopList.add(m);
        }
        Map<String, Object> data = Store.obj();
        data.put("status", status);
        if (status == 0) {
            long left = Math.max(0, o.created + PAY_WINDOW - System.currentTimeMillis()) / 60000;
            data.put("timeRemain", "\u5269\u4f59\u4ed8\u6b3e\u65f6\u95f4\uff1a" + left / 60 + "\u5c0f\u65f6" + left % 60 + "\u5206");
        }
        data.put("orderAmount", amount);
        data.put("orderAddress", Store.address(o.address));
        data.put("shopList", shopList);
        return Store.ok(data);
    }
}
