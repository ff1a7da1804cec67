// Stands in for ijkplayer's IjkTimedText (ijkplayer is native and not served); no member is used.
package tv.danmaku.ijk.media.player;

/**
 * Empty here, while ijkplayer's holds the text and its bounds.
 */
public class IjkTimedText {
}
