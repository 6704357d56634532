package draritor.va.core.controller;

import java.io.Serializable;

import org.zkoss.zul.RowRenderer;

/**
 * A grid row renderer that can be kept in the session.
 */
public interface SerializableRowRenderer extends RowRenderer<Object>, Serializable {
}
