/*
 * Must-input marks, and writes that raise no property-change event (made in the model's init
 * mode) or that leave the model's data-changed flag as it was.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class TmcViewInputHelper {

    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            // Each key must name a field edit control on the view, or the cast or the call fails.
            FieldEdit edit = view.getControl(key);
            edit.setMustInput(mustInput);
        }
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        // The model must be an AbstractFormDataModel, since only it offers the init bracket.
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        // The write sits between beginInit and endInit so that no property-change handler runs for
        // it.
        formModel.beginInit();
        formModel.setValue(key, value);
        formModel.endInit();
        // Refreshes the field's control so the view shows the value written in init mode.
        view.updateView(key);
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, String... keys) {
        for (String key : keys) {
            // Each key gets its own init bracket and its own view refresh.
            setValWithoutPropChgEvt(view, model, key, null);
        }
    }

    /** Clears the entry fields at the row. */
    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, int row, String... keys) {
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        // One init bracket covers every write at the row, and the controls are refreshed only
        // after endInit.
        formModel.beginInit();
        for (String key : keys) {
            formModel.setValue(key, null, row);
        }
        formModel.endInit();
        for (String key : keys) {
            view.updateView(key);
        }
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        // The flag is saved before the write and put back after it, so this write does not mark
        // the form as changed. Unlike the writes above, it is not made in init mode.
        boolean dataChanged = model.getDataChanged();
        model.setValue(key, value);
        model.setDataChanged(dataChanged);
    }
}
