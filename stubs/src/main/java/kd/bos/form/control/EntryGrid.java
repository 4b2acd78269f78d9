// Stand-in for the platform: the grid of an entry.
package kd.bos.form.control;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public EntryGrid(String key, PrintStream out) {
        super(key, out);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
