package android.databinding;

/**
 * What the data binding compiler would generate for this app. No binding adapter of the app is an
 * instance method, so the component has nothing to provide.
 */
public interface DataBindingComponent {
}
