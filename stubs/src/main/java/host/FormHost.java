// Stand-in for the platform: the driver; reads a user's commands, one a line, and prints what the open form shows.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * Replays a script of user commands against one open form at a time, printing each command as ">
 * LINE" before its output; blank lines and lines starting with "#" are skipped, and any exception
 * is printed rather than ending the run. Each line is split on whitespace and dispatched on its
 * first word. "open" and "copy" build a BillShowParameter and make a new FormView current, keeping
 * the previous view when a plug-in cancels the opening, so later commands act on that view's
 * model, controls and plug-ins. "f7" shows a list and records, keyed by that list's identity, how
 * a pick sets the field. "select" later takes the newest shown list, passes the chosen primary
 * keys to that recorded picker and fires the list's close callback. "return" and "close" fire the
 * newest shown form's close callback, with or without return data, and "answer" hands a result to
 * the pending confirmation's plug-in.
 */
public class FormHost {
    private final PrintStream out;
    /** The lists that f7 showed, each with what a pick of their pks sets. */
    private final Map<FormShowParameter, Consumer<List<Object>>> pickers = new IdentityHashMap<>();
    private FormView view;

    public FormHost(PrintStream out) {
        this.out = out;
    }

    /** FormHost DATAFILE: commands from standard input. */
    public static void main(String[] args) throws IOException {
        run(Paths.get(args[0]), new InputStreamReader(System.in, StandardCharsets.UTF_8),
                new PrintStream(System.out, true, "UTF-8"));
    }

    /** Loads the data file, then runs the commands. */
    public static void run(Path dataFile, Reader commands, PrintStream out) throws IOException {
        DataStore.load(dataFile);
        new FormHost(out).run(commands);
    }

