// Stand-in for the old support library's FragmentActivity (not served: the build uses androidx in
// its place). Glide 3.8.0 (served) names this type in Glide.with overloads and in
// RequestManagerRetriever, which does not load without it. Nothing in the app is one, so it has
// no members.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
