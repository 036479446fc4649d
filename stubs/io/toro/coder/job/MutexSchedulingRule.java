// Small working replacement of the maker's library: jobs whose rules share an owner run one at a time.
package io.toro.coder.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class MutexSchedulingRule implements ISchedulingRule {
    private final Object owner;

    public MutexSchedulingRule(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        return rule == this;
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return rule instanceof MutexSchedulingRule && ((MutexSchedulingRule) rule).owner == owner;
    }
}
