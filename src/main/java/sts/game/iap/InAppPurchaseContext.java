package sts.game.iap;

import java.util.Map;
import java.util.UUID;

/**
 * A utility class for passing data about an in-app purchase request.
 */
public class InAppPurchaseContext
{
    /**
     * The account id.
     */
    private final UUID m_accountId;


    /**
     * The metadata.
     */
    private final Map<String, String> m_metadata;


    /**
     * Constructor.
     * @param accountId The account on which the purchase occurred.
     * @param metadata The metadata keys and values.
     */
    public InAppPurchaseContext(UUID accountId, Map<String, String> metadata)
    {
        // The metadata map is stored as given, so later changes by the caller show through
        // getMetadata.
        m_accountId = accountId;
        m_metadata = metadata;
    }


    /**
     * @return The account id.
     */
    public UUID getAccountId()
    {
        return m_accountId;
    }


    /**
     * @return All metadata.
     */
    public Map<String, String> getMetadata()
    {
        return m_metadata;
    }
}
