// Stand-in for ijkplayer's native library loader type (tv.danmaku.ijk.media.player.IjkLibLoader): only the parameter
// type of IjkMediaPlayer.loadLibrariesOnce; the stand-in player has no native library to load.
package tv.danmaku.ijk.media.player;

/**
 * This stub has no loadLibrary method, unlike ijkplayer's loader interface.
 */
public interface IjkLibLoader {
}
