package sts.game.iap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import sts.game.GameActivity;

/**
 * Handles communication between native frameworks and backend purchasing
 * services.
 */
public class GameActivityPurchasingServiceInterface implements PurchasingServiceInterface
{
    /**
     * The GameActivity of the running game.
     */
    private final GameActivity m_gameActivity;

    /**
     * The provider id.
     */
    private final String m_providerId;

    /**
     * The game id.
     */
    private final UUID m_gameId;

    /**
     * The account id.
     */
    private final UUID m_accountId;


    /**
     * Constructor.
     * @param gameActivity The GameActivity of the running game.
     * @param providerId The id of the provider.
     * @param gameId The id of the game.
     * @param accountId The id of the account the user is currently on.
     */
    public GameActivityPurchasingServiceInterface(
        GameActivity gameActivity,
        String providerId,
        UUID gameId,
        UUID accountId
    )
    {
        // These ids never change for this instance, which is why PaymentProviderManager builds a
        // new interface whenever the game or account id changes.
        m_gameActivity = gameActivity;
        m_providerId = providerId;
        m_gameId = gameId;
        m_accountId = accountId;
    }


    /**
     * Basic implementation of sendRequest, which creates a new
     * Thread which handles the the actual post request, and a subroutine
     * to be called when the call has completed.
     *
     * @param request The request object which contains a destination,
     *        as well as the parameters of the request.
     *
     * @param callback The callback routine to invoke when the request
     *        completes.
     */
    @Override
    public void sendRequest
    (
        final PurchasingServiceRequest request,
        final PurchasingRequestCallback callback
    )
    {
        // Each request gets its own new thread, so several requests can be in flight at once and
        // their callbacks can arrive in any order.
        Thread requestThread = new Thread(
            new Runnable()
            {
                // Create an anonymous subtask that hands off to the off-UI
                // thread handler below.
                public void run()
                {
                    // Only the ids captured at construction are sent, so an instance created
                    // before setInitializationData keeps the old game and account ids.
                    handlePurchasingRequest(
                        m_gameActivity,
                        m_providerId,
                        m_gameId,
                        m_accountId,
                        request,
                        callback
                    );
                }
            }
        );

        requestThread.start();
    }


    /**
     * Notification that a payment provider has been setup and is enabled.
     */
    @Override
    public void onPaymentProviderEnabled()
    {
        GameActivity.Jni.onPaymentProviderEnabled(m_providerId);
    }


    /**
     * Notification that a payment provider has been disabled.
     */
    @Override
    public void onPaymentProviderDisabled()
    {
        GameActivity.Jni.onPaymentProviderDisabled(m_providerId);
    }


    /**
     * Notification that prices have been retrieved from the purchasing
     * service.
     * @param products The products.
     */
    @Override
    public void onPricesReceived(ProductList products)
    {
        GameActivity.Jni.onInAppPurchaseSkusReceived(m_providerId, products);
    }


    /**
     * Notification that a purchase has successfully completed.
     */
    @Override
    public void onPurchaseSuccess()
    {
        GameActivity.Jni.onInAppPurchaseSuccess();
    }


    /**
     * Notification that a purchase has failed.  The engine has no entry
     * point for this, so it is only logged.
     */
    @Override
    public void onPurchaseFailure()
    {
        Log.w(GameActivity.ms_packageName, "Purchase from provider " + m_providerId + " failed.");
    }


