package draritor.va.core.common.util;

import java.util.Comparator;
import java.util.List;

import draritor.va.core.entity.role.Function;

/**
 * Orders lists as the screens show them.
 */
public class SorterUtil {

	/** Sorts the functions in place by name, ignoring case. */
	public static void sortFunctions(List<Function> functions) {
		functions.sort(Comparator.comparing(Function::getName, String.CASE_INSENSITIVE_ORDER));
	}
}
