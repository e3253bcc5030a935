// Stand-in for the data binding runtime (databinding-runtime is not served here): a layout's root android:tag names its binding class.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** Inflates layoutId, adds it to parent when attachToParent, and binds its root. */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Sets layoutId as the activity's content and binds the layout's root. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(0));
    }

    /** Builds the binding class named by root's tag through its public (View root) constructor. */
    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root) {
        try {
            return (T) Class.forName((String) root.getTag())
                    .getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding class for tag " + root.getTag(), e);
        }
    }
}
