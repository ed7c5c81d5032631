package fr.brisalor.autocontrole.update;

/**
 * exception class for update process. Contains error code
 * 
 * 
 * 
 */
public class UpdateException extends Exception
{

	private static final long serialVersionUID = 2251975747578142930L;

	/**
	 * Code for undefined update site URI
	 */
	public static final int UNDEFINED_URI_CODE = 0;

	/**
	 * Code for incorrect update site URI
	 */
	public static final int INCORRECT_URI_CODE = 1;

	/**
	 * Code for unstable installation
	 */
	public static final int BROKEN_INSTALLATION_CODE = 2;

	/**
	 * Code for broken update site URI
	 */
	public static final int BROKEN_UPDATE_SITE_CODE = 3;

	/**
	 * code for unknown problems
	 */
	public static final int UNKNOWN_PROBLEM_CODE = 4;

	/**
	 * code for p2 provisionning problems
	 */
	public static final int PROVISIONNING_PROBLEM_CODE = 5;

	/**
	 * code for p2 agent ini problems
	 */
	public static final int AGENT_INI_PROBLEM_CODE = 6;

	private int code;

	public UpdateException(int code)
	{

		super();
		this.setCode(code);
	}

	public UpdateException(int code, String message)
	{

		super(message);
		this.setCode(code);
	}

	public UpdateException(int code, Throwable cause)
	{

		super(cause);
		this.setCode(code);
	}

	public UpdateException(int code, String message, Throwable cause)
	{

		super(message, cause);
		this.setCode(code);
	}

	/**
	 * tests if the code if in ad hoc values else put the error as unkown problem
	 * 
	 * @param code
	 *            : interncal code of the update exception
	 */
	private void setCode(int code)
	{

		switch (code)
		{
		case UNDEFINED_URI_CODE:
			this.code = code;
			break;
		case INCORRECT_URI_CODE:
			this.code = code;
			break;
		case BROKEN_INSTALLATION_CODE:
			this.code = code;
			break;
		case BROKEN_UPDATE_SITE_CODE:
			this.code = code;
			break;
		case PROVISIONNING_PROBLEM_CODE:
			this.code = code;
			break;
		case AGENT_INI_PROBLEM_CODE:
			this.code = code;
			break;
		default:
			this.code = UpdateException.UNKNOWN_PROBLEM_CODE;
			break;
		}

	}

	/**
	 * Getter for update exception code
	 * 
	 * @return int with code
	 */
	public int getCode()
	{

		return code;
	}

}
