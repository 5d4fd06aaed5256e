package gsn.game.billing;

/**
 * The outcome of a billing call: Play's response code, or one of IabHelper's own negative codes.
 */
public class IabResult
{
	int mResponse;

	public IabResult(int response)
	{
		mResponse = response;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
