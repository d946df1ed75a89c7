package kd.epm.emr.business.template.quote;

import java.io.Serializable;

/** A member (or property, or field) that a template refers to, kept so its use can be found. */
public class TemplateMemberQuote implements Serializable {
    /**
     * The fields are final and set once. Quotes built by TemplateServiceImpl always have a type,
     * since getByValule never returns null, and saveTemplate reads that type's value.
     */
    private static final long serialVersionUID = 1L;
    private final String dimension;
    private final String number;
    private final String viewNumber;
    private final QuoteTypeEnum type;

    public TemplateMemberQuote(String dimension, String number, String viewNumber, QuoteTypeEnum type) {
        this.dimension = dimension;
        this.number = number;
        this.viewNumber = viewNumber;
        this.type = type;
    }

    public String getDimension() {
        return dimension;
    }

    public String getNumber() {
        return number;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public QuoteTypeEnum getType() {
        return type;
    }
}
