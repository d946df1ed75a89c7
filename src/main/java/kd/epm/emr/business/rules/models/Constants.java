package kd.epm.emr.business.rules.models;

/**
 * The messages between the rule designer and its client control: the client's events and the designer's answers.
 */
public final class Constants {
    /**
     * Holds only the nested enums and is never instantiated.
     */
    private Constants() {
    }

    /** Events the client control sends (customEvent names). */
    public enum RequestType {
        EVENT_LOGIC_DISABLED,
        EVENT_SAVE,
        EVENT_LOGIC_DELETE,
        EVENT_LOGIC_SAVE,
        EVENT_NEW_RULE,
        EVENT_LOGIC_SUBMIT,
        EVENT_DIM_F7,
        EVENT_FACTOR_SELECTOR,
        EVENT_SUBMIT_ALL,
        EVENT_SWITCH_ENABLE,
        EVENT_REFRESH,
        EVENT_EXIT,
        EVENT_CHANGE_SEQ_CHECK,
        EVENT_LOGIC_DEBUG
    }

    /** Data types the designer sends to the client control. */
    public enum ResponseType {
        DATA_FACTOR_SELECTOR,
        DATA_DIM_F7_RESULT,
        DATA_SAVE,
        DATA_INIT,
        DATA_CHANGE_SEQ,
        DATA_SUBMIT_ALL,
        DATA_CHANGE_SEQ_CHECK,
        DATA_REFRESH,
        DATA_EXIT,
        DATA_NEW_RULE,
        DATA_LOGIC_DELETE,
        DATA_LOGIC_SAVE,
        DATA_LOGIC_SUBMIT,
        DATA_LOGIC_DISABLED,
        DATA_COPY_LOGIC,
        DATA_SWITCH_ENABLE
    }
}
