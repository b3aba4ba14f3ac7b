/*
 * Binds a job-options screen's views to a view model, keeping spinner lists, spinner selections
 * and section visibility in step with the model's observable fields. Each observable field and the
 * view model itself own a bit in a dirty mask, and a change sets that bit and requests a rebind.
 * executeBindings then takes and clears the mask, reads the view model only for the set bits,
 * re-registers the observables it reads, and pushes the values to the views. Spinner selections
 * travel back through numbered item-selected callbacks that forward to the current view model with
 * a fixed level number. The screen must be bound again (new view model or full invalidation) for
 * the message body's extra fields to refresh, because those fields are not observed.
 */
package br.com.raldazo.taxifonedriver.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.AdapterViewBindingAdapter;

import br.com.raldazo.taxifonedriver.BR;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.dto.Level;
import br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import java.util.List;

/**
 * Holds the views found by mapBindings and the current view model. It also acts as the listener
 * behind the five OnItemSelected callbacks, so every spinner selection returns to
 * _internalCallbackOnItemSelected here.
 */
public class GenerateJobOptionsActivityBindingImpl extends GenerateJobOptionsActivityBinding implements OnItemSelected.Listener {

    /**
     * Null because the layout pulls in no included layouts, so mapBindings has nothing to expand.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps six view ids to slots 19 to 24 of the bindings array, so those views are found by id;
     * the other slots are found through binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers here must match the bindings[] indices used in the private constructor, or
        // the wrong view is cast into a field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.level1NameTextView, 19);
        sViewsWithIds.put(R.id.level2NameTextView, 20);
        sViewsWithIds.put(R.id.level3NameTextView, 21);
        sViewsWithIds.put(R.id.level4NameTextView, 22);
        sViewsWithIds.put(R.id.level5NameTextView, 23);
        sViewsWithIds.put(R.id.okButton, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback2;
    /**
     * Each callback carries the source id it reports back: 1 level1Spinner, 2 level2Spinner, 3
     * unitSpinner, 4 departmentSpinner, 5 costCenterSpinner.
     */
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback5;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback1;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback4;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback3;

