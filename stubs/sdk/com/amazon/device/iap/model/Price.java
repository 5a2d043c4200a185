// Stands in for Amazon in-app purchasing's Price: an amount in a currency.
package com.amazon.device.iap.model;

import java.math.BigDecimal;
import java.util.Currency;

public final class Price {

    private final Currency m_currency;
    private final BigDecimal m_value;

    public Price(Currency currency, BigDecimal value) {
        m_currency = currency;
        m_value = value;
    }

    public Currency getCurrency() {
        return m_currency;
    }

    public BigDecimal getValue() {
        return m_value;
    }
}
