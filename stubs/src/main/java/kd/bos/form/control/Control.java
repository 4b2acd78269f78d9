// Stand-in for the platform: a control of a form (a button, panel or toolbar item; base of fields and grids).
package kd.bos.form.control;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
    protected final PrintStream out;
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    /** out: where the control prints what the user sees. */
    public Control(String key, PrintStream out) {
        this.key = key;
        this.out = out;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
