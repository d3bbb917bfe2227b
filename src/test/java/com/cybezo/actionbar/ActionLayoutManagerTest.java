/*
 * Robolectric test of the action bar built by BaseActionBarActivity. BarActivity supplies the
 * bar's parameters: the title, the back button and one add action, whose listener stores the
 * clicked action. The test then checks the title, the action click and the back button.
 */
package com.cybezo.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.xmut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionLayoutManagerTest {

    /**
     * The activity supplies its parameters through setupActionBar and records clicked actions in a
     * field the test can read.
     */
    public static class BarActivity extends BaseActionBarActivity {
        ActionIconBeen clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }

        @Override
        public boolean setupActionBar() {
            // The icon resource has no effect here; the action is found by Action.add, and the
            // listener stores the ActionIconBeen it receives.
            getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle("Files").setBackVisible(true)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_back, Action.add, "plus"))
                    .setActionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View v, ActionIconBeen action) {
                            clicked = action;
                        }
                    }).build());
            // Returns true, which this activity uses to report that it configured the bar.
            return true;
        }
    }

    @Test
    public void theBarShowsTitleAndBackAndRunsItsAction() {
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        ActionLayoutManager manager = activity.getActionLayoutManager();
        assertEquals("Files", manager.getTitleView().getText().toString());

        // The action view is looked up by its Action value, so the stored ActionIconBeen must
        // carry that same value.
        manager.getActionView(Action.add).performClick();
        assertSame(Action.add, activity.clicked.action);

        View back = activity.findViewById(R.id.action_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
