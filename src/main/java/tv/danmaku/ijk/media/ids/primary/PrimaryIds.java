/*
 * Holds one compile-time integer constant in a non-instantiable nested class.
 */
package tv.danmaku.ijk.media.ids.primary;

public final class PrimaryIds {

    private PrimaryIds() {
    }

    public static final class DummyId {

        /**
         * 虚拟ID
         */
        public static final int ijkplayer_dummy = 2131624457;

        /**
         * Private, so DummyId is never instantiated.
         */
        private DummyId() {
        }
    }
}
