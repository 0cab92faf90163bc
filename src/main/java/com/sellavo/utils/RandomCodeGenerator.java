/*
 * Produces a code made of the current epoch milliseconds followed by eight random alphanumeric
 * characters.
 */
package com.sellavo.utils;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 随机编码产生器
 */
public class RandomCodeGenerator {

    public static String generate() {
        return String.valueOf(System.currentTimeMillis()) + RandomStringUtils.randomAlphanumeric(8);
    }
}
