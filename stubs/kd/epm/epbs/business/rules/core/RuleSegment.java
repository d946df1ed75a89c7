// Replacement for the base module's rule segment: one logic's script, ready to run.
package kd.epm.epbs.business.rules.core;

public class RuleSegment {
    private final String name;
    private final String script;
    private final int sequence;
    private long logicId;

    /** A segment whose results are keyed by its sequence (the script names the business models it reads and writes, so the one it belongs to is not kept). */
    public RuleSegment(String name, String script, long belong, int sequence) {
        this(sequence, name, script, sequence);
    }

    public RuleSegment(long logicId, String name, String script, int sequence) {
        this.logicId = logicId;
        this.name = name;
        this.script = script;
        this.sequence = sequence;
    }

    public long getLogicId() {
        return logicId;
    }

    public String getName() {
        return name;
    }

    public String getScript() {
        return script;
    }

    public int getSequence() {
        return sequence;
    }
}
