/*
 * Holds the views of the generate-job options screen as public final fields and its two bound
 * variables as protected nullable fields. The constructor receives every view already resolved and
 * hands the binding component, root and local field count to ViewDataBinding. It then stores each
 * view in its own field; nothing here inflates a layout or looks up ids. The abstract setters
 * leave storing the variables, and reacting to them, to a subclass.
 */
package br.com.raldazo.taxifonedriver.databinding;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM;

/**
 * Binding of layout generate_job_options_activity: its views by id and the variables vm and
 * companySpinnerAdapter. GenerateJobOptionsActivityBindingImpl does the binding work.
 */
public abstract class GenerateJobOptionsActivityBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout costCenterLayout;
    @NonNull
    public final Spinner costCenterSpinner;
    @NonNull
    public final LinearLayout departmentLayout;
    @NonNull
    public final Spinner departmentSpinner;
    @NonNull
    public final EditText extra1EditText;
    @NonNull
    public final LinearLayout extra1Layout;
    @NonNull
    public final Spinner extra1Spinner;
    @NonNull
    public final TextView extra1TextView;
    @NonNull
    public final EditText extra2EditText;
    @NonNull
    public final LinearLayout extra2Layout;
    @NonNull
    public final Spinner extra2Spinner;
    @NonNull
    public final TextView extra2TextView;
    @NonNull
    public final LinearLayout level1Layout;
    @NonNull
    public final TextView level1NameTextView;
    @NonNull
    public final Spinner level1Spinner;
    @NonNull
    public final LinearLayout level2Layout;
    @NonNull
    public final TextView level2NameTextView;
    @NonNull
    public final Spinner level2Spinner;
    @NonNull
    public final TextView level3NameTextView;
    @NonNull
    public final TextView level4NameTextView;
    @NonNull
    public final TextView level5NameTextView;
    @NonNull
    public final Button okButton;
    @NonNull
    public final LinearLayout unitLayout;
    @NonNull
    public final Spinner unitSpinner;

    /**
     * Null until a subclass assigns it, so any code that reads it must check for null first.
     */
    @Nullable
    protected GenerateJobOptionsVM mVm;

    /**
     * A raw ArrayAdapter, so its element type is not checked at compile time; null is allowed here
     * as well.
     */
    @Nullable
    protected ArrayAdapter mCompanySpinnerAdapter;

    /**
     * Several parameters share a type, such as the seven Spinners, so passing two of them in
     * swapped order still compiles and binds the wrong view to a field.
     */
    protected GenerateJobOptionsActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout costCenterLayout, Spinner costCenterSpinner, LinearLayout departmentLayout,
            Spinner departmentSpinner, EditText extra1EditText, LinearLayout extra1Layout, Spinner extra1Spinner,
            TextView extra1TextView, EditText extra2EditText, LinearLayout extra2Layout, Spinner extra2Spinner,
            TextView extra2TextView, LinearLayout level1Layout, TextView level1NameTextView, Spinner level1Spinner,
            LinearLayout level2Layout, TextView level2NameTextView, Spinner level2Spinner,
            TextView level3NameTextView, TextView level4NameTextView, TextView level5NameTextView,
            Button okButton, LinearLayout unitLayout, Spinner unitSpinner) {
        // ViewDataBinding must be constructed first; _localFieldCount tells it how many observable
        // local fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.costCenterLayout = costCenterLayout;
        this.costCenterSpinner = costCenterSpinner;
        this.departmentLayout = departmentLayout;
        this.departmentSpinner = departmentSpinner;
        this.extra1EditText = extra1EditText;
        this.extra1Layout = extra1Layout;
        this.extra1Spinner = extra1Spinner;
        this.extra1TextView = extra1TextView;
        this.extra2EditText = extra2EditText;
        this.extra2Layout = extra2Layout;
        this.extra2Spinner = extra2Spinner;
        this.extra2TextView = extra2TextView;
        this.level1Layout = level1Layout;
        this.level1NameTextView = level1NameTextView;
        this.level1Spinner = level1Spinner;
        this.level2Layout = level2Layout;
        this.level2NameTextView = level2NameTextView;
        this.level2Spinner = level2Spinner;
        this.level3NameTextView = level3NameTextView;
        this.level4NameTextView = level4NameTextView;
        this.level5NameTextView = level5NameTextView;
        this.okButton = okButton;
        this.unitLayout = unitLayout;
        this.unitSpinner = unitSpinner;
    }

    /**
     * Implemented by a subclass; it accepts null, matching the nullable mVm.
     */
    public abstract void setVm(@Nullable GenerateJobOptionsVM vm);

    /**
     * Implemented by a subclass; it accepts null, matching the nullable mCompanySpinnerAdapter.
     */
    public abstract void setCompanySpinnerAdapter(@Nullable ArrayAdapter companySpinnerAdapter);
}
