// Stand-in for the platform: makes the show parameter of a list.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean multi) {
        return createShowListForm(formId, multi, 0);
    }

    /** A modal list of the form's records; multi and f7Style change nothing here. */
    public static ListShowParameter createShowListForm(String formId, boolean multi, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
