// Stand-in for the loader's Transaction: closing it without commit undoes what was done in it.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final List<Runnable> undo = new ArrayList<>();
    private boolean committed;

    private Transaction() {}

    public static Transaction openRoot() { return new Transaction(); }

    public void onAbort(Runnable action) { undo.add(action); }

    public void commit() { committed = true; }

    @Override
    public void close() {
        if (!committed) for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
        undo.clear();
    }
}
