/*
 * Checks push tags: 1 to 40 characters from the CJK range u4e00 to u9fa5, ASCII letters, digits
 * and underscore. For example, "abc_1" passes, while "a-b", "" and null fail.
 */
package com.example.jpush;

import java.util.regex.Pattern;

/**
 * 推送标签校验：字母、数字、汉字、下划线，长度 1~40
 */
public class TagValidator {
    private static final Pattern TAG_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,40}$");

    public static boolean isValidTag(String tag) {
        return tag != null && TAG_PATTERN.matcher(tag).matches();
    }
}
