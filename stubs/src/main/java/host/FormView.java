// Stand-in for the platform: the view of the open form; runs its plug-ins and prints what the user sees.
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Backs one opened form: the entity type is looked up by form id, and open instantiates that
 * type's plug-ins and fires preOpenForm, initialize, registerListener, then afterCreateNewData or
 * (for a copy) afterCopyData, and finally afterBindData, in that order. Changes on the model are
 * forwarded to every plug-in's propertyChanged. Instead of drawing a client, each view call prints
 * a line, and showForm and showConfirm also record the shown form and the pending confirmation so
 * FormHost can close or answer them later.
 */
public class FormView implements IFormView {
    private static final List<String> PLAIN_TYPES = Arrays.asList("text", "int", "long", "decimal", "date", "bool");
    private final FormShowParameter parameter;
    private final PrintStream out;
    private final MainEntityType type;
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shown = new ArrayList<>();
    private ConfirmCallBackListener confirm;

    public FormView(FormShowParameter parameter, PrintStream out) {
        this.parameter = parameter;
        this.out = out;
        this.type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        this.model = new AbstractFormDataModel(type, e -> plugins.forEach(p -> p.propertyChanged(e)));
    }

    /** Opens the form: new data when pk is null, else the stored record or a copy of it; false when cancelled. */
    boolean open(Object pk, boolean copy) throws ReflectiveOperationException {
        for (String name : type.getPlugins()) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.setView(this);
            plugins.add(plugin);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, parameter);
        plugins.forEach(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            out.println("cancelled: " + preOpen.getCancelMessage());
            return false;
        }
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.initialize());
        plugins.forEach(p -> p.registerListener(e));
        if (pk == null) {
            plugins.forEach(p -> p.afterCreateNewData(e));
        } else {
            DynamicObject record = DataStore.loadById(type.getEntity(), pk);
            if (record == null) {
                throw new IllegalArgumentException("no record " + pk + " of " + type.getEntity());
            }
            model.setDataEntity(copy ? copy(record) : record);
            if (copy) {
                plugins.forEach(p -> p.afterCopyData(e));
            }
        }
        plugins.forEach(p -> p.afterBindData(e));
        return true;
    }

    /** The record without its ids and its entry rows' ids. */
    private DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(type);
        record.getValues().forEach((key, value) -> {
            if (type.getEntries().containsKey(key)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject newRow = new DynamicObject(row.getDataEntityType());
                    newRow.getValues().putAll(row.getValues());
                    newRow.getValues().remove("id");
                    rows.add(newRow);
                }
                copy.set(key, rows);
            } else if (!"id".equals(key)) {
                copy.set(key, value);
            }
        });
        return copy;
    }

    List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** The forms shown and not yet closed, oldest first. */
    List<FormShowParameter> getShown() {
        return shown;
    }

    /** The open confirmation, which is then no longer open; null when none. */
    ConfirmCallBackListener takeConfirm() {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        return listener;
    }

    /** The metadata type of the field (header or entry), null for a key that is no field. */
    String fieldType(String key) {
        String entry = type.getEntryOf(key);
        DynamicObjectType owner = entry == null ? type : type.getEntries().get(entry);
        return owner.getFields().get(key);
    }

    /** One control a key: a grid for an entry, then by the field's type; a plain Control for a key that is no field. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            String fieldType = fieldType(k);
            if (type.getEntries().containsKey(k)) {
                return new EntryGrid(k, out);
            } else if (fieldType == null) {
                return new Control(k, out);
            } else if ("mulcombo".equals(fieldType)) {
                return new MulComboEdit(k, out);
            }
            return PLAIN_TYPES.contains(fieldType) ? new TextEdit(k, out) : new BasedataEdit(k, out);
        });
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showTipNotification(String msg) {
        out.println("tip: " + msg);
    }

    /**
     * The duration is ignored, and the tip prints the same as without one.
     */
    @Override
    public void showTipNotification(String msg, int duration) {
        showTipNotification(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        out.println("error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        out.println("success: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        out.println("confirm: " + msg);
        confirm = listener;
    }

    /** Prints the block of the shown form (for a list, its filters and the records they allow). */
    @Override
    public void showForm(FormShowParameter shownForm) {
        shown.add(shownForm);
        StringBuilder line = new StringBuilder("show ").append(shownForm.getFormId());
        if (shownForm.getOpenStyle().getShowType() != null) {
            line.append(" type=").append(shownForm.getOpenStyle().getShowType());
        }
        if (shownForm.getStatus() != null) {
            line.append(" status=").append(shownForm.getStatus());
        }
        if (shownForm instanceof BillShowParameter && ((BillShowParameter) shownForm).getPkId() != null) {
            line.append(" pk=").append(((BillShowParameter) shownForm).getPkId());
        }
        out.println(line);
        new TreeMap<>(shownForm.getCustomParams()).forEach((key, value) -> out.println("  param " + key + "=" + value));
        if (shownForm instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) shownForm;
            List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
            if (list.getListFilterParameter().getFilter() != null) {
                filters.add(list.getListFilterParameter().getFilter());
            }
            filters.forEach(filter -> out.println("  filter " + filter));
            for (DynamicObject record : DataStore.query(list.getFormId(), filters.toArray(new QFilter[0]))) {
                StringBuilder row = new StringBuilder("  row ").append(record.getPkValue());
                String number = record.get("billno") != null ? record.getString("billno") : record.getString("number");
                if (number != null) {
                    row.append(' ').append(number);
                }
                if (record.get("name") != null) {
                    row.append(' ').append(record.getString("name"));
                }
                out.println(row);
            }
            if (list.getSelectedRow() != null) {
                out.println("  selected " + list.getSelectedRow());
            }
        }
    }

    /** beforeDoOperation; unless cancelled, the operation "runs" and afterDoOperation gets a success. */
    @Override
    public void invokeOperation(String key) {
        // Nothing is executed here, so nothing is validated or saved, and afterDoOperation always
        // gets a successful result, whereas the platform runs the operation's own logic and
        // reports its real outcome.
        AbstractOperate operate = new AbstractOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        out.println("operation " + key);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, new OperationResult(true));
        plugins.forEach(p -> p.afterDoOperation(after));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            out.println("visible " + key + "=" + visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            out.println("enable " + key + "=" + enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            out.println("enable " + key + "[" + row + "]=" + enable);
        }
    }

    /**
     * Empty in this stub, so nothing is refreshed, whereas the platform's view sends the control's
     * current value to the client.
     */
    @Override
    public void updateView(String key) {
    }
}
