package sts.game.iap;

import java.util.Map;

/**
 * Class which encapsulates data sent back in response to a service call.
 */
public class PurchasingServiceResponse
{
    /**
     * The response status code.
     */
    private final Result m_result;

    /**
     * Actual results from the backend service.
     */
    private final Map<String, String> m_responseValues;

    /**
     * Result message.
     */
    private final String m_resultMessage;


    /**
     * Constructor.
     *
     * @param resultCode The result code.
     * @param responseValues The data returned from the backend service.
     * @param resultMessage The result message.
     */
    public PurchasingServiceResponse
    (
        Result resultCode,
        Map<String,
        String> responseValues,
        String resultMessage
    )
    {
        m_result = resultCode;
        // The map is kept as passed. Failures built by GameActivityPurchasingServiceInterface
        // always carry an empty map rather than null, and success carries the parsed server pairs.
        m_responseValues = responseValues;
        m_resultMessage = resultMessage;
    }


    /**
     * @return The result status.
     */
    public Result getResult()
    {
        return m_result;
    }


    /**
     * @return The list of response data values.
     */
    public Map<String, String> getValues()
    {
        return m_responseValues;
    }


    /**
     * @return The result message obtained from the service.
     */
    public String getResultMessage()
    {
        return m_resultMessage;
    }


    /**
     * Enum for success/failure codes.
     */
    public enum Result
    {
        /**
         * There are only two outcomes. Failure details exist only in the result message, never in
         * the values.
         */
        R_Success,
        R_Failure
    }
}
