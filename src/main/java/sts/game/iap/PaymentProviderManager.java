package sts.game.iap;

import android.util.Log;

import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import sts.game.GameActivity;
import sts.game.ThirdPartyClientHelper;
import sts.game.iap.amazon.AmazonPaymentProviderFactory;
import sts.game.iap.googleplay.GoogleplayPaymentProviderFactory;

/**
 * A subordinate of GameActivity which takes requests from it to perform
 * in-app purchases.  Separated from GameActivity to keep initialization
 * and iap handling in a separated space from the rest of the game.
 *
 * The responsibilities of this class include:
 *   -Setting up the PaymentProvider
 *   -Handling requests to grab prices and make in-app purchases
 */
public class PaymentProviderManager
{
    /**
     * The GameActivity associated with the instance of PaymentProviderManager.
     */
    private final GameActivity m_gameActivity;

    /**
     * The factories used to generate payment providers.  The keys in this
     * map are used to identify instances of PaymentProvider.
     */
    private final Map<String, PaymentProviderFactory> m_paymentProviderFactories;

    /**
     * The currently active payment providers.  These are set up by the
     * enablePaymentProvider function using m_paymentProviderFactories,
     * which contains the factories used to instantiate them.
     */
    private final Map<String, PaymentProvider> m_activePaymentProviders;

    /**
     * The URL for the page used to create an in-app purchase transaction.
     */
    private URL m_transactionCreationUrl;

    /**
     * The game id to use in calls to the purchasing service.
     */
    private UUID m_gameId;

    /**
     * The account id to use in calls to the purchasing service.
     */
    private UUID m_accountId;


    /**
     * Create necessary subsystems for in-app purchase handling.
     */
    public PaymentProviderManager
    (
        GameActivity gameActivity,
        URL transactionCreationUrl,
        UUID gameId,
        UUID accountId
    )
    {
        Log.i(
            GameActivity.ms_packageName,
            "PaymentProviderManager:  Starting up."
        );

        m_gameActivity = gameActivity;
        m_paymentProviderFactories
            = new TreeMap<String, PaymentProviderFactory>();
        m_activePaymentProviders = new TreeMap<String, PaymentProvider>();

        m_transactionCreationUrl = transactionCreationUrl;
        m_gameId = gameId;
        m_accountId = accountId;

        // These keys are the only provider names enablePaymentProvider accepts. The lookup is an
        // exact, case-sensitive match.
        m_paymentProviderFactories.put(
            "amazon",
            new AmazonPaymentProviderFactory()
        );
        m_paymentProviderFactories.put(
            "googleplay",
            new GoogleplayPaymentProviderFactory()
        );
        m_paymentProviderFactories.putAll(
            ThirdPartyClientHelper.getPaymentProviderFactories(gameActivity)
        );
    }


    /**
     * Shuts down all active payment providers and clears the list of them.
     */
    public void shutdown()
    {
        Log.i(
            GameActivity.ms_packageName,
            "PaymentProviderManager:  Shutting down."
        );

        // Entries with a null provider are skipped. The map is cleared only after the loop, since
        // removing entries while iterating would break the iteration.
        for (
            Map.Entry<String, PaymentProvider> providerEntry :
                m_activePaymentProviders.entrySet()
        )
        {
            PaymentProvider paymentProvider = providerEntry.getValue();
            if (paymentProvider != null)
            {
                paymentProvider.shutdown();
            }
        }

        m_activePaymentProviders.clear();
    }


    /**
     * Reset the data used by the PaymentProviderManager subsystem.  If the
     * game or account changed, the active providers get new service
     * interfaces.
     */
    public void setInitializationData
    (
        URL transactionCreationUrl,
        UUID gameId,
        UUID accountId
    )
    {
        Log.i(
            GameActivity.ms_packageName,
            "PaymentProviderManager:  Reinitializing."
        );

        // The URL is replaced unconditionally and read on each beginInAppPurchase call, so a URL
        // change alone needs no provider reinitialization.
        m_transactionCreationUrl = transactionCreationUrl;

        // gameId and accountId must not be null here, because equals is called on them. Providers
        // get new interfaces only when either id differs.
        if (
            !(  gameId.equals(m_gameId)
                    && accountId.equals(m_accountId)
            )
        )
        {
            m_gameId = gameId;
            m_accountId = accountId;

            // Reinitialize the providers so they are aware of the new
            // purchasing service parameters.
            for (
                Map.Entry<String, PaymentProvider> providerEntry
                : m_activePaymentProviders.entrySet()
            )
            {
                PurchasingServiceInterface purchasingServiceInterface
                = new GameActivityPurchasingServiceInterface(
                    m_gameActivity,
                    providerEntry.getKey(),
                    m_gameId,
                    m_accountId
                );
                providerEntry.getValue().setServiceInterface(
                    purchasingServiceInterface
                );
            }
        }
    }


