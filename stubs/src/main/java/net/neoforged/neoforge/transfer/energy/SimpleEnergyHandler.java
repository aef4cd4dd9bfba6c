// Stand-in for the loader's SimpleEnergyHandler: a store bounded by its capacity and its insert and extract rates.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    protected int energy;
    protected int capacity;
    private final int maxInsert, maxExtract;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int n = Math.max(0, Math.min(amount, Math.min(maxInsert, capacity - energy)));
        energy += n;
        transaction.onAbort(() -> energy -= n);
        return n;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int n = Math.max(0, Math.min(amount, Math.min(maxExtract, energy)));
        energy -= n;
        transaction.onAbort(() -> energy += n);
        return n;
    }
}
