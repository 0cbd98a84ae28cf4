/*
 * Base addresses for a test server's app and regular paths, over HTTP and HTTPS.
 */
package com.talvator.lottery.bean;

public class ApiUrls {
    public static final String TEST_API_URL = "http://test.api.example/app/";
    public static final String TEST_API_URL_SECURE = "https://test.api.example/app/";
    public static final String TEST_REGULAR_URL = "http://test.api.example/regular/";
}
