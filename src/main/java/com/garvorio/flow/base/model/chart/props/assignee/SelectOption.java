/*
 * Value-label pair used for assignee candidates; it has no equals or hashCode, so two instances
 * compare by identity.
 */
package com.garvorio.flow.base.model.chart.props.assignee;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
public class SelectOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;
    private String label;
}
