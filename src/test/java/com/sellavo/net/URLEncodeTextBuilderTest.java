/*
 * Checks that URLEncodeTextBuilder joins pairs with & in append order and leaves a value raw by
 * default, even its space and &, URL-encoding it only when passed false.
 */
package com.sellavo.net;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class URLEncodeTextBuilderTest {
    @Test
    public void valuesAreEncodedOnlyWhenNotMarkedEncoded() {
        String body = new URLEncodeTextBuilder()
                .append("content", "a b&c")
                .append("product", "[{\"id\":1}] 好", false)
                .append("confirm", 2)
                .append("productid", 7L)
                .toString();
        assertEquals("content=a b&c&product=%5B%7B%22id%22%3A1%7D%5D+%E5%A5%BD&confirm=2&productid=7", body);
    }
}
