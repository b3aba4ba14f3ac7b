package br.com.raldazo.taxifonedriver.generated.callback;

import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.adapters.AdapterViewBindingAdapter;

/**
 * Spinner selection callback of a binding. Forwards each selection to the listener together with
 * the sourceId the binding gave it, so one listener serves several spinners.
 */
public final class OnItemSelected implements AdapterViewBindingAdapter.OnItemSelected {
    final Listener mListener;
    final int mSourceId;

    public OnItemSelected(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onItemSelected(AdapterView<?> callbackArg_0, View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        mListener._internalCallbackOnItemSelected(mSourceId, callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
    }

    public interface Listener {
        void _internalCallbackOnItemSelected(int sourceId, AdapterView<?> callbackArg_0, View callbackArg_1, int callbackArg_2, long callbackArg_3);
    }
}
