package draritor.va.core.constant;

/**
 * The types of a white-listed IP address.
 */
public class TransactionConstant {

	public static final Long SCP_TYPE = 1L;
	public static final Long NONSCP_TYPE = 2L;
	public static final Long OTHER_TYPE = 3L;
}
