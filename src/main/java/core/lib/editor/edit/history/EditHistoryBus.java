package core.lib.editor.edit.history;

import java.util.ArrayDeque;

/**
 * Undo and redo stacks of the photo editor. A new event clears the redo stack; the listener hears
 * the stack sizes when it registers and after every change.
 */
public class EditHistoryBus {

    public interface EditHistoryListener {
        void onStackChanged(int undoSize, int redoSize);
    }

    private static final EditHistoryBus INSTANCE = new EditHistoryBus();

    private final ArrayDeque<HistoryEvent> undoStack = new ArrayDeque<>();
    private final ArrayDeque<HistoryEvent> redoStack = new ArrayDeque<>();
    private EditHistoryListener listener;
    private int currentHash;

    public static EditHistoryBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EditHistoryListener listener) {
        this.listener = listener;
        notifyChanged();
    }

    public synchronized void post(HistoryEvent event) {
        undoStack.push(event);
        redoStack.clear();
        notifyChanged();
    }

    /**
     * Posts a bitmap change; with markCurrent the hash of its new URI becomes the current hash.
     */
    public synchronized void push(BitmapChangeEvent event, boolean markCurrent) {
        if (markCurrent) {
            currentHash = event.getNewUri().hashCode();
        }
        post(event);
    }

    public synchronized HistoryEvent undo() {
        if (undoStack.isEmpty()) {
            return null;
        }
        HistoryEvent event = undoStack.pop();
        redoStack.push(event);
        notifyChanged();
        return event;
    }

    public synchronized HistoryEvent redo() {
        if (redoStack.isEmpty()) {
            return null;
        }
        HistoryEvent event = redoStack.pop();
        undoStack.push(event);
        notifyChanged();
        return event;
    }

    public synchronized int getCurrentHash() {
        return currentHash;
    }

    public synchronized void clear() {
        undoStack.clear();
        redoStack.clear();
        currentHash = 0;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
    }
}
