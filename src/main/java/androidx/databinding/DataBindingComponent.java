package androidx.databinding;

/**
 * The component the data binding compiler generates for an app: one getter for each class that
 * declares instance binding adapters. This project declares none, so the component has no getters.
 */
public interface DataBindingComponent {
}
