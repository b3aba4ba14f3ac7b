// Stand-in for MaterialShowcaseView (MaterialShowcaseSequence), not the library: a tutorial sequence that shows nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

public class MaterialShowcaseSequence {

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
    }

    public void addSequenceItem(View targetView, String content, String dismissText) {
    }

    public void start() {
    }
}
