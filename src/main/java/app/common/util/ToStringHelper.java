/*
 * Renders a linked chain of ValueHolders hanging off a sentinel head as name{v1, v2}; tail starts
 * out pointing at that sentinel.
 */
package app.common.util;

import app.common.ValueHolder;

/**
 * Prints a chain of ValueHolders, from head to tail, as name{value, ...}.
 */
public final class ToStringHelper {
    public final String name;
    public final ValueHolder head = new ValueHolder(0);
    public ValueHolder tail = head;

    public ToStringHelper(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append('{');
        String separator = "";
        // The head carries no value, so printing starts at head.next; an empty chain prints
        // name{}, and links holding 1 and "x" print name{1, x}.
        for (ValueHolder holder = head.next; holder != null; holder = holder.next) {
            builder.append(separator).append(holder.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
