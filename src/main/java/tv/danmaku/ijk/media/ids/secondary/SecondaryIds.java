/*
 * Exposes one fixed integer constant through a nested DummyId class.
 */
package tv.danmaku.ijk.media.ids.secondary;

public final class SecondaryIds {

    /**
     * Private; the outer class only namespaces DummyId.
     */
    private SecondaryIds() {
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
