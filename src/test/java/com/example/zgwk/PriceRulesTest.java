/*
 * Checks plain helper rules with JUnit alone and no Android host: the discount tier picked for a
 * count, two-decimal price text, and splitting a payment result string into its status and result
 * parts. Goods are built by parsing a JSON reply through JsonUtil, so these tests also depend on
 * GoodsDetailData handing back its data object.
 */
package com.example.zgwk;

import com.example.zgwk.entity.GoodsDetailData;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.PayResult;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The price and payment-result rules that the cart, order and payment screens rest on. */
public class PriceRulesTest {

    /**
     * Splices the given JSON array, or the literal null, in as discountList of a reply with code
     * 200 and returns the parsed Goods; the text goes in raw, so it must be valid JSON.
     */
    private static Goods goods(String discountList) {
        return JsonUtil.parse("{\"code\":\"200\",\"data\":{\"goodsId\":2,\"discountList\":" + discountList + "}}",
                GoodsDetailData.class).getData();
    }

    @Test
    public void discountComesFromTheTierHoldingTheCount() {
        Goods tiers = goods("[{\"beginCount\":1,\"endCount\":9,\"discount\":10},"
                + "{\"beginCount\":10,\"endCount\":49,\"discount\":9.5},"
                + "{\"beginCount\":50,\"endCount\":999,\"discount\":9}]");
        // Tier bounds count at both ends: 9 falls in 1..9, 10 and 49 in 10..49, and 50 in 50..999.
        // A count of 1000 matches no tier and, like a null list, gives 10.
        assertEquals(10, Common.changePriceByCount(tiers, 9), 0);
        assertEquals(9.5, Common.changePriceByCount(tiers, 10), 0);
        assertEquals(9.5, Common.changePriceByCount(tiers, 49), 0);
        assertEquals(9, Common.changePriceByCount(tiers, 50), 0);
        assertEquals(10, Common.changePriceByCount(tiers, 1000), 0);
        assertEquals(10, Common.changePriceByCount(goods("null"), 5), 0);
    }

    @Test
    public void pricesShowTwoDecimals() {
        assertEquals("9.90", Common.left2Num(9.9));
        // 5 items at 10 with discount 9.5 is 5*10*9.5/10 = 47.5, padded to two places; 1/3 shows
        // 0.33, so further digits are dropped.
        assertEquals("47.50", Common.left2Num(5 * 10 * 9.5 / 10));
        assertEquals("0.33", Common.left2Num(1.0 / 3));
    }

    @Test
    public void payResultReadsStatusAndResult() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
        // The text between the braces after each key is taken as it stands, so empty braces give
        // an empty string rather than null.
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
    }
}
