// Stand-in for the loader's TransactionContext: changes made inside it register how to undo themselves.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    void onAbort(Runnable undo);
}
