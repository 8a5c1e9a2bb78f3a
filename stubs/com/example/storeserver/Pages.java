// Stands in for the store backend's web pages: the user agreement, goods detail and parameter pages, shop "about us".
package com.example.storeserver;

/** Tiny HTML pages for the paths the app loads in WebViews (the part after /p/). */
final class Pages {
    private Pages() {
    }

    static boolean has(String name) {
        return name.equals("shop/regXY") || name.startsWith("goods/detail/") || name.startsWith("goods/arg/")
                || name.startsWith("shop/about/") || name.startsWith("page/");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int id(String name) {
        return Store.toInt(name.substring(name.lastIndexOf('/') + 1), -1);
    }

    static String page(Store store, String name) {
        if (name.equals("shop/regXY")) {
            return html("\u7528\u6237\u6ce8\u518c\u534f\u8bae",
                    "<p>\u6ce8\u518c\u5373\u8868\u793a\u60a8\u540c\u610f\u672c\u5546\u57ce\u7684\u670d\u52a1\u6761\u6b3e\u3002</p>");
        }
        if (name.startsWith("goods/")) {
            Catalog.GoodsItem g = store.goods.get(id(name));
            if (g == null) {
                return html("\u5546\u54c1\u4e0d\u5b58\u5728", "");
            }
            if (name.startsWith("goods/detail/")) {
                return html(g.goodsName, "<p>" + escape(g.goodsName) + "\uff0c\u5df2\u552e " + g.salesCount + " \u4ef6\u3002</p>");
            }
            StringBuilder rows = new StringBuilder("<table>");
            for (Catalog.Sku k : g.skus) {
                rows.append("<tr><td>").append(escape(String.join(" / ", k.params))).append("</td><td>\uffe5")
                        .append(k.skuPrice).append("</td></tr>");
            }
            return html(g.goodsName, rows.append("</table>").toString());
        }
        if (name.startsWith("shop/about/")) {
            Catalog.Shop s = store.shops.get(id(name));
            if (s == null) {
                return html("\u5e97\u94fa\u4e0d\u5b58\u5728", "");
            }
            return html(s.shopName, "<p>" + escape(s.shopDesc) + "</p><p>\u7535\u8bdd\uff1a" + escape(s.phone) + "</p>");
        }
        return html("\u5546\u57ce\u6d3b\u52a8", "<p>\u66f4\u591a\u4f18\u60e0\uff0c\u656c\u8bf7\u671f\u5f85\u3002</p>");
    }
}
