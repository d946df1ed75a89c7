package kd.epm.emr.business.template;

import java.io.Serializable;
import java.util.Objects;

/** A row-number column of a data area: the cells ("A1:A9") that show the row numbers. */
public class SequenceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String seqArea;

    public SequenceInfo() {
    }

    public SequenceInfo(String seqArea) {
        this.seqArea = seqArea;
    }

    public String getSeqArea() {
        return seqArea;
    }

    public void setSeqArea(String seqArea) {
        this.seqArea = seqArea;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by area text alone, two null areas included; hashCode keeps the same rule so the
        // info behaves alike in lists, sets and maps.
        return o instanceof SequenceInfo && Objects.equals(seqArea, ((SequenceInfo) o).seqArea);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(seqArea);
    }
}
