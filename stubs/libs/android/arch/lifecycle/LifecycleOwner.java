// Stand-in for the Android Architecture Components lifecycle library: only the type this app uses.
package android.arch.lifecycle;

/** Marks a class with an Android lifecycle (fragments and activities). */
public interface LifecycleOwner {
}
