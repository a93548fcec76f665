package com.garvorio.flow.base.model.chart.props.assignee;

import java.io.Serializable;

public class SelectOption implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Java serialization of this class fails unless the held value is itself serializable.
     */
    private Object value;
    private String label;
}
