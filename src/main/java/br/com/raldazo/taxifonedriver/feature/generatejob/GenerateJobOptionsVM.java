/*
 * Holds the selection state for a cascade of four Level pickers followed by a cost-center picker,
 * exposing each list and each chosen item as observable fields for data binding. Choosing an item
 * at levels 1 to 3 stores it and fills the next level's list with its children. Choosing at level
 * 4 treats it as a Department and fills the cost-center list, and level 5 picks a cost-center
 * string. Level numbers 1 to 4 map to field pairs through the two getters. A message body supplies
 * extra options, and it must be set before showExtra1 is evaluated.
 */
package br.com.raldazo.taxifonedriver.feature.generatejob;

import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.ObservableField;

import br.com.raldazo.taxifonedriver.dto.Department;
import br.com.raldazo.taxifonedriver.dto.Level;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import java.util.List;

public class GenerateJobOptionsVM {
    private static String TAG = GenerateJobOptionsVM.class.getSimpleName();

    /**
     * Null until setMessageBody is called; showExtra1 dereferences it.
     */
    private GenerateJobResponseMessage.Body messageBody;

    public final ObservableField<List<? extends Level>> level1ListObservable = new ObservableField<>();
    public final ObservableField<Level> level1Observable = new ObservableField<>();
    public final ObservableField<List<? extends Level>> level2ListObservable = new ObservableField<>();
    public final ObservableField<Level> level2Observable = new ObservableField<>();
    public final ObservableField<List<? extends Level>> unitListObservable = new ObservableField<>();
    public final ObservableField<Level> unitObservable = new ObservableField<>();
    public final ObservableField<List<? extends Level>> departmentListObservable = new ObservableField<>();
    public final ObservableField<Level> departmentObservable = new ObservableField<>();
    public final ObservableField<List<String>> costCenterListObservable = new ObservableField<>();
    public final ObservableField<String> costCenterObservable = new ObservableField<>();

    /**
     * Maps levels 1 to 4 to their selected-item field. Any other number, including 5 for cost
     * centers, returns null, so the cost-center level must be handled separately, as
     * levelOnItemSelected does.
     */
    public ObservableField<Level> getLevelObservable(final int level) {
        if(level == 1) {
            return level1Observable;
        }
        if(level == 2) {
            return level2Observable;
        }
        if(level == 3) {
            return unitObservable;
        }
        if(level == 4) {
            return departmentObservable;
        }
        return null;
    }

    /**
     * Same level-to-field mapping as getLevelObservable, but for the option lists; it returns null
     * outside 1 to 4.
     */
    public ObservableField<List<? extends Level>> getLevelListObservable(final int level) {
        if(level == 1) {
            return level1ListObservable;
        }
        if(level == 2) {
            return level2ListObservable;
        }
        if(level == 3) {
            return unitListObservable;
        }
        if(level == 4) {
            return departmentListObservable;
        }
        return null;
    }

    /**
     * A null or empty list gives GONE, so a level with no options hides its whole section.
     */
    public int listSectionVisibility(List list) {
        boolean hideSection = LangUtil.isNullOrEmpty(list);
        return hideSection ? View.GONE : View.VISIBLE;
    }

    /**
     * Spinner selection callback with an extra level argument. The position indexes the list
     * currently held for that level, so that list must already be set. For example, picking at
     * level 2 stores the item in level2Observable and puts its children into unitListObservable.
     */
    public void levelOnItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id, int level) {
        if(level == 5) {
            final String costCenter = costCenterListObservable.get().get(position);
            costCenterObservable.set(costCenter);
        }
        else {
            final Level levelSelected = getLevelListObservable(level).get().get(position);
            getLevelObservable(level).set(levelSelected);
            if(level == 4) {
                // Level 4 has no child Level list; the cast relies on the department list holding
                // Department items.
                final Department department = (Department) levelSelected;
                costCenterListObservable.set(department.costCenters);
            }
            else {
                getLevelListObservable(level+1).set(levelSelected.getChildren());
            }
        }
    }

    /**
     * True when the body carries a non-empty extra1List.
     */
    public boolean showExtra1() {
        return !LangUtil.isNullOrEmpty(messageBody.extra1List);
    }

    public GenerateJobResponseMessage.Body getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(GenerateJobResponseMessage.Body messageBody) {
        this.messageBody = messageBody;
    }
}
