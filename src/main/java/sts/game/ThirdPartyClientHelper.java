/*
 * Builds the game's login and payment integrations from line lists in the app assets, and supplies
 * its third-party client interface. Each enabled authentication type gets its own U8Authenticator,
 * while every listed payment provider maps to one shared U8PaymentProviderFactory. Both maps are
 * TreeMaps, so their keys come out sorted by name. The client interface is whatever
 * U8ApiClientHelper.getInstance returns.
 */
package sts.game;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sts.game.authentication.Authenticator;
import sts.game.authentication.u8.U8Authenticator;
import sts.game.iap.PaymentProviderFactory;
import sts.game.iap.u8.U8PaymentProviderFactory;
import sts.game.u8.U8ApiClientHelper;

public class ThirdPartyClientHelper {

    private static final String AUTHENTICATOR_FILE = "authenticators.txt";
    private static final String PAYMENT_PROVIDER_FILE = "payment_providers.txt";
    private static final String TAG = ThirdPartyClientHelper.class.getName();

    private static List<String> getAuthenticationTypes(GameActivity ctx) {
        return readAllLines(ctx, AUTHENTICATOR_FILE);
    }

    /**
     * Types that the activity reports as not enabled are skipped. A name listed twice ends up as
     * one map entry.
     */
    public static Map<String, Authenticator> getAuthenticators(GameActivity ctx) {
        Map<String, Authenticator> authenticatorMap = new TreeMap<>();
        for (String authenticationType : getAuthenticationTypes(ctx)) {
            // 检测SDK的type
            if (!ctx.isEnabledAuthenticationType(authenticationType)) {
                continue;
            }
            authenticatorMap.put(authenticationType, new U8Authenticator());
            Log.w("ThirdPartyClientHelper.getAuthenticators", "u8 version: u8 authenticator initialized.");

        }
        return authenticatorMap;
    }

    public static Map<String, PaymentProviderFactory> getPaymentProviderFactories(GameActivity ctx) {
        Map<String, PaymentProviderFactory> paymentProviderFactories = new TreeMap<>();
        // A single factory instance is created before the loop and put under every provider name.
        PaymentProviderFactory paymentProviderFactory = new U8PaymentProviderFactory();
        for (String paymentProvider : getPaymentProviders(ctx)) {
            // NOTE: u8 version
            paymentProviderFactories.put(paymentProvider, paymentProviderFactory);
            Log.w("ThirdPartyClientHelper.getPaymentProviderFactories",
                    String.format("u8 version: %s payment provider factory initialized.", paymentProvider));
        }
        return paymentProviderFactories;
    }

    /**
     * Get list of payment providers supported.
     * <p>
     * It is currently read from assets/payment_providers.txt
     */
    private static List<String> getPaymentProviders(GameActivity ctx) {
        return readAllLines(ctx, PAYMENT_PROVIDER_FILE);
    }

    public static ThirdPartyClientInterface getThirdPartyClientInterface() {
        return U8ApiClientHelper.getInstance();
    }

    /**
     * Each line is trimmed and blank lines are dropped. If the asset is missing or a read fails,
     * the error is logged and the lines gathered so far are returned, which is empty when the open
     * itself failed. The caller's map then comes out empty rather than the call throwing.
     */
    private static List<String> readAllLines(GameActivity ctx, String file) {
        List<String> lines = new ArrayList<>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(ctx.getAssets().open(file)));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to load " + file, e);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close reader", e);
                }
            }
        }

        return lines;
    }
}
