// Stand-in for the platform: the control of a multi-select combo field.
package kd.bos.form.field;

import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

public class MulComboEdit extends FieldEdit {

    public MulComboEdit(String key, PrintStream out) {
        super(key, out);
    }

    public void setComboItems(List<ComboItem> items) {
        out.println("combo " + getKey() + ": " + items.stream()
                .map(item -> item.getValue() + "=" + item.getCaption()).collect(Collectors.joining(", ")));
    }
}