    /**
     * Asks mapBindings for 25 slots, indices 0 to 24: 19 tagged views (0 to 18) plus the six views
     * listed in sViewsWithIds.
     */
    public GenerateJobOptionsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled slot array and hands each view to the superclass in its field order.
     * Slot 0 is the root LinearLayout kept locally as mboundView0.
     */
    private GenerateJobOptionsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the number of local observable slots, ids 0 to 9, matching the cases in
        // onFieldChange and the updateRegistration calls in executeBindings.
        super(bindingComponent, root, 10
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Spinner) bindings[8]
            , (android.widget.EditText) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.EditText) bindings[17]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.Spinner) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[19]
            , (android.widget.Spinner) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.Button) bindings[24]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Spinner) bindings[6]
            );
        // Clears the binding tags that mapBindings used to locate these views, so the tags no
        // longer hold binding markers. The id-located views in slots 19 to 24 are not tagged this
        // way and are left untouched.
        this.costCenterLayout.setTag(null);
        this.costCenterSpinner.setTag(null);
        this.departmentLayout.setTag(null);
        this.departmentSpinner.setTag(null);
        this.extra1EditText.setTag(null);
        this.extra1Layout.setTag(null);
        this.extra1Spinner.setTag(null);
        this.extra1TextView.setTag(null);
        this.extra2EditText.setTag(null);
        this.extra2Layout.setTag(null);
        this.extra2Spinner.setTag(null);
        this.extra2TextView.setTag(null);
        this.level1Layout.setTag(null);
        this.level1Spinner.setTag(null);
        this.level2Layout.setTag(null);
        this.level2Spinner.setTag(null);
        // Root view from slot 0, assigned only here because the superclass does not take it as a
        // field.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.unitLayout.setTag(null);
        this.unitSpinner.setTag(null);
        // Tags the root so the binding can later be recovered from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new OnItemSelected(this, 2);
        mCallback5 = new OnItemSelected(this, 5);
        mCallback1 = new OnItemSelected(this, 1);
        mCallback4 = new OnItemSelected(this, 4);
        mCallback3 = new OnItemSelected(this, 3);
        // Schedules the first full pass; nothing is written to the views until executeBindings
        // runs.
        invalidateAll();
    }

    /**
     * Assigns 0x1000 rather than OR-ing it in, because every mask tested in executeBindings
     * includes that bit. One full pass therefore covers any bits that were pending.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set, including bits for values that turn out
     * unchanged.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a variable by its BR id. It returns false for any other id, so a caller setting
     * variables by id can tell this binding did not take the value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM) variable);
        }
        else if (BR.companySpinnerAdapter == variableId) {
            setCompanySpinnerAdapter((android.widget.ArrayAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the view model first, then sets bit 0x400. Every read block in executeBindings tests
     * a mask containing 0x400, so a new view model re-reads and re-registers all of its
     * observables and the message body. Passing null leaves the locals null, so spinner lists and
     * selections are pushed as null and visibilities fall back to 0, which is View.VISIBLE.
     */
    @Override
    public void setVm(@Nullable br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    /**
     * Only stores the adapter. No dirty bit is set and no rebind is requested, so this call alone
     * changes no view.
     */
    @Override
    public void setCompanySpinnerAdapter(@Nullable android.widget.ArrayAdapter companySpinnerAdapter) {
        this.mCompanySpinnerAdapter = companySpinnerAdapter;
    }

    /**
     * Called when a registered observable fires. localFieldId is the slot given to
     * updateRegistration, so case n routes to the handler that sets bit 1<<n. A true result tells
     * the superclass to schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmLevel1Observable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 1 :
                return onChangeVmLevel2Observable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 2 :
                return onChangeVmUnitListObservable((androidx.databinding.ObservableField) object, fieldId);
            case 3 :
                return onChangeVmUnitObservable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 4 :
                return onChangeVmLevel1ListObservable((androidx.databinding.ObservableField) object, fieldId);
            case 5 :
                return onChangeVmDepartmentObservable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 6 :
                return onChangeVmCostCenterListObservable((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
            case 7 :
                return onChangeVmLevel2ListObservable((androidx.databinding.ObservableField) object, fieldId);
            case 8 :
                return onChangeVmDepartmentListObservable((androidx.databinding.ObservableField) object, fieldId);
            case 9 :
                return onChangeVmCostCenterObservable((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to BR._all, the id an ObservableField reports on set. It marks bit 0x1, which
     * reruns just the level1 value block and its setspinnerOption call. Any other field id returns
     * false, so no rebind is queued.
     */
    private boolean onChangeVmLevel1Observable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmLevel1Observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel2Observable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmLevel2Observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 reruns both the unit spinner's list and the unit section's visibility, since both
     * derive from this one list.
     */
    private boolean onChangeVmUnitListObservable(androidx.databinding.ObservableField VmUnitListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUnitObservable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmUnitObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 drives the level1 list and the level1Layout visibility computed from it.
     */
    private boolean onChangeVmLevel1ListObservable(androidx.databinding.ObservableField VmLevel1ListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDepartmentObservable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmDepartmentObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 refreshes the cost-center list and its section visibility.
     */
    private boolean onChangeVmCostCenterListObservable(androidx.databinding.ObservableField<java.util.List<java.lang.String>> VmCostCenterListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel2ListObservable(androidx.databinding.ObservableField VmLevel2ListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDepartmentListObservable(androidx.databinding.ObservableField VmDepartmentListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 pairs with mask 0x1600 in executeBindings, which refreshes only the cost-center
     * selection.
     */
    private boolean onChangeVmCostCenterObservable(androidx.databinding.ObservableField<java.lang.String> VmCostCenterObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the binding's scheduled pass. It snapshots and clears the dirty mask, reads
     * view-model values only for set bits, and writes only the views whose masks match. A mask of
     * the form 0x14xx also matches bit 0x1000 (full invalidation) or bit 0x400 (new view model).
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen under the same lock used by the change handlers. A change
        // arriving after the reset sets fresh bits and triggers another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads mVm once into a local, so the whole pass uses one view model even if setVm runs
        // meanwhile.
        br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM vm = mVm;
        ObservableField<Level> vmLevel1Observable = null;
        Level vmLevel1ObservableGet = null;
        ObservableField<Level> vmLevel2Observable = null;
        Level vmLevel2ObservableGet = null;
        ObservableField vmUnitListObservable = null;
        List vmUnitListObservableGet = null;
        int vmUnitListVisibility = 0;
        GenerateJobResponseMessage.Body vmGetMessageBody = null;
        java.lang.String vmExtra1 = null;
        java.lang.String vmExtra2 = null;
        List<java.lang.String> vmExtra1List = null;
        List<java.lang.String> vmExtra2List = null;
        boolean extra1NullOrEmpty = false;
        boolean extra2ListNullOrEmpty = false;
        boolean extra2NullOrEmpty = false;
        boolean extra1ListNullOrEmpty = false;
        boolean extra1NotEmpty = false;
        boolean extra2ListNotEmpty = false;
        boolean extra2NotEmpty = false;
        boolean extra1ListNotEmpty = false;
        int extra1EditTextVisibility = 0;
        int extra1LayoutVisibility = 0;
        int extra1SpinnerVisibility = 0;
        int extra2EditTextVisibility = 0;
        int extra2LayoutVisibility = 0;
        int extra2SpinnerVisibility = 0;
        ObservableField<Level> vmUnitObservable = null;
        Level vmUnitObservableGet = null;
        ObservableField vmLevel1ListObservable = null;
        List vmLevel1ListObservableGet = null;
        int vmLevel1ListVisibility = 0;
        ObservableField<Level> vmDepartmentObservable = null;
        Level vmDepartmentObservableGet = null;
        ObservableField<List<java.lang.String>> vmCostCenterListObservable = null;
        List<java.lang.String> vmCostCenterListObservableGet = null;
        int vmCostCenterListVisibility = 0;
        ObservableField vmLevel2ListObservable = null;
        List vmLevel2ListObservableGet = null;
        int vmLevel2ListVisibility = 0;
        ObservableField vmDepartmentListObservable = null;
        List vmDepartmentListObservableGet = null;
        int vmDepartmentListVisibility = 0;
        ObservableField<java.lang.String> vmCostCenterObservable = null;
        java.lang.String vmCostCenterObservableGet = null;

        // 0x17ff covers bits 0x1 to 0x400 plus 0x1000, so the read phase is skipped entirely when
        // nothing relevant is dirty.
        if ((dirtyFlags & 0x17ffL) != 0) {


            // Example: if only level1Observable fired, dirtyFlags is 0x1, and 0x1 & 0x1401 is
            // nonzero. This block runs while every other read block is skipped.
            if ((dirtyFlags & 0x1401L) != 0) {

                    if (vm != null) {
                        // read vm.level1Observable
                        vmLevel1Observable = vm.level1Observable;
                    }
                // Swaps the listener for slot 0 to the observable now read, dropping the previous
                // one. With a null view model the slot is cleared, so an old model's field no
                // longer triggers rebinds.
                updateRegistration(0, vmLevel1Observable);


                if (vmLevel1Observable != null) {
                    // read vm.level1Observable.get()
                    vmLevel1ObservableGet = vmLevel1Observable.get();
                }
            }
            if ((dirtyFlags & 0x1402L) != 0) {

                    if (vm != null) {
                        // read vm.level2Observable
                        vmLevel2Observable = vm.level2Observable;
                    }
                updateRegistration(1, vmLevel2Observable);


                if (vmLevel2Observable != null) {
                    // read vm.level2Observable.get()
                    vmLevel2ObservableGet = vmLevel2Observable.get();
                }
            }
            // Visibility for the unit section comes from the view model's listSectionVisibility
            // applied to the current list. The layout value and the spinner contents therefore
            // always come from the same read.
            if ((dirtyFlags & 0x1404L) != 0) {

                    if (vm != null) {
                        // read vm.unitListObservable
                        vmUnitListObservable = vm.unitListObservable;
                    }
                updateRegistration(2, vmUnitListObservable);


                if (vmUnitListObservable != null) {
                    // read vm.unitListObservable.get()
                    vmUnitListObservableGet = (List) vmUnitListObservable.get();
                }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.unitListObservable.get())
                        vmUnitListVisibility = vm.listSectionVisibility(vmUnitListObservableGet);
                    }
            }
            // Runs only on bit 0x400 or 0x1000, since the message body is not observed. Changing
            // its extra fields later shows nothing until setVm or invalidateAll is called.
            if ((dirtyFlags & 0x1400L) != 0) {

                    if (vm != null) {
                        // read vm.getMessageBody()
                        vmGetMessageBody = vm.getMessageBody();
                    }


                    // With a null body, all four extra values stay null and are passed to
                    // LangUtil.isNullOrEmpty as null.
                    if (vmGetMessageBody != null) {
                        // read vm.getMessageBody().extra1
                        vmExtra1 = vmGetMessageBody.extra1;
                        // read vm.getMessageBody().extra2List
                        vmExtra2List = vmGetMessageBody.extra2List;
                        // read vm.getMessageBody().extra2
                        vmExtra2 = vmGetMessageBody.extra2;
                        // read vm.getMessageBody().extra1List
                        vmExtra1List = vmGetMessageBody.extra1List;
                    }


                    // read LangUtil.isNullOrEmpty(vm.getMessageBody().extra1)
                    extra1NullOrEmpty = LangUtil.isNullOrEmpty(vmExtra1);
                    // read LangUtil.isNullOrEmpty(vm.getMessageBody().extra2List)
                    extra2ListNullOrEmpty = LangUtil.isNullOrEmpty(vmExtra2List);
                    // read LangUtil.isNullOrEmpty(vm.getMessageBody().extra2)
                    extra2NullOrEmpty = LangUtil.isNullOrEmpty(vmExtra2);
                    // read LangUtil.isNullOrEmpty(vm.getMessageBody().extra1List)
                    extra1ListNullOrEmpty = LangUtil.isNullOrEmpty(vmExtra1List);
                // These branch bits are OR-ed into the local copy only. They do not reach
                // mDirtyFlags or influence later passes, and the view writes below test only the
                // 0x14xx and 0x1000 masks.
                if((dirtyFlags & 0x1400L) != 0) {
                    if(extra2ListNullOrEmpty) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                if((dirtyFlags & 0x1400L) != 0) {
                    if(extra1ListNullOrEmpty) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }


                    // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra1)
                    extra1NotEmpty = !extra1NullOrEmpty;
                    // read LangUtil.isNullOrEmpty(vm.getMessageBody().extra2List) ? View.VISIBLE : View.GONE
                    extra2EditTextVisibility = ((extra2ListNullOrEmpty) ? (0) : (8));
                    // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra2List)
                    extra2ListNotEmpty = !extra2ListNullOrEmpty;
                    // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra2)
                    extra2NotEmpty = !extra2NullOrEmpty;
                    // read LangUtil.isNullOrEmpty(vm.getMessageBody().extra1List) ? View.VISIBLE : View.GONE
                    extra1EditTextVisibility = ((extra1ListNullOrEmpty) ? (0) : (8));
                    // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra1List)
                    extra1ListNotEmpty = !extra1ListNullOrEmpty;

                // Resulting visibilities use 0 for View.VISIBLE and 8 for View.GONE. For example,
                // if extra1 counts as non-empty and extra1List as empty, then extra1Layout is 0,
                // extra1Spinner is 8 and extra1EditText is 0. The edit text and spinner of one
                // extra are never both visible.
                if((dirtyFlags & 0x1400L) != 0) {
                    if(extra1NotEmpty) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                if((dirtyFlags & 0x1400L) != 0) {
                    if(extra2ListNotEmpty) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                if((dirtyFlags & 0x1400L) != 0) {
                    if(extra2NotEmpty) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x1400L) != 0) {
                    if(extra1ListNotEmpty) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra1) ? View.VISIBLE : View.GONE
                extra1LayoutVisibility = ((extra1NotEmpty) ? (0) : (8));
                // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra2List) ? View.VISIBLE : View.GONE
                extra2SpinnerVisibility = ((extra2ListNotEmpty) ? (0) : (8));
                // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra2) ? View.VISIBLE : View.GONE
                extra2LayoutVisibility = ((extra2NotEmpty) ? (0) : (8));
                // read !LangUtil.isNullOrEmpty(vm.getMessageBody().extra1List) ? View.VISIBLE : View.GONE
                extra1SpinnerVisibility = ((extra1ListNotEmpty) ? (0) : (8));
            }
            // Bit 0x8 re-reads only the selected unit, not the unit list.
            if ((dirtyFlags & 0x1408L) != 0) {

                    if (vm != null) {
                        // read vm.unitObservable
                        vmUnitObservable = vm.unitObservable;
                    }
                updateRegistration(3, vmUnitObservable);


                if (vmUnitObservable != null) {
                    // read vm.unitObservable.get()
                    vmUnitObservableGet = vmUnitObservable.get();
                }
            }
            // The level1 list is read through a raw ObservableField, so its element type is not
            // checked here.
            if ((dirtyFlags & 0x1410L) != 0) {

                    if (vm != null) {
                        // read vm.level1ListObservable
                        vmLevel1ListObservable = vm.level1ListObservable;
                    }
                updateRegistration(4, vmLevel1ListObservable);


                if (vmLevel1ListObservable != null) {
                    // read vm.level1ListObservable.get()
                    vmLevel1ListObservableGet = (List) vmLevel1ListObservable.get();
                }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.level1ListObservable.get())
                        vmLevel1ListVisibility = vm.listSectionVisibility(vmLevel1ListObservableGet);
                    }
            }
            // Bit 0x20 covers the department selection alone.
            if ((dirtyFlags & 0x1420L) != 0) {

                    if (vm != null) {
                        // read vm.departmentObservable
                        vmDepartmentObservable = vm.departmentObservable;
                    }
                updateRegistration(5, vmDepartmentObservable);


                if (vmDepartmentObservable != null) {
                    // read vm.departmentObservable.get()
                    vmDepartmentObservableGet = vmDepartmentObservable.get();
                }
            }
            // Unlike the other lists, the cost-center list is typed as a list of strings.
            if ((dirtyFlags & 0x1440L) != 0) {

                    if (vm != null) {
                        // read vm.costCenterListObservable
                        vmCostCenterListObservable = vm.costCenterListObservable;
                    }
                updateRegistration(6, vmCostCenterListObservable);


                if (vmCostCenterListObservable != null) {
                    // read vm.costCenterListObservable.get()
                    vmCostCenterListObservableGet = vmCostCenterListObservable.get();
                }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.costCenterListObservable.get())
                        vmCostCenterListVisibility = vm.listSectionVisibility(vmCostCenterListObservableGet);
                    }
            }
            // Bit 0x80 drives the level2 list and its section visibility.
            if ((dirtyFlags & 0x1480L) != 0) {

                    if (vm != null) {
                        // read vm.level2ListObservable
                        vmLevel2ListObservable = vm.level2ListObservable;
                    }
                updateRegistration(7, vmLevel2ListObservable);


                if (vmLevel2ListObservable != null) {
                    // read vm.level2ListObservable.get()
                    vmLevel2ListObservableGet = (List) vmLevel2ListObservable.get();
                }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.level2ListObservable.get())
                        vmLevel2ListVisibility = vm.listSectionVisibility(vmLevel2ListObservableGet);
                    }
            }
            // Bit 0x100 drives the department list and its section visibility.
            if ((dirtyFlags & 0x1500L) != 0) {

                    if (vm != null) {
                        // read vm.departmentListObservable
                        vmDepartmentListObservable = vm.departmentListObservable;
                    }
                updateRegistration(8, vmDepartmentListObservable);


                if (vmDepartmentListObservable != null) {
                    // read vm.departmentListObservable.get()
                    vmDepartmentListObservableGet = (List) vmDepartmentListObservable.get();
                }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.departmentListObservable.get())
                        vmDepartmentListVisibility = vm.listSectionVisibility(vmDepartmentListObservableGet);
                    }
            }
            // Bit 0x200 re-reads the cost-center selection, a String rather than a Level.
            if ((dirtyFlags & 0x1600L) != 0) {
                    if (vm != null) {
                        // read vm.costCenterObservable
                        vmCostCenterObservable = vm.costCenterObservable;
                    }
                updateRegistration(9, vmCostCenterObservable);


                if (vmCostCenterObservable != null) {
                    // read vm.costCenterObservable.get()
                    vmCostCenterObservableGet = vmCostCenterObservable.get();
                }
            }
        }
        // The write phase starts here. For each spinner, its list is applied before its selected
        // value within one pass.
        if ((dirtyFlags & 0x1440L) != 0) {

            this.costCenterLayout.setVisibility(vmCostCenterListVisibility);
            // Passes the list read in this pass, which is null when the view model or the field is
            // null.
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.costCenterSpinner, vmCostCenterListObservableGet);
        }
        if ((dirtyFlags & 0x1600L) != 0) {

            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOption(this.costCenterSpinner, vmCostCenterObservableGet);
        }
        // Listeners are attached only on bit 0x1000, not on setVm. They stay valid because each
        // callback reads mVm when it fires, so a replaced view model receives later selections.
        if ((dirtyFlags & 0x1000L) != 0) {

            // The nothing-selected and inverse-binding arguments are null, so only item selections
            // are forwarded.
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.costCenterSpinner, mCallback5, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.departmentSpinner, mCallback4, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.level1Spinner, mCallback1, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.level2Spinner, mCallback2, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.unitSpinner, mCallback3, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
        }
        // The department section's visibility and list are updated together from one read.
        if ((dirtyFlags & 0x1500L) != 0) {

            this.departmentLayout.setVisibility(vmDepartmentListVisibility);
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.departmentSpinner, vmDepartmentListObservableGet);
        }
        if ((dirtyFlags & 0x1420L) != 0) {

            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOption(this.departmentSpinner, vmDepartmentObservableGet);
        }
        // All extra-field views update together because their values come from one message-body
        // read on bit 0x400 or 0x1000.
        if ((dirtyFlags & 0x1400L) != 0) {

            this.extra1EditText.setVisibility(extra1EditTextVisibility);
            this.extra1Layout.setVisibility(extra1LayoutVisibility);
            this.extra1Spinner.setVisibility(extra1SpinnerVisibility);
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.extra1Spinner, vmExtra1List);
            // Sets the label text, which may be null when the body or field is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.extra1TextView, vmExtra1);
            this.extra2EditText.setVisibility(extra2EditTextVisibility);
            this.extra2Layout.setVisibility(extra2LayoutVisibility);
            this.extra2Spinner.setVisibility(extra2SpinnerVisibility);
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.extra2Spinner, vmExtra2List);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.extra2TextView, vmExtra2);
        }
        // The level1 section's visibility and list come from the level1ListObservable block.
        if ((dirtyFlags & 0x1410L) != 0) {

            this.level1Layout.setVisibility(vmLevel1ListVisibility);
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.level1Spinner, vmLevel1ListObservableGet);
        }
        // The selection is applied after the list block above within the same pass.
        if ((dirtyFlags & 0x1401L) != 0) {

            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOption(this.level1Spinner, vmLevel1ObservableGet);
        }
        if ((dirtyFlags & 0x1480L) != 0) {

            this.level2Layout.setVisibility(vmLevel2ListVisibility);
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.level2Spinner, vmLevel2ListObservableGet);
        }
        if ((dirtyFlags & 0x1402L) != 0) {

            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOption(this.level2Spinner, vmLevel2ObservableGet);
        }
        // The unit section's visibility and list come from the unitListObservable block.
        if ((dirtyFlags & 0x1404L) != 0) {

            this.unitLayout.setVisibility(vmUnitListVisibility);
            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOptionList(this.unitSpinner, vmUnitListObservableGet);
        }
        // The unit selection is pushed after the unit list within the same pass.
        if ((dirtyFlags & 0x1408L) != 0) {

            br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding.setspinnerOption(this.unitSpinner, vmUnitObservableGet);
        }
    }
    /**
     * Entry point for every spinner callback created in the constructor. sourceId tells which
     * spinner fired, and the remaining arguments are the AdapterView item-selected values
     * forwarded unchanged.
     */
    @Override
    public final void _internalCallbackOnItemSelected(int sourceId , android.widget.AdapterView<?> callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        // localize variables for thread safety
        // vm != null
        boolean vmJavaLangObjectNull = false;
        // vm
        br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM vm = mVm;



        // Each case forwards to levelOnItemSelected with the source id as the level number, so
        // levelOnItemSelected receives 1 to 5 depending on the spinner. With no view model the
        // selection is dropped, and an unknown id falls through with no action.
        switch(sourceId) {
            case 1: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // level1Spinner selections arrive with level 1.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 1);
                }
                break;
            }
            case 2: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // level2Spinner selections arrive with level 2.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 2);
                }
                break;
            }
            case 3: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // unitSpinner selections arrive with level 3.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 3);
                }
                break;
            }
            case 4: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // departmentSpinner selections arrive with level 4.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 4);
                }
                break;
            }
            case 5: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // costCenterSpinner selections arrive with level 5; this number must stay in
                    // step with mCallback5's source id.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 5);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
