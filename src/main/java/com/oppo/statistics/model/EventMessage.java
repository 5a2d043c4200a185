package com.oppo.statistics.model;

/**
 * One upload task for UploadThread: the table type (1 records, 2 page visits, 3 app starts,
 * 4 launch records, 5 network logs, 6 page stats, 7 event logs, 8 session logs) and the strategy
 * flags. Equal tasks are queued once.
 */
public class EventMessage {
    private final int type;
    private final String strategy;

    public EventMessage(int type, String strategy) {
        this.type = type;
        this.strategy = strategy;
    }

    public int getType() {
        return type;
    }

    public String getStrategy() {
        return strategy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventMessage)) {
            return false;
        }
        EventMessage other = (EventMessage) o;
        return type == other.type && (strategy == null ? other.strategy == null : strategy.equals(other.strategy));
    }

    @Override
    public int hashCode() {
        return type * 31 + (strategy == null ? 0 : strategy.hashCode());
    }
}
