// Stand-in for the platform: the control of a field.
package kd.bos.form.field;

import java.io.PrintStream;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public FieldEdit(String key, PrintStream out) {
        super(key, out);
    }

    public void setMustInput(boolean mustInput) {
        out.println("mustinput " + getKey() + "=" + mustInput);
    }
}
