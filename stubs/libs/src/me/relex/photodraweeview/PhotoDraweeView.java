// Stand-in for me.relex:photodraweeview (not served by Maven Central): only the members the app
// calls. It shows the image like a plain SimpleDraweeView; pinch zoom and tap callbacks do nothing.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaximumScale(float maximumScale) {
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
    }

    public void update(int imageInfoWidth, int imageInfoHeight) {
    }
}
