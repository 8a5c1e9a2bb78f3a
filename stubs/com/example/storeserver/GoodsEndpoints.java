// Stands in for the store backend's home, goods, shop and cart endpoints.
package com.example.storeserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** home/*, goods/*, shop/* (no token) and cart/* (token). */
class GoodsEndpoints {
    private static final int ON_SALE = 20;

    private final Store store;

    GoodsEndpoints(Store store) {
        this.store = store;
    }

    /** Sorts by sortCode: 0 catalog order, 1 sales count (most first), 2 price rising, 3 price falling. */
    static void sort(List<Catalog.GoodsItem> list, int sortCode) {
        Comparator<Catalog.GoodsItem> byId = Comparator.comparingInt(g -> g.goodsId);
        switch (sortCode) {
            case 1:
                list.sort(Comparator.comparingInt((Catalog.GoodsItem g) -> -g.salesCount).thenComparing(byId));
                break;
            case 2:
                list.sort(Comparator.comparingDouble(Store::minPrice).thenComparing(byId));
                break;
            case 3:
                list.sort(Comparator.comparingDouble((Catalog.GoodsItem g) -> -Store.minPrice(g)).thenComparing(byId));
                break;
            default:
                list.sort(byId);
                break;
        }
    }

    private List<Catalog.GoodsItem> goodsOfShop(int shopId) {
        List<Catalog.GoodsItem> list = new ArrayList<>();
        for (Catalog.GoodsItem g : store.goods.values()) {
            if (g.shopId == shopId) {
                list.add(g);
            }
        }
        return list;
    }

    private Catalog.Shop shop(Map<String, String> p) {
        return store.shops.get(Store.intParam(p, "shopId", -1));
    }

    private static Map<String, Object> pageOfGoods(List<Catalog.GoodsItem> list, Map<String, String> p) {
        sort(list, Store.intParam(p, "sortCode", 0));
        Map<String, Object> data = Store.obj();
        data.put("dataList", Store.cards(Store.page(list, Store.intParam(p, "pageNo", 1),
                Store.intParam(p, "pageSize", 16))));
        data.put("listInfo", Store.listInfo(list.size()));
        return Store.ok(data);
    }

    // ---- home ----

