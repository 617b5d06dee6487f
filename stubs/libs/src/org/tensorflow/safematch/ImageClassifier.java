// Stand-in for the TensorFlow "safematch" image classifier library (org.tensorflow.safematch; not served by Maven Central): only the members the app calls. No model runs here.
package org.tensorflow.safematch;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/** Loads nothing and classifies nothing: every image gives no recognitions and no annotation. */
public class ImageClassifier implements Classifier {

    private ImageClassifier() {
    }

    public static Classifier create(ByteBuffer model, boolean a, boolean b, int inputWidth, int inputHeight,
                                    float threshold, String inputName, String outputName) {
        return new ImageClassifier();
    }

    @Override
    public List<Recognition> recognizeImage(ByteBuffer input) {
        return Collections.emptyList();
    }

    @Override
    public String getAnnotation(List<Recognition> results) {
        return "";
    }
}
