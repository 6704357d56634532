package draritor.va.core.service.exception;

/**
 * A failure of a business rule, reported by the services to the screens.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 2405172041950251807L;
}
