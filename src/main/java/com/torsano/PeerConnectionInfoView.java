/*
 * Text view with a translucent white background that can hold an Rx subscription and a weak
 * reference to a PcManager; release disposes the subscription and drops the reference.
 */
package com.torsano;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class PeerConnectionInfoView extends AppCompatTextView {

    private static final String TAG = PeerConnectionInfoView.class.getSimpleName();

    private io.reactivex.disposables.Disposable disposable;
    private WeakReference<PcManager> pcManagerRef;


    public PeerConnectionInfoView(Context context) {
        super(context);

        // translucent white
        setBackgroundColor(0x64FFFFFF);
    }

    /**
     * A second call does nothing further because both fields are left null.
     */
    public void release() {
        if (disposable != null && false == disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        if (pcManagerRef != null) {
            pcManagerRef = null;
        }
    }
}