    /** Runs the commands on the data loaded: each echoed as "> LINE", then what it shows. */
    public void run(Reader commands) throws IOException {
        BufferedReader reader = new BufferedReader(commands);
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                execute(line);
            } catch (Exception e) {
                out.println("exception: " + e.getClass().getName() + ": " + e.getMessage());
            }
        }
        out.flush();
    }

    private void execute(String line) throws ReflectiveOperationException {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "user":
                RequestContext.set(Long.parseLong(words[1]), Long.parseLong(words[2]));
                break;
            case "open":
                open(words);
                break;
            case "copy":
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId(words[1]);
                parameter.setAppId("fbd");
                parameter.setStatus(OperationStatus.ADDNEW);
                open(parameter, pk(words[2]), true);
                break;
            case "set":
            case "post":
                set(words, "post".equals(words[0]));
                break;
            case "addrow":
                model().setEntryCurrentRowIndex(words[1], model().createNewEntryRow(words[1]));
                break;
            case "row":
                model().setEntryCurrentRowIndex(words[1], Integer.parseInt(words[2]));
                break;
            case "click":
                click(words[1]);
                break;
            case "f7":
                f7(words);
                break;
            case "link":
                link(words[1], Integer.parseInt(words[2]));
                break;
            case "op":
                view().invokeOperation(words[1]);
                break;
            case "import":
                ImportDataEventArgs event = new ImportDataEventArgs(view());
                view().getPlugins().forEach(p -> p.afterImportData(event));
                break;
            case "select":
                select(words);
                break;
            case "return":
                closeShown(newest(false), value(line.substring("return".length()).trim()));
                break;
            case "close":
                closeShown(newest(false), null);
                break;
            case "answer":
                answer(MessageBoxResult.valueOf(words[1]));
                break;
            case "print":
                print(words);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** open FORM [pk=ID] [status=S] [parent=FORMID] [app=APP] */
    private void open(String[] words) throws ReflectiveOperationException {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(words[1]);
        parameter.setAppId("fbd");
        for (int i = 2; i < words.length; i++) {
            String[] option = words[i].split("=", 2);
            switch (option[0]) {
                case "pk":
                    parameter.setPkId(pk(option[1]));
                    break;
                case "status":
                    parameter.setStatus(OperationStatus.valueOf(option[1]));
                    break;
                case "parent":
                    parameter.setParentFormId(option[1]);
                    break;
                case "app":
                    parameter.setAppId(option[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + words[i]);
            }
        }
        if (parameter.getStatus() == null) {
            parameter.setStatus(parameter.getPkId() == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
        open(parameter, parameter.getPkId(), false);
    }

    /** The opened form becomes the current one, unless a plug-in cancels the opening. */
    private void open(FormShowParameter parameter, Object pk, boolean copy) throws ReflectiveOperationException {
        FormView previous = view;
        view = new FormView(parameter, out);
        if (!view.open(pk, copy)) {
            view = previous;
        }
    }

    /** set|post FIELD VALUE [ROW]: a trailing ROW is read for an entry field only. */
    private void set(String[] words, boolean post) {
        String field = words[1];
        String entry = model().getDataEntityType().getEntryOf(field);
        int end = words.length;
        if (entry != null && words.length > 3 && words[end - 1].matches("-?\\d+")) {
            model().setEntryCurrentRowIndex(entry, Integer.parseInt(words[--end]));
        }
        String text = String.join(" ", Arrays.asList(words).subList(Math.min(2, end), end));
        Object value = value(text);
        if (post) {
            BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(view().getControl(field), value);
            view().getPlugins().forEach(p -> p.beforeFieldPostBack(event));
            if (event.isCancel()) {
                return;
            }
        }
        String type = view().fieldType(field);
        if (value != null && type != null && type.endsWith("[]")) {
            value = Arrays.stream(text.split(",")).map(FormHost::pk).collect(Collectors.toList());
        }
        model().setValue(field, value);
    }

    /** The control's click listeners, then (for a text field) its button-click listeners. */
    private void click(String key) {
        Control control = view().getControl(key);
        EventObject event = new EventObject(control);
        for (ClickListener listener : control.getClickListeners()) {
            listener.click(event);
        }
        if (control instanceof TextEdit) {
            for (ClickListener listener : ((TextEdit) control).getButtonClickListeners()) {
                listener.click(event);
            }
        }
    }

    /** f7 FIELD [ROW]: the picker's list of the referenced entity, shown unless a listener cancels. */
    private void f7(String[] words) {
        String field = words[1];
        AbstractFormDataModel model = model();
        String entry = model.getDataEntityType().getEntryOf(field);
        DynamicObject owner = model.getDataEntity();
        if (entry != null) {
            if (words.length > 2) {
                model.setEntryCurrentRowIndex(entry, Integer.parseInt(words[2]));
            }
            owner = model.getEntryRowEntity(entry, model.getEntryCurrentRowIndex(entry));
        }
        String type = owner.getDataEntityType().getFieldType(field);
        String entity = type.startsWith("@") ? owner.getString(type.substring(1)) : type.replace("[]", "");
        ListShowParameter list = ShowFormHelper.createShowListForm(entity, type.endsWith("[]"));
        BasedataEdit edit = view().getControl(field);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, new IDataEntityProperty(field), list);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (!event.isCancel()) {
            view().showForm(list);
            int row = entry == null ? -1 : model.getEntryCurrentRowIndex(entry);
            pickers.put(list, pks -> model.setValue(field, type.endsWith("[]") ? pks : pks.get(0), row));
        }
    }

    private void link(String field, int row) {
        String entry = model().getDataEntityType().getEntryOf(field);
        if (entry == null) {
            throw new IllegalArgumentException(field + " is no entry field");
        }
        EntryGrid grid = view().getControl(entry);
        HyperLinkClickEvent event = new HyperLinkClickEvent(grid, row, field);
        for (HyperLinkClickListener listener : grid.getHyperClickListeners()) {
            listener.hyperLinkClick(event);
        }
    }

    /** select PK[/ENTRYPK] ...: closes the newest shown list with those rows; a picker of f7 sets its field to them. */
    private void select(String[] words) {
        FormShowParameter list = newest(true);
        String entity = EntityMetadataCache.getDataEntityType(list.getFormId()).getEntity();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int i = 1; i < words.length; i++) {
            String[] keys = words[i].split("/", 2);
            DynamicObject record = DataStore.loadById(entity, keys[0]);
            rows.add(new ListSelectedRow(pk(keys[0]), keys.length > 1 ? pk(keys[1]) : null,
                    record == null ? null : record.getString("name")));
        }
        Consumer<List<Object>> picker = pickers.remove(list);
        if (picker != null && !rows.isEmpty()) {
            picker.accept(rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
        }
        closeShown(list, rows);
    }

    /** The newest shown form (or list), no longer shown. */
    private FormShowParameter newest(boolean list) {
        List<FormShowParameter> shown = view().getShown();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!list || shown.get(i) instanceof ListShowParameter) {
                return shown.remove(i);
            }
        }
        throw new IllegalStateException(list ? "no list is shown" : "no form is shown");
    }

    private void closeShown(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view(), callBack.getActionId(), returnData));
        }
    }

    private void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = view().takeConfirm();
        if (listener == null) {
            throw new IllegalStateException("no confirmation is open");
        }
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(view(), listener.getCallBackId(), result));
    }

    /** print [FIELD ...]: all set values, or the named fields (an entry field with every row, an entry with all its values). */
    private void print(String[] words) {
        MainEntityType type = model().getDataEntityType();
        DynamicObject data = model().getDataEntity();
        if (words.length == 1) {
            data.getValues().forEach((key, value) -> {
                if (type.getEntries().containsKey(key)) {
                    printRows(key, null);
                } else {
                    out.println(key + " = " + text(value));
                }
            });
        }
        for (int i = 1; i < words.length;) {
            String entry = type.getEntries().containsKey(words[i]) ? null : type.getEntryOf(words[i]);
            int end = i + 1;
            while (entry != null && end < words.length && entry.equals(type.getEntryOf(words[end]))) {
                end++;
            }
            if (type.getEntries().containsKey(words[i])) {
                printRows(words[i], null);
            } else if (entry != null) {
                printRows(entry, Arrays.asList(words).subList(i, end));
            } else {
                out.println(words[i] + " = " + text(data.get(words[i])));
            }
            i = end;
        }
    }

    /** Row by row, the fields (null: every value of the row). */
    private void printRows(String entry, List<String> fields) {
        DynamicObjectCollection rows = model().getEntryEntity(entry);
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> values = rows.get(i).getValues();
            for (String field : fields == null ? new ArrayList<>(values.keySet()) : fields) {
                out.println(entry + "[" + i + "]." + field + " = " + text(values.get(field)));
            }
        }
    }

    /** A record as its pk, a multi-reference as its pks, a date as yyyy-MM-dd. */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        } else if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(row -> text(row.get("fbasedataid")))
                    .collect(Collectors.toList()).toString();
        } else if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }

    private static Object value(String text) {
        return "null".equals(text) ? null : text;
    }

    private static Object pk(String text) {
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    private FormView view() {
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        return view;
    }

    private AbstractFormDataModel model() {
        return view().getModel();
    }
}
