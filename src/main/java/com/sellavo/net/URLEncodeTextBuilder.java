/*
 * Builds an application/x-www-form-urlencoded style string of key=value pairs joined by '&'. The
 * append calls return the builder so they can be chained, and toString gives the text built so
 * far.
 */
package com.sellavo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL Encode的文本生成工具
 */
public class URLEncodeTextBuilder {

    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Set after the first pair so every later pair is preceded by '&'.
     */
    private boolean mHasContent;

    public URLEncodeTextBuilder append(String key, String value) {
        return append(key, value, true);
    }

    /**
     * True means the value is inserted as given. The two-argument overload passes true, so only
     * this overload with false encodes; keys are never encoded. Example: append("a","x y",false)
     * then append("b","1") gives "a=x+y&b=1".
     */
    public URLEncodeTextBuilder append(String key, String value, boolean valueEncoded) {
        if (mHasContent) {
            mStringBuilder.append('&');
        }
        String encodeValue;
        try {
            encodeValue = valueEncoded ? value : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to run.
            throw new RuntimeException(e);
        }
        mStringBuilder.append(key).append('=').append(encodeValue);
        mHasContent = true;
        return this;
    }

    public URLEncodeTextBuilder append(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public URLEncodeTextBuilder append(String key, long value) {
        return append(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return mStringBuilder.toString();
    }
}
