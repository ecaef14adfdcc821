/*
 * Lazily created singleton that forwards tag requests to JPush. Only the set-tags action is
 * handled, with the caller's sequence number passed through.
 */
package com.example.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送标签设置
 */
public class TagAliasHelper {
    /** 设置标签（覆盖原有标签） */
    public static final int ACTION_SET = 2;

    /** 请求序号，每次操作前递增 */
    public static int sequence = 1;

    private static TagAliasHelper instance;

    /**
     * synchronized makes concurrent first calls create just one instance.
     */
    public static synchronized TagAliasHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasHelper();
        }
        return instance;
    }

    private TagAliasHelper() {
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // Beans with any other action are ignored without a call to JPush.
        if (tagAliasBean.action == ACTION_SET) {
            JPushInterface.setTags(context, sequence, tagAliasBean.tags);
        }
    }

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
    }
}
