package androidx.databinding;

/**
 * Component that supplies instance binding adapters. The app's binding adapters are all static, so
 * it declares none.
 */
public interface DataBindingComponent {
}
