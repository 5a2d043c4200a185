// Stands in for the NativeX SDK's RedeemCurrencyData: the stand-in never redeems currency.
package com.nativex.monetization.communication;

public class RedeemCurrencyData
{
}