    /**
     * Handle initialization of a single payment provider.
     * @param providerName The identity of the provider to handle setting up.
     * @param actionData The data about the purchasing actions needed to
     *        set up the payment provider.
     */
    public void enablePaymentProvider
    (
        String providerName,
        Map<String, PurchasingActionData> actionData
    )
    {
        Log.i(
            GameActivity.ms_packageName,
            "PaymentProviderManager:  Enabling payment provider "
                + providerName + "."
        );

        PaymentProviderFactory factory
            = m_paymentProviderFactories.get(providerName);

        // An unknown provider name is ignored without error. Enabling a name that is already
        // active shuts the old instance down and replaces its map entry with the new one.
        if (factory != null)
        {
            PurchasingServiceInterface purchasingServiceInterface
                = new GameActivityPurchasingServiceInterface(
                    m_gameActivity,
                    providerName,
                    m_gameId,
                    m_accountId
                );

            PaymentProvider previousProvider
                = m_activePaymentProviders.get(providerName);
            if (previousProvider != null)
            {
                previousProvider.shutdown();
            }

            m_activePaymentProviders.put(
                providerName,
                factory.createPaymentProvider(
                    purchasingServiceInterface,
                    m_gameActivity,
                    actionData
                )
            );
        }
    }


    /**
     * Retrieve the prices of a set of in-app purchase products from the
     * given payment provider.
     *
     * @param productSKUs A set containing the product SKUs which can be used
     *        to look up reference information in an appropriate in-app
     *        purchase  store.
     *
     * @param providerId The id of the payment provider.
     */
    public void getInAppPurchasePrices
    (
        Set<String> productSKUs,
        String providerId
    )
    {
        Log.i(
            GameActivity.ms_packageName,
            "PaymentProviderManager:  Retrieving prices."
        );

        PaymentProvider paymentProvider
            = m_activePaymentProviders.get(providerId);

        // A request for a provider that is not active is ignored, and no price notification
        // follows.
        if (paymentProvider != null)
        {
            paymentProvider.getPurchasePrices(productSKUs);
        }
    }


    /**
     * Launch an in-app purchase request.  The steps are outlined as:
     *
     * 1.  Generate a transaction with the server, and get an id in response.
     * 2.  On callback, begin the transaction with the store.
     *
     * @param productSKU The identity of the product on the in-app purchase
     *        store.
     * @param providerName The provider id.
     * @param context The in-app purchase context.
     */
    public void beginInAppPurchase
    (
        final String productSKU,
        final String providerName,
        final InAppPurchaseContext context
    )
    {
        Log.i(
            GameActivity.ms_packageName,
            "PaymentProviderManager:  Starting in-app purchase of product "
                + productSKU
                + " from provider "
                + providerName
                + "."
        );

        // The provider is captured now. If the manager shuts down or re-enables it before the
        // server replies, the callback still uses this instance.
        final PaymentProvider paymentProvider
            = m_activePaymentProviders.get(providerName);

        if (paymentProvider != null)
        {
            // A fresh interface is built on every call, so the request always carries the
            // manager's current game and account ids.
            GameActivityPurchasingServiceInterface
                purchasingServiceInterface
                    = new GameActivityPurchasingServiceInterface(
                        m_gameActivity,
                        providerName,
                        m_gameId,
                        m_accountId
                    );

            Map<String, String> parameters = new TreeMap<String, String>();
            // productId is put first, so a metadata entry with the same key overrides it. context
            // and its metadata must not be null.
            parameters.put("productId", productSKU);

            for (
                Map.Entry<String, String> metadataEntry
                : context.getMetadata().entrySet()
            )
            {
                parameters.put(metadataEntry.getKey(), metadataEntry.getValue());
            }

            PurchasingServiceRequest request
                = new PurchasingServiceRequest(
                    m_transactionCreationUrl,
                    parameters
                );

            purchasingServiceInterface.sendRequest(
                request,
                new PurchasingRequestCallback()
                {
                    public void execute(PurchasingServiceResponse response)
                    {
                        if (m_gameActivity != null)
                        {
                            if (
                                response.getResult()
                                    == PurchasingServiceResponse.Result.R_Success
                            )
                            {
                                Log.i(
                                    GameActivity.ms_packageName,
                                    "PaymentProviderManager:  Creation of "
                                        + "in-app purchase for product "
                                        + productSKU
                                        + " succeeded - starting purchase."
                                );

                                Map<String, String> outputValues
                                    = response.getValues();
                                if (outputValues != null)
                                {
                                    String transactionId
                                        = outputValues.get("transactionId");

                                    // A success reply without transactionId ends the purchase
                                    // silently, with no log line.
                                    if (transactionId != null)
                                    {
                                        paymentProvider.beginPurchase(
                                            transactionId,
                                            productSKU
                                        );
                                    }
                                }
                            }
                            else
                            {
                                Log.i(
                                    GameActivity.ms_packageName,
                                    "PaymentProviderManager:  Creation of "
                                        + "in-app purchase for product "
                                        + productSKU
                                        + " failed: "
                                        + response.getResultMessage()
                                );
                            }
                        }
                    }
                }
            );
        }
    }
}
