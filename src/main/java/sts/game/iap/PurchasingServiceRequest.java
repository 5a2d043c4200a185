package sts.game.iap;

import java.net.URL;
import java.util.Map;

/**
 * A request to the backend purchasing service: where it goes and the
 * parameters it carries. PurchasingServiceInterface.sendRequest sends it.
 */
public class PurchasingServiceRequest
{
    /**
     * The address of the service page, or null if none is known.
     */
    private final URL m_destination;

    /**
     * The request parameters.
     */
    private final Map<String, String> m_parameters;


    /**
     * Constructor.
     * @param destination The address of the service page.
     * @param parameters The request parameters.
     */
    public PurchasingServiceRequest(URL destination, Map<String, String> parameters)
    {
        m_destination = destination;
        m_parameters = parameters;
    }


    /**
     * @return The address of the service page.
     */
    public URL getDestination()
    {
        return m_destination;
    }


    /**
     * @return The request parameters.
     */
    public Map<String, String> getParameters()
    {
        return m_parameters;
    }
}