    /**
     * Transmit a purchase request to the server, returning the server's
     * parsed results.
     *
     * Note that this function should NEVER be called by anything on the
     * UI thread!  It's designed as a sub-thread task, which returns its
     * results to callback.execute().
     *
     * @param gameActivity The GameActivity of the running game
     * @param providerId The id of the purchase provider.
     * @param gameId The id of the game.
     * @param accountId The id of the account the user is currently using.
     * @param request The request object which contains a destination,
     *        as well as the parameters of the request.
     * @param callback The callback routine to invoke when the request
     *        completes.
     */
    private static void handlePurchasingRequest
    (
        GameActivity gameActivity,
        String providerId,
        UUID gameId,
        UUID accountId,
        PurchasingServiceRequest request,
        PurchasingRequestCallback callback
    )
    {
        String postParameters;
        try
        {
            // The body always starts with providerId, gameId and accountId, followed by the
            // request parameters in the map's iteration order. A request parameter with one of
            // those names is appended as a second field, not merged.
            postParameters = "providerId="
                + URLEncoder.encode(providerId, "UTF-8");

            postParameters = postParameters
                + "&gameId="
                + URLEncoder.encode(gameId.toString(), "UTF-8");

            postParameters = postParameters
                + "&accountId="
                + URLEncoder.encode(accountId.toString(), "UTF-8");

            for (
                Map.Entry<String, String> paramEntry :
                    request.getParameters().entrySet()
            )
            {
                // Add the key/value pair header.
                postParameters = postParameters + "&";
                // Keys and values are percent-encoded, so a raw '&' or '=' inside them cannot
                // split a field when the server parses the body.
                postParameters
                    += URLEncoder.encode(paramEntry.getKey(), "UTF-8");
                postParameters = postParameters + "=";
                postParameters
                    += URLEncoder.encode(paramEntry.getValue(), "UTF-8");
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every failure path sends exactly one R_Failure response and then stops, so the
            // callback never runs twice for one request.
            sendServiceResponse(
                gameActivity,
                new PurchasingServiceResponse(
                    PurchasingServiceResponse.Result.R_Failure,
                    new TreeMap<String, String>(),
                    "Unable to encode request parameters for transmission: "
                        + ex.toString()
                ),
                callback
            );
            return;
        }

        URL destination = request.getDestination();
        // A missing destination is reported through the callback instead of thrown, because this
        // runs on the request thread where nothing would catch it.
        if (destination == null)
        {
            sendServiceResponse(
                gameActivity,
                new PurchasingServiceResponse(
                    PurchasingServiceResponse.Result.R_Failure,
                    new TreeMap<String, String>(),
                    "Unable to complete request because no destination "
                        + "was specified."
                ),
                callback
            );
        }
        else
        {
            HttpURLConnection requestConnection;
            try
            {
                requestConnection =
                    (HttpURLConnection)(destination.openConnection());
            }
            catch (IOException ex)
            {
                sendServiceResponse(
                    gameActivity,
                    new PurchasingServiceResponse(
                        PurchasingServiceResponse.Result.R_Failure,
                        new TreeMap<String, String>(),
                        "Unable to open a https connection to "
                            + destination.toString() + ": " + ex.toString()
                    ),
                    callback
                );
                return;
            }

            if (requestConnection == null)
            {
                sendServiceResponse(
                    gameActivity,
                    new PurchasingServiceResponse(
                        PurchasingServiceResponse.Result.R_Failure,
                        new TreeMap<String, String>(),
                        "Unable to open a connection to "
                            + destination.toString()
                            + ", or it is not an https connection."
                    ),
                    callback
                );
            }
            else
            {
                try
                {
                    // The method, output flag, streaming length and content type must all be set
                    // before getOutputStream, because HttpURLConnection rejects these changes once
                    // it has connected.
                    requestConnection.setRequestMethod("POST");
                }
                catch (ProtocolException ex)
                {
                    sendServiceResponse(
                        gameActivity,
                        new PurchasingServiceResponse(
                            PurchasingServiceResponse.Result.R_Failure,
                            new TreeMap<String, String>(),
                            "Unable to send a POST request to "
                                + destination.toString()
                                + ": " + ex.toString()
                        ),
                        callback
                    );
                    return;
                }

                requestConnection.setDoOutput(true);
                // The declared length must equal the bytes written. The body holds only
                // percent-encoded ASCII, so its byte count equals its character count. For
                // example, "providerId=amazon" is 17 characters and 17 bytes.
                requestConnection.setFixedLengthStreamingMode(
                    postParameters.getBytes().length
                );
                requestConnection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded"
                );

                PrintWriter parameterWriter = null;
                try
                {
                    parameterWriter = new PrintWriter(
                        requestConnection.getOutputStream()
                    );
                }
                catch (IOException ex)
                {
                    sendServiceResponse(
                        gameActivity,
                        new PurchasingServiceResponse(
                            PurchasingServiceResponse.Result.R_Failure,
                            new TreeMap<String, String>(),
                            "Unable to retrieve output stream for writing "
                                + "to " + destination.toString()
                                + ": " + ex.toString()
                        ),
                        callback
                    );
                    return;
                }

                parameterWriter.print(postParameters);
                // Closing the writer flushes and finishes the fixed-length body; getResponseCode
                // below waits for the complete request.
                parameterWriter.close();

                int responseCode;
                try
                {
                    responseCode = requestConnection.getResponseCode();
                }
                catch (IOException ex)
                {
                    sendServiceResponse(
                        gameActivity,
                        new PurchasingServiceResponse(
                            PurchasingServiceResponse.Result.R_Failure,
                            new TreeMap<String, String>(),
                            "Unable to retrieve response code from request to "
                                + destination.toString()
                                + ": " + ex.toString()
                        ),
                        callback
                    );
                    return;
                }

                // Only 200 counts as success; any other status, including other 2xx codes, yields
                // R_Failure with an empty value map.
                if (responseCode != 200)
                {
                    sendServiceResponse(
                        gameActivity,
                        new PurchasingServiceResponse(
                            PurchasingServiceResponse.Result.R_Failure,
                            new TreeMap<String, String>(),
                            "Received error code "
                                + responseCode + " from "
                                + destination.toString()
                        ),
                        callback
                    );
                }
                else
                {
                    Map<String, String> outputValues
                        = new TreeMap<String, String>();

                    try
                    {
                        BufferedReader responseReader = new BufferedReader(
                            new InputStreamReader(
                                requestConnection.getInputStream()
                            )
                        );

                        String responseLine = responseReader.readLine();
                        while (responseLine != null)
                        {
                            // process the lines.
                            String[] keyValuePairs = responseLine.split("&");

                            for (String keyValuePair : keyValuePairs)
                            {
                                // Empty segments, such as those from "a=1&&b=2" or a trailing '&',
                                // are skipped rather than treated as bad data.
                                if (!keyValuePair.isEmpty())
                                {
                                    String[] keyAndValue
                                        = keyValuePair.split("=");

                                    // Exactly one '=' is required. "a=" splits into one part and
                                    // "a=b=c" into three, and both fail the whole response,
                                    // discarding the pairs already read.
                                    if (keyAndValue.length != 2)
                                    {
                                        // bad data - error out.
                                        sendServiceResponse(
                                            gameActivity,
                                            new PurchasingServiceResponse(
                                                PurchasingServiceResponse
                                                    .Result
                                                    .R_Failure,
                                                new TreeMap<
                                                    String,
                                                    String
                                                >
                                                    (),
                                                "Unknown data format from "
                                                    + "response to "
                                                    + destination.toString()
                                                    + " with http response "
                                                    + responseCode
                                                    + ".  Encountered text "
                                                    + "was: " + keyValuePair
                                            ),
                                            callback
                                        );
                                        return;
                                    }

                                    // If a key repeats, within a line or across lines, the later
                                    // value replaces the earlier one.
                                    outputValues.put(
                                        URLDecoder.decode(
                                            keyAndValue[0],
                                            "UTF-8"
                                        ),
                                        URLDecoder.decode(
                                            keyAndValue[1],
                                            "UTF-8"
                                        )
                                    );
                                }
                            }

                            responseLine = responseReader.readLine();
                        }

                        responseReader.close();
                    }
                    catch (IOException ex)
                    {
                        sendServiceResponse(
                            gameActivity,
                            new PurchasingServiceResponse(
                                PurchasingServiceResponse.Result.R_Failure,
                                new TreeMap<String, String>(),
                                "Unable to read response data from request to "
                                    + destination.toString()
                                    + " with http response "
                                    + responseCode + ": " + ex.toString()
                            ),
                            callback
                        );
                        return;
                    }

                    sendServiceResponse(
                        gameActivity,
                        new PurchasingServiceResponse(
                            PurchasingServiceResponse.Result.R_Success,
                            outputValues,
                            "Success"
                        ),
                        callback
                    );
                }
            }
        }
    }


    /**
     * Queues the callback on the render view's event queue so that it runs
     * with the given response there instead of on the request thread.
     *
     * @param gameActivity The game activity for the running game.
     * @param response The response to the request.
     * @param callback The callback to run.
     */
    private static void sendServiceResponse
    (
        GameActivity gameActivity,
        final PurchasingServiceResponse response,
        final PurchasingRequestCallback callback
    )
    {
        // If any of these is null, the response is dropped and the callback never runs.
        if (
            (response != null)
                && (callback != null)
                && (gameActivity != null)
        )
        {
            gameActivity.getRenderView().queueEvent(
                new Runnable()
                {
                    public void run()
                    {
                        // This runs on the render view's queue, not on the request thread, so
                        // callbacks may call back into game code without extra locking.
                        callback.execute(response);
                    }
                }
            );
        }
    }
}
