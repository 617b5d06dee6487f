// Stand-in for me.relex:photodraweeview (not served by Maven Central): the listener type the app
// passes; the stand-in view never calls it.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
