// Stand-in for Umeng share's board listener (com.umeng.socialize.utils.ShareBoardlistener): hears which board item
// was picked.
package com.umeng.socialize.utils;

import com.umeng.socialize.b.c_2;
import com.umeng.socialize.shareboard.d_2;

public interface ShareBoardlistener {
    void a(d_2 snsPlatform, c_2 platform);
}
