// Stand-in for the TensorFlow "safematch" image classifier library (org.tensorflow.safematch; not served by Maven Central): only the members the app calls. No model runs here.
package org.tensorflow.safematch;

import java.nio.ByteBuffer;
import java.util.List;

public interface Classifier {

    /** One label with its confidence. */
    class Recognition {
        private final String title;
        private final Float confidence;

        public Recognition(String title, Float confidence) {
            this.title = title;
            this.confidence = confidence;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }
    }

    List<Recognition> recognizeImage(ByteBuffer input);

    String getAnnotation(List<Recognition> results);
}
