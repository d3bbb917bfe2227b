/*
 * Checks that ViewBinder.bind fills fields marked with ViewBind from a view tree. This includes
 * private fields and fields inherited from a superclass, and a field whose annotation names a
 * string gets that text set.
 */
package com.cybezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBinderTest {

    /**
     * Puts one bound field in a superclass, so binding must walk up the class hierarchy.
     */
    static class Base {
        @ViewBind(R.id.ok)
        TextView ok;
    }

    static class Holder extends Base {
        @ViewBind(R.id.content)
        private TextView content;
        /**
         * The text element is a string resource set on the bound view after the view is found.
         */
        @ViewBind(value = R.id.cancel, text = R.string.expire_one_day)
        private TextView cancel;
    }

    @Test
    public void privateAndInheritedFieldsAreBoundAndTextIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        // This layout must hold views with the ids ok, content and cancel, or the binding has
        // nothing to find.
        View root = LayoutInflater.from(context).inflate(R.layout.simple_dialog_layout, null);
        Holder holder = new Holder();

        ViewBinder.bind(holder, root);

        assertSame(root.findViewById(R.id.content), holder.content);
        assertSame(root.findViewById(R.id.ok), holder.ok);
        // The default English value of expire_one_day is "1 day".
        assertEquals("1 day", holder.cancel.getText().toString());
    }
}
