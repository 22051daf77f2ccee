// Part of the host (Robolectric): its default TabHost shadow keeps tabs in a list of its own and
// leaves TabHost's state unset, so getCurrentTabView() is null where a phone returns the tab.
// This shadow adds nothing to a view group's, so the real TabHost runs as on a phone.
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for the tab specs, whose indicator the default shadow keeps to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
