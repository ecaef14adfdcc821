// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.ConsultSource): where a consultation comes from.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String sourceTitle;

    /**
     * sourceUri and custom are dropped.
     */
    public ConsultSource(String sourceUri, String sourceTitle, String custom) {
        this.sourceTitle = sourceTitle;
    }
}
