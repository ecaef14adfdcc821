/*
 * Decides whether a URL's host, or any parent domain of it, appears in the host list in
 * res/raw/ad_hosts.txt. The list is read once per process and cached in a static set, and later
 * calls only look it up.
 */
package com.example.util;

import android.content.Context;
import android.net.Uri;

import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * 广告拦截：网址的主机（或其上级域名）在广告主机列表 res/raw/ad_hosts.txt 中即拦截
 */
public class AdBlockChecker {
    private static Set<String> adHosts;

    public static boolean isBlockedUrl(Context context, String url) {
        String host = Uri.parse(url).getHost();
        // URLs without a host part are never blocked.
        if (host == null) {
            return false;
        }
        Set<String> hosts = getAdHosts(context);
        // Both the host and the list entries are lowercased, so the match ignores case.
        host = host.toLowerCase();
        while (true) {
            if (hosts.contains(host)) {
                return true;
            }
            // Labels are stripped from the left until a match or no dot remains. For a.b.c, the
            // checks are a.b.c, then b.c, then c.
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    /**
     * 读取广告主机列表（每行一个主机，# 开头为注释），只读一次
     */
    private static synchronized Set<String> getAdHosts(Context context) {
        // synchronized, with the null check, means the file is parsed only once even when first
        // calls race.
        if (adHosts == null) {
            Set<String> hosts = new HashSet<String>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.ad_hosts), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim().toLowerCase();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        hosts.add(line);
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The set is stored even after a read error, so a failed read leaves an empty or
            // partial list for the rest of the process.
            adHosts = hosts;
        }
        return adHosts;
    }
}
