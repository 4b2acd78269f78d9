// Stand-in for the platform: the control of a text, number, date or flag field.
package kd.bos.form.field;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    private final List<ClickListener> buttonClickListeners = new ArrayList<>();

    public TextEdit(String key, PrintStream out) {
        super(key, out);
    }

    public void addButtonClickListener(ClickListener listener) {
        buttonClickListeners.add(listener);
    }

    public List<ClickListener> getButtonClickListeners() {
        return buttonClickListeners;
    }
}
