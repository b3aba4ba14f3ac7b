/*
 * Answers DataBindingUtil's lookups for generate_job_options_activity, the one data-binding layout
 * listed here. Given a layout id and root view, it builds the binding. Given a tag, it returns the
 * layout id. Given a BR id, it returns the property name. Any other layout, tag or id gives null
 * or 0.
 */
package androidx.databinding;

import android.view.View;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.databinding.GenerateJobOptionsActivityBindingImpl;

/**
 * The mapper DataBindingUtil loads: builds the binding class of each data-binding layout of the
 * app from the layout's root view, which carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String TAG_GENERATE_JOB_OPTIONS_ACTIVITY = "layout/generate_job_options_activity_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.generate_job_options_activity) {
            Object tag = view.getTag();
            // The root's tag must match exactly. A view inflated from another layout, or one with
            // no tag (null), throws here instead of binding the wrong views.
            if (!TAG_GENERATE_JOB_OPTIONS_ACTIVITY.equals(tag)) {
                throw new IllegalArgumentException("The tag for generate_job_options_activity is invalid. Received: " + tag);
            }
            return new GenerateJobOptionsActivityBindingImpl(component, view);
        }
        // Any other layout id has no binding class in this mapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_GENERATE_JOB_OPTIONS_ACTIVITY.equals(tag)) {
            return R.layout.generate_job_options_activity;
        }
        // 0 means the tag names no layout this mapper knows.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            case br.com.raldazo.taxifonedriver.BR._all:
                return "_all";
            case br.com.raldazo.taxifonedriver.BR.companySpinnerAdapter:
                return "companySpinnerAdapter";
            case br.com.raldazo.taxifonedriver.BR.vm:
                return "vm";
            default:
                // Ids outside 0 to 2 have no name here.
                return null;
        }
    }
}
