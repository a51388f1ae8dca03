// Stand-in for the old support library's Fragment (not served: the build uses androidx in its
// place). Glide 3.8.0 (served) names this type in its Glide.with overloads, which javac must read.
// Nothing in the app is one, so it has no members.
package android.support.v4.app;

public class Fragment {
}
