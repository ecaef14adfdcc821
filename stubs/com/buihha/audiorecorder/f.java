// Stand-in for the MP3 recorder's time helper (com.buihha.audiorecorder.f): a(ms) is the elapsed recording time
// as MainActivity shows it beside the recorder, whole seconds followed by a double prime (e.g. 12").
package com.buihha.audiorecorder;

public final class f {
    private f() {
    }

    public static String a(long elapsedMillis) {
        return (elapsedMillis / 1000) + "\"";
    }
}
