// Stands in for the store backend's account endpoints: captcha and SMS codes, login, register, profile, addresses.
package com.example.storeserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Verification, login and the account/* endpoints. Codes are "sent" by printing them on the console. */
class AccountEndpoints {
    private static final int MAX_ADDRESSES = 5;

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** deviceId to the code of the latest image captcha drawn for it. */
    final Map<String, String> captchas = new HashMap<>();
    /** messageId to the SMS it stands for. */
    private final Map<String, Sms> messages = new HashMap<>();
    /** tel to the latest SMS code sent to it. */
    final Map<String, String> latestSms = new HashMap<>();
    /** Phones that passed lostPwordVerify and may now get a new password. */
    private final Set<String> verifiedTels = new HashSet<>();

    private static class Sms {
        final String tel;
        final String code;

        Sms(String tel, String code) {
            this.tel = tel;
            this.code = code;
        }
    }

    AccountEndpoints(Store store) {
        this.store = store;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** A missing device id is sent as "null" in the captcha URL and left out of later requests. */
    private static String device(Map<String, String> p) {
        String d = p.get("deviceId");
        return Store.empty(d) ? "null" : d;
    }

    // ---- dynamic/* ----

    /** dynamic/getCode: draws a new captcha for the device; the caller answers its PNG. */
    String newCaptcha(Map<String, String> p) {
        String deviceId = device(p);
        String code = digits(4);
        captchas.put(deviceId, code);
        System.out.println("[captcha] deviceId=" + deviceId + " code=" + code);
        return code;
    }

    private boolean captchaPasses(Map<String, String> p) {
        String deviceId = device(p);
        String expected = captchas.get(deviceId);
        String given = p.get("imgCode");
        if (expected == null || given == null || !expected.equalsIgnoreCase(given.trim())) {
            return false;
        }
        captchas.remove(deviceId);
        return true;
    }

    private Map<String, Object> sendSms(String tel) {
        String code = digits(6);
        String messageId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        messages.put(messageId, new Sms(tel, code));
        latestSms.put(tel, code);
        System.out.println("[sms] to " + tel + ": code " + code + " (messageId " + messageId + ")");
        return Store.ok(messageId);
    }

    Map<String, Object> getLostPwordVfCode(Map<String, String> p) {
        String tel = p.get("tel");
        if (!captchaPasses(p)) {
            return Store.bad("\u56fe\u7247\u9a8c\u8bc1\u7801\u9519\u8bef");
        }
        if (Store.empty(tel) || store.userByPhone(tel) == null) {
            return Store.bad("\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c");
        }
        return sendSms(tel);
    }

    Map<String, Object> getRegisterVfCode(Map<String, String> p) {
        String tel = p.get("tel");
        if (!captchaPasses(p)) {
            return Store.bad("\u56fe\u7247\u9a8c\u8bc1\u7801\u9519\u8bef");
        }
        if (Store.empty(tel)) {
            return Store.bad("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
        }
        if (store.userByPhone(tel) != null) {
            return Store.bad("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
        }
        return sendSms(tel);
    }

    /** True if the SMS code fits (tel, messageId); a code that fits is used up. */
    private boolean smsPasses(Map<String, String> p) {
        String messageId = p.get("messageId");
        Sms sms = messageId == null ? null : messages.get(messageId);
        String tel = p.get("tel");
        String code = p.get("verificationCode");
        if (sms == null || !sms.tel.equals(tel) || code == null || !sms.code.equals(code.trim())) {
            return false;
        }
        messages.remove(messageId);
        return true;
    }

    private static Map<String, Object> smsWrong() {
        return Store.bad("\u77ed\u4fe1\u9a8c\u8bc1\u7801\u9519\u8bef");
    }

    // ---- login and register ----

    Map<String, Object> login(Map<String, String> p) {
        Catalog.User u = store.userByPhone(p.get("loginName") == null ? "" : p.get("loginName").trim());
        if (u == null || !u.password.equals(p.get("loginPassword"))) {
            return Store.bad("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
        }
        String token = store.login(u);
        System.out.println("[login] " + u.phone + " token " + token);
        Map<String, Object> info = Store.obj();
        info.put("uid", "" + u.id);
        info.put("id", "" + u.id);
        info.put("memberType", u.memberType);
        info.put("phone", u.phone);
        info.put("token", token);
        return Store.ok(info);
    }

    Map<String, Object> register(Map<String, String> p) {
        String tel = p.get("tel");
        if (!smsPasses(p)) {
            return smsWrong();
        }
        if (store.userByPhone(tel) != null) {
            return Store.bad("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
        }
        if (Store.empty(p.get("loginPassword"))) {
            return Store.bad("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        Catalog.User u = new Catalog.User();
        u.id = store.nextUserId++;
        u.phone = tel;
        u.password = p.get("loginPassword");
        u.memberType = "1";
        store.catalog.users.add(u);
        System.out.println("[register] " + tel);
        return Store.ok();
    }

    // ---- account/* ----

    Map<String, Object> lostPwordVerify(Map<String, String> p) {
        if (!smsPasses(p)) {
            return smsWrong();
        }
        verifiedTels.add(p.get("tel"));
        return Store.ok();
    }

    Map<String, Object> postNewPword(Map<String, String> p) {
        String tel = p.get("tel");
        Catalog.User u = store.userByPhone(tel == null ? "" : tel);
        if (u == null || !verifiedTels.contains(tel)) {
            return Store.bad("\u8bf7\u5148\u9a8c\u8bc1\u624b\u673a\u53f7");
        }
        if (Store.empty(p.get("loginPassword"))) {
            return Store.bad("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        u.password = p.get("loginPassword");
        verifiedTels.remove(tel);
        return Store.ok();
    }

    Map<String, Object> updatePW(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        if (!u.password.equals(p.get("oldPW"))) {
            return Store.bad("\u539f\u5bc6\u7801\u9519\u8bef");
        }
        if (Store.empty(p.get("newPW"))) {
            return Store.bad("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        u.password = p.get("newPW");
        return Store.ok();
    }

    Map<String, Object> newChangeTelVerify(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        String tel = p.get("tel");
        if (!smsPasses(p)) {
            return smsWrong();
        }
        if (store.userByPhone(tel) != null) {
            return Store.bad("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
        }
        u.phone = tel;
        return Store.ok();
    }

    Map<String, Object> getInfo(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Map<String, Object> info = Store.obj();
        info.put("aliasName", u.aliasName);
        info.put("email", u.email);
        info.put("proviceName", u.provinceName);
        info.put("cityName", u.cityName);
        info.put("districtName", u.districtName);
        info.put("detailAddress", u.detailAddress);
        return Store.ok(info);
    }

    Map<String, Object> editInfo(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        u.aliasName = p.get("aliasName");
        u.email = p.get("email");
        String region = p.get("userRegion");
        if (region != null) {
            String[] parts = region.split(",");
            if (parts.length >= 3) {
                u.provinceName = parts[0];
                u.cityName = parts[1];
                u.districtName = parts[2];
            }
        }
        u.detailAddress = p.get("detailAddress");
        return Store.ok();
    }

    Map<String, Object> suggestionsFeedback(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        String suggestion = p.get("suggestion");
        if (Store.empty(suggestion)) {
            return Store.bad("\u53cd\u9988\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        }
        store.feedback.add(u.phone + ": " + suggestion);
        System.out.println("[feedback] " + u.phone + ": " + suggestion);
        return Store.ok();
    }

    // ---- addresses ----

    Map<String, Object> addressList(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Address a : Store.page(u.addresses, Store.intParam(p, "pageNo", 1),
                Store.intParam(p, "pageSize", 6))) {
            list.add(Store.address(a));
        }
        Map<String, Object> data = Store.obj();
        data.put("dataList", list);
        return Store.ok(data);
    }

    private static boolean hasEmoji(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isSurrogate(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> addressEdit(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        String[] keys = {"consignee", "phone", "zipCode", "detailAddress", "provinceName", "cityName", "districtName"};
        for (String k : keys) {
            if (hasEmoji(p.get(k))) {
                return Store.error(Store.CODE_EMOJI, "\u4e0d\u80fd\u8f93\u5165\u8868\u60c5\u7b26\u53f7");
            }
        }
        Catalog.Address a;
        if (Store.empty(p.get("id"))) {
            if (u.addresses.size() >= MAX_ADDRESSES) {
                return Store.bad("\u6700\u591a\u53ea\u80fd\u6dfb\u52a0" + MAX_ADDRESSES + "\u4e2a\u6536\u8d27\u5730\u5740");
            }
            a = new Catalog.Address();
            a.id = store.nextAddressId++;
            a.isDefault = "0";
            u.addresses.add(a);
        } else {
            a = Store.findAddress(u, Store.intParam(p, "id", -1));
            if (a == null) {
                return Store.bad("\u5730\u5740\u4e0d\u5b58\u5728");
            }
        }
        a.consignee = p.get("consignee");
        a.phone = p.get("phone");
        a.zipCode = p.get("zipCode");
        a.detailAddress = p.get("detailAddress");
        if (p.containsKey("provinceName")) {
            a.provinceName = p.get("provinceName");
            a.cityName = p.get("cityName");
            a.districtName = p.get("districtName");
        }
        if ("1".equals(p.get("isDefault"))) {
            for (Catalog.Address other : u.addresses) {
                other.isDefault = "0";
            }
            a.isDefault = "1";
        } else {
            a.isDefault = "0";
        }
        keepOneDefault(u);
        return Store.ok();
    }

    Map<String, Object> addressRemove(Map<String, String> p) {
        Catalog.User u = store.user(p);
        if (u == null) {
            return Store.tokenInvalid();
        }
        Catalog.Address a = Store.findAddress(u, Store.intParam(p, "addressId", -1));
        if (a == null) {
            return Store.bad("\u5730\u5740\u4e0d\u5b58\u5728");
        }
        u.addresses.remove(a);
        keepOneDefault(u);
        return Store.ok();
    }

    /** A user with addresses always has exactly one default: the first one if none is marked. */
    private static void keepOneDefault(Catalog.User u) {
        for (Catalog.Address a : u.addresses) {
            if ("1".equals(a.isDefault)) {
                return;
            }
        }
        if (!u.addresses.isEmpty()) {
            u.addresses.get(0).isDefault = "1";
        }
    }
}
