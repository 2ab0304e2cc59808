/*
 * Publishes one literal integer constant, which referencing code inlines at compile time.
 */
package tv.danmaku.ijk.media.ids.tertiary;

public final class TertiaryIds {

    /**
     * The private constructor prevents instantiation.
     */
    private TertiaryIds() {
    }

    public static final class DummyId {

        /**
         * 虚拟ID
         */
        public static final int ijkplayer_dummy = 2131624457;

        private DummyId() {
        }
    }
}