    Map<String, Object> banner(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Banner b : store.catalog.banners) {
            Map<String, Object> m = Store.obj();
            m.put("url", b.url);
            m.put("type", b.type);
            m.put("linkUrl", b.linkUrl);
            list.add(m);
        }
        Map<String, Object> data = Store.obj();
        data.put("dataList", list);
        return Store.ok(data);
    }

    Map<String, Object> home(Map<String, String> p) {
        List<Map<String, Object>> shops = new ArrayList<>();
        for (Catalog.Shop s : store.shops.values()) {
            Map<String, Object> m = Store.obj();
            m.put("shopId", s.shopId);
            m.put("shopName", s.shopName);
            m.put("shopDesc", s.shopDesc);
            m.put("path", s.path);
            shops.add(m);
        }
        List<Map<String, Object>> types = new ArrayList<>();
        for (Catalog.GoodsType t : store.catalog.goodsTypes) {
            Map<String, Object> m = Store.obj();
            m.put("code", t.code);
            m.put("parameter", t.parameter);
            m.put("color", t.color);
            types.add(m);
        }
        Map<String, Object> data = Store.obj();
        data.put("shopList", shops);
        data.put("parametersList", types);
        return Store.ok(data);
    }

    /** Recommended goods: those with a home type, only the given type's if code names one. */
    Map<String, Object> goodsList(Map<String, String> p) {
        String code = p.get("code");
        List<Catalog.GoodsItem> list = new ArrayList<>();
        for (Catalog.GoodsItem g : store.goods.values()) {
            if (g.homeType != null && (Store.empty(code) || code.equals(g.homeType))) {
                list.add(g);
            }
        }
        Map<String, Object> data = Store.obj();
        data.put("dataList", Store.cards(list));
        return Store.ok(data);
    }

    // ---- goods search ----

    private String categoryText(Catalog.GoodsItem g) {
        StringBuilder sb = new StringBuilder();
        for (Catalog.Category c : store.catalog.categories) {
            if (c.id == g.fir) {
                sb.append(' ').append(c.name);
                for (Catalog.SubCategory s : c.list) {
                    if (s.id.equals(g.sec)) {
                        sb.append(' ').append(s.name);
                    }
                }
            }
        }
        for (Catalog.Named b : store.catalog.brands) {
            if (b.id == g.brand) {
                sb.append(' ').append(b.name);
            }
        }
        return sb.toString();
    }

    /**
     * The keyword matches the goods name, its category names or its brand name (the app sends a
     * picked category's name as goodsName).
     */
    private boolean matchesKeyword(Catalog.GoodsItem g, String keyword) {
        String k = keyword.trim().toLowerCase();
        return (g.goodsName + categoryText(g)).toLowerCase().contains(k);
    }

    Map<String, Object> getMobileGoodsList(Map<String, String> p) {
        String keyword = p.get("goodsName");
        String brand = p.get("brand");
        String act = p.get("act");
        String fir = p.get("fir");
        String sec = p.get("sec");
        List<Catalog.GoodsItem> list = new ArrayList<>();
        for (Catalog.GoodsItem g : store.goods.values()) {
            if (!Store.empty(keyword) && !matchesKeyword(g, keyword)) {
                continue;
            }
            if (!Store.empty(brand) && !brand.trim().equals("" + g.brand)) {
                continue;
            }
            if (!Store.empty(act) && !act.trim().equals("" + g.activationType)) {
                continue;
            }
            if (!Store.empty(fir) && !fir.trim().equals("" + g.fir)) {
                continue;
            }
            if (!Store.empty(sec) && !sec.trim().equals(g.sec)) {
                continue;
            }
            list.add(g);
        }
        return pageOfGoods(list, p);
    }

    Map<String, Object> getMobileGoodsListByShopName(Map<String, String> p) {
        String keyword = p.get("shopName");
        List<Catalog.Shop> found = new ArrayList<>();
        for (Catalog.Shop s : store.shops.values()) {
            if (Store.empty(keyword) || s.shopName.toLowerCase().contains(keyword.trim().toLowerCase())) {
                found.add(s);
            }
        }
        int sortCode = Store.intParam(p, "sortCode", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Catalog.Shop s : Store.page(found, Store.intParam(p, "pageNo", 1), Store.intParam(p, "pageSize", 16))) {
            List<Catalog.GoodsItem> goods = goodsOfShop(s.shopId);
            sort(goods, sortCode);
            List<Map<String, Object>> few = new ArrayList<>();
            for (Catalog.GoodsItem g : goods.subList(0, Math.min(3, goods.size()))) {
                Map<String, Object> m = Store.obj();
                m.put("goodsId", g.goodsId);
                m.put("url", g.url);
                m.put("goodsPrice", Store.minPrice(g));
                few.add(m);
            }
            Map<String, Object> row = Store.obj();
            row.put("shopId", s.shopId);
            row.put("shopName", s.shopName);
            row.put("shopThumbImage", s.path);
            row.put("goodsList", few);
            rows.add(row);
        }
        Map<String, Object> data = Store.obj();
        data.put("dataList", rows);
        data.put("listInfo", Store.listInfo(found.size()));
        return Store.ok(data);
    }

    Map<String, Object> goodsDetail(Map<String, String> p) {
        Catalog.GoodsItem g = store.goods.get(Store.intParam(p, "goodsId", -1));
        if (g == null) {
            return Store.bad("\u5546\u54c1\u4e0d\u5b58\u5728");
        }
        Catalog.Shop s = store.shops.get(g.shopId);
        Map<String, Object> d = Store.obj();
        d.put("goodsId", g.goodsId);
        d.put("goodsName", g.goodsName);
        d.put("status", g.status);
        d.put("activationType", g.activationType);
        d.put("minPrice", Store.minPrice(g));
        d.put("maxPrice", Store.maxPrice(g));
        d.put("goodsPrice", g.goodsPrice);
        d.put("salesCount", g.salesCount);
        d.put("url", g.url);
        d.put("discountList", Store.tiers(g));
        if (g.sendScope != null) {
            List<Map<String, Object>> scope = new ArrayList<>();
            for (String name : g.sendScope) {
                Map<String, Object> m = Store.obj();
                m.put("addressName", name);
                scope.add(m);
            }
            d.put("sendScopeList", scope);
        }
        if (g.headImgs != null) {
            List<Map<String, Object>> imgs = new ArrayList<>();
            for (String url : g.headImgs) {
                Map<String, Object> m = Store.obj();
                m.put("url", url);
                imgs.add(m);
            }
            d.put("headImgs", imgs);
        }
        d.put("detailUrl", "/goods/detail/" + g.goodsId);
        d.put("argUrl", "/goods/arg/" + g.goodsId);
        Map<String, Object> shop = Store.obj();
        shop.put("shopId", s.shopId);
        shop.put("shopName", s.shopName);
        shop.put("shopTel", s.phone);
        shop.put("shopThumbImage", s.path);
        d.put("shops", shop);
        List<Map<String, Object>> skus = new ArrayList<>();
        for (Catalog.Sku k : g.skus) {
            Map<String, Object> m = Store.obj();
            m.put("id", k.id);
            m.put("url", Store.skuUrl(g, k));
            m.put("skuPrice", k.skuPrice);
            m.put("inventoryCount", k.inventoryCount);
            m.put("goodsSkuParameterList", Store.skuParams(g, k));
            skus.add(m);
        }
        d.put("goodsSkuList", skus);
        List<Map<String, Object>> keys = new ArrayList<>();
        for (String key : g.skuParamKeys) {
            Map<String, Object> m = Store.obj();
            m.put("skuParamKey", key);
            keys.add(m);
        }
        d.put("skuParamKeyValues", keys);
        return Store.ok(d);
    }

    // ---- shops ----

    Map<String, Object> getMobileShopIndex(Map<String, String> p) {
        Catalog.Shop s = shop(p);
        if (s == null) {
            return Store.bad("\u5e97\u94fa\u4e0d\u5b58\u5728");
        }
        Map<String, Object> shop = Store.obj();
        shop.put("shopId", s.shopId);
        shop.put("shopName", s.shopName);
        shop.put("shopDesc", s.shopDesc);
        shop.put("phone", s.phone);
        shop.put("url", s.path);
        shop.put("path", s.path);
        shop.put("getMobileAboutShop", "/shop/about/" + s.shopId);
        List<Map<String, Object>> groups = new ArrayList<>();
        String[] names = {"\u63a8\u8350", "\u70ed\u9500", "\u4ef7\u683c\u4f18\u60e0"};
        int[] sortCodes = {0, 1, 2};
        for (int i = 0; i < names.length; i++) {
            List<Catalog.GoodsItem> goods = goodsOfShop(s.shopId);
            sort(goods, sortCodes[i]);
            Map<String, Object> group = Store.obj();
            group.put("name", names[i]);
            group.put("list", Store.cards(goods.subList(0, Math.min(6, goods.size()))));
            groups.add(group);
        }
        Map<String, Object> data = Store.obj();
        data.put("shop", shop);
        data.put("dataList", groups);
        return Store.ok(data);
    }

    Map<String, Object> getMobileShopAllGoods(Map<String, String> p) {
        Catalog.Shop s = shop(p);
        if (s == null) {
            return Store.bad("\u5e97\u94fa\u4e0d\u5b58\u5728");
        }
        return pageOfGoods(goodsOfShop(s.shopId), p);
    }

    // ---- cart ----

    Map<String, Object> add2ShopingCart(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        int skuId = Store.intParam(p, "goodsSkuId", -1);
        Catalog.Sku k = store.skus.get(skuId);
        if (k == null) {
            return Store.bad("\u5546\u54c1\u4e0d\u5b58\u5728");
        }
        if (store.goodsOfSku.get(skuId).status != ON_SALE) {
            return Store.bad("\u5546\u54c1\u5df2\u4e0b\u67b6");
        }
        int count = Store.intParam(p, "goodsCount", 1);
        if (count < 1) {
            return Store.bad("\u6570\u91cf\u4e0d\u80fd\u5c0f\u4e8e1");
        }
        if (k.inventoryCount < 1) {
            return Store.bad("\u5e93\u5b58\u4e0d\u8db3");
        }
        Integer had = u.cart.get(skuId);
        u.cart.put(skuId, Math.min(k.inventoryCount, (had == null ? 0 : had) + count));
        return Store.ok();
    }

    Map<String, Object> cartList(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Map<Integer, List<Map<String, Object>>> byShop = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : u.cart.entrySet()) {
            Catalog.GoodsItem g = store.goodsOfSku.get(e.getKey());
            Catalog.Sku k = store.skus.get(e.getKey());
            Map<String, Object> m = Store.obj();
            m.put("goodsSkuId", k.id);
            m.put("goodsId", g.goodsId);
            m.put("goodsName", g.goodsName);
            m.put("url", Store.skuUrl(g, k));
            m.put("skuPrice", k.skuPrice);
            m.put("amount", e.getValue());
            m.put("inventoryCount", k.inventoryCount);
            m.put("activationType", g.activationType);
            m.put("skuList", Store.skuParams(g, k));
            m.put("discountList", Store.tiers(g));
            byShop.computeIfAbsent(g.shopId, id -> new ArrayList<>()).add(m);
        }
        List<Integer> shopIds = new ArrayList<>(byShop.keySet());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Integer shopId : Store.page(shopIds, Store.intParam(p, "pageNo", 1), Store.intParam(p, "pageSize", 6))) {
            Catalog.Shop s = store.shops.get(shopId);
            Map<String, Object> row = Store.obj();
            row.put("shopId", s.shopId);
            row.put("shopName", s.shopName);
            row.put("phone", s.phone);
            row.put("goodsList", byShop.get(shopId));
            rows.add(row);
        }
        Map<String, Object> data = Store.obj();
        data.put("totalRecord", shopIds.size());
        data.put("dataList", rows);
        return Store.ok(data);
    }

    /** offSet "01"/"-1": goodsCount is the new amount; any other offSet is the new amount itself. */
    Map<String, Object> addOrReduce(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        int skuId = Store.intParam(p, "goodsSkuId", -1);
        if (!u.cart.containsKey(skuId)) {
            return Store.bad("\u8d2d\u7269\u8f66\u4e2d\u6ca1\u6709\u8be5\u5546\u54c1");
        }
        String offSet = p.get("offSet");
        int amount = "01".equals(offSet) || "-1".equals(offSet)
                ? Store.intParam(p, "goodsCount", -1) : Store.intParam(p, "offSet", -1);
        if (amount < 1) {
            return Store.bad("\u6570\u91cf\u4e0d\u80fd\u5c0f\u4e8e1");
        }
        if (amount > store.skus.get(skuId).inventoryCount) {
            return Store.bad("\u5e93\u5b58\u4e0d\u8db3");
        }
        u.cart.put(skuId, amount);
        return Store.ok();
    }

    /** ids: goodsSkuIds joined by ", ". */
    Map<String, Object> cartRemove(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        String ids = p.get("ids");
        if (ids != null) {
            for (String id : ids.split(",")) {
                try {
                    u.cart.remove(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    // not a SKU id: nothing to remove
                }
            }
        }
        return Store.ok();
    }
}
