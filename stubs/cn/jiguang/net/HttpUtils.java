// Stand-in for JPush's cn.jiguang.net.HttpUtils: JsBridge only declares a field of this type, so it is empty.
package cn.jiguang.net;

public class HttpUtils {
}
