// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): setting tags keeps them for the app, as the
// push server would, in the app's SharedPreferences; getTags reads what is kept.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_TAGS = "tags";

    /** 覆盖设置本设备的标签（sequence 为调用方的操作序号） */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        // The sequence number is ignored here; the real SDK sends the tags to the push server and
        // reports back asynchronously.
        Set<String> kept = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, kept).apply();
    }

    /** 推送服务端为本设备保存的标签 */
    public static Set<String> getTags(Context context) {
        return new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
