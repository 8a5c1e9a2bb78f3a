// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (library not served by any registry).
package com.lidroid.xutils.http;

/**
 * Only the type of a field the app declares and never uses, so it has no members.
 */
public class RequestParams {
}
